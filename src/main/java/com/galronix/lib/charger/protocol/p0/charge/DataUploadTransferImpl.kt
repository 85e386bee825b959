/*
 * Reads and writes a data-upload transfer body on a Netty ByteBuf in big- or little-endian order.
 * The layout is an unsigned info byte, a 16-bit payload length, a 16-bit transfer index, then the
 * raw payload bytes. Each decoder allocates the payload only after the length field has been read.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class DataUploadTransferImpl : DataUploadTransfer() {

    override fun bodyLen(): Int {
        // The 5 header bytes are 1 info byte, 2 length bytes and 2 index bytes, so a 20-byte
        // payload gives a body of 25.
        return payloadLen() + 5
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        payloadLength = byteBuf.readUnsignedShort()
        // This is a signed read, so an index above 0x7FFF decodes as negative.
        transferIndex = byteBuf.readShort().toInt()
        payload = ByteArray(payloadLen())
        byteBuf.readBytes(payload!!)
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        dataUploadInfo = byteBuf.readUnsignedByte().toInt()
        payloadLength = byteBuf.readUnsignedShortLE()
        transferIndex = byteBuf.readShortLE().toInt()
        payload = ByteArray(payloadLen())
        byteBuf.readBytes(payload!!)
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShort(payloadLength)
        byteBuf.writeShort(transferIndex)
        byteBuf.writeBytes(payload!!)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadInfo)
        byteBuf.writeShortLE(payloadLength)
        byteBuf.writeShortLE(transferIndex)
        byteBuf.writeBytes(payload!!)
    }
}
