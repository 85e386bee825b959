/*
 * Encodes and decodes the chunk summary as three unsigned 16-bit fields, in the same order for
 * both byte orders.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class FirmwareChunkSummaryImpl : FirmwareChunkSummary() {
    override fun bodyLen(): Int {
        // Three uint16 fields of 2 bytes each make 6 bytes.
        return 6
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        // Reads are positional, so the order index, size, CRC must match the encoders exactly, or
        // the values swap places.
        chunkIndex = byteBuf.readUnsignedShort()
        chunkSize = byteBuf.readUnsignedShort()
        chunkCRC = byteBuf.readUnsignedShort()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShortLE()
        chunkSize = byteBuf.readUnsignedShortLE()
        chunkCRC = byteBuf.readUnsignedShortLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // writeShort keeps only the low 16 bits, so each field must stay within 0..65535.
        byteBuf.writeShort(chunkIndex)
        byteBuf.writeShort(chunkSize)
        byteBuf.writeShort(chunkCRC)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShortLE(chunkIndex)
        byteBuf.writeShortLE(chunkSize)
        byteBuf.writeShortLE(chunkCRC)
    }

}
