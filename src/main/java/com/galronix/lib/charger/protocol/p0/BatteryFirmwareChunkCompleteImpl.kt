/*
 * Reads and writes the chunk index as a single unsigned 16-bit value in the chosen byte order,
 * which is why bodyLen is 2.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class BatteryFirmwareChunkCompleteImpl:BatteryFirmwareChunkComplete() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShort()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShortLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // writeShort keeps only the low 16 bits, so an index of 65536 would go out as 0.
        byteBuf.writeShort(chunkIndex)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShortLE(chunkIndex)
    }

    override fun bodyLen(): Int {
        return 2
    }
}
