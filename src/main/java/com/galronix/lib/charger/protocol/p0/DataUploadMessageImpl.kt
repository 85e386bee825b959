/*
 * Uses the same 5-byte layout as the battery data upload body: one command byte, then the transfer
 * index as a 32-bit integer in the requested byte order.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class DataUploadMessageImpl:DataUploadMessage() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        dataUploadCommand = byteBuf.readUnsignedByte().toInt()
        transferIndex = byteBuf.readUnsignedInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        dataUploadCommand = byteBuf.readUnsignedByte().toInt()
        transferIndex = byteBuf.readUnsignedIntLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadCommand)
        // Values above Int.MAX_VALUE still round-trip, since 3000000000L.toInt() is negative but
        // keeps the same 32 bits and readUnsignedInt restores 3000000000.
        byteBuf.writeInt(transferIndex.toInt())
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(dataUploadCommand)
        byteBuf.writeIntLE(transferIndex.toInt())
    }

    override fun bodyLen(): Int {
        return 5
    }
}
