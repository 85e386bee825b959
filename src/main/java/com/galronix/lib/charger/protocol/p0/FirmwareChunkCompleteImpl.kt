/*
 * Encodes and decodes the chunk-complete body as one unsigned 16-bit index, in whichever byte
 * order the caller picks.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class FirmwareChunkCompleteImpl : FirmwareChunkComplete() {
    override fun bodyLen(): Int {
        return 2
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShort()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShortLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // The index must stay within 0..65535, because writeShort keeps only the low 16 bits; for
        // example, 65536 goes out as 0.
        byteBuf.writeShort(chunkIndex)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShortLE(chunkIndex)
    }

}
