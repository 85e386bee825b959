/*
 * Error upload body in either byte order: an info byte, a 16-bit payload length, a count byte,
 * then that many error code bytes.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class DataUploadErrorImpl :DataUploadError() {
    override fun bodyLen(): Int {
        // The fixed part is 1 + 2 + 1 = 4 bytes, so with numberOfError at 3 the body is 7 bytes.
        return 4 + errorCodeLen()
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        payloadLength = byteBuf.readUnsignedShort()
        numberOfError = byteBuf.readUnsignedByte().toInt()
        // Sized from the count just read; a count of zero gives an empty array and consumes no
        // bytes.
        errorCode = ByteArray(errorCodeLen())
        byteBuf.readBytes(errorCode!!)
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        payloadLength = byteBuf.readUnsignedShortLE()
        numberOfError = byteBuf.readUnsignedByte().toInt()
        errorCode = ByteArray(errorCodeLen())
        byteBuf.readBytes(errorCode!!)
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShort(payloadLength)
        byteBuf.writeByte(numberOfError)
        // Encoding needs errorCode to be set, and bodyLen matches the bytes written only while it
        // holds numberOfError bytes.
        byteBuf.writeBytes(errorCode!!)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShortLE(payloadLength)
        byteBuf.writeByte(numberOfError)
        byteBuf.writeBytes(errorCode!!)
    }
}
