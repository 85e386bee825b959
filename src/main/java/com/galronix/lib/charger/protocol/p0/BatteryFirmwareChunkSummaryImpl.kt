/*
 * Lays out the chunk summary as three unsigned 16-bit fields in the fixed order index, size, CRC,
 * using one byte order for all three and 6 bytes in total. The decoders and encoders must keep
 * this same field order.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class BatteryFirmwareChunkSummaryImpl:BatteryFirmwareChunkSummary() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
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
        // Only the low 16 bits of each field are written, so values must stay within 0..65535 to
        // survive a round trip.
        byteBuf.writeShort(chunkIndex)
        byteBuf.writeShort(chunkSize)
        byteBuf.writeShort(chunkCRC)

    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShortLE(chunkIndex)
        byteBuf.writeShortLE(chunkSize)
        byteBuf.writeShortLE(chunkCRC)
    }

    override fun bodyLen(): Int {
        return 6
    }
}
