/*
 * Reads and writes a fixed 7-byte summary body. Only the payload length depends on byte order,
 * since the four payload values are single bytes.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class DataUploadSummaryImpl :DataUploadSummary() {
    override fun bodyLen(): Int {
        // Three header bytes (info plus 16-bit length) and four payload bytes: 3 + 4 = 7.
        return 3 + 4
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        // payloadLength is read but does not change how many payload bytes follow; four are always
        // read.
        payloadLength = byteBuf.readUnsignedShort()
        // Payload bytes are read unsigned, from 0 to 255, and writeByte keeps only the low 8 bits,
        // so 256 would be sent as 0.
        payload0 = byteBuf.readUnsignedByte().toInt()
        payload1 = byteBuf.readUnsignedByte().toInt()
        payload2 = byteBuf.readUnsignedByte().toInt()
        payload3 = byteBuf.readUnsignedByte().toInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        payloadLength = byteBuf.readUnsignedShortLE()
        payload0 = byteBuf.readUnsignedByte().toInt()
        payload1 = byteBuf.readUnsignedByte().toInt()
        payload2 = byteBuf.readUnsignedByte().toInt()
        payload3 = byteBuf.readUnsignedByte().toInt()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShort(payloadLength)
        byteBuf.writeByte(payload0)
        byteBuf.writeByte(payload1)
        byteBuf.writeByte(payload2)
        byteBuf.writeByte(payload3)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShortLE(payloadLength)
        byteBuf.writeByte(payload0)
        byteBuf.writeByte(payload1)
        byteBuf.writeByte(payload2)
        byteBuf.writeByte(payload3)
    }
}
