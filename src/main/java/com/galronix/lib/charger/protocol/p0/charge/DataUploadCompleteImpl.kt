/*
 * Reads and writes a 3-byte body: one info byte, then a 16-bit payload length in the chosen byte
 * order.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class DataUploadCompleteImpl :DataUploadComplete() {
    override fun bodyLen(): Int {
        return 3
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        // Read unsigned, so the length ranges from 0 to 65535; on write, only the low 16 bits of
        // payloadLength are kept.
        payloadLength = byteBuf.readUnsignedShort()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        payloadLength = byteBuf.readUnsignedShortLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShort(payloadLength)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShortLE(payloadLength)
    }
}
