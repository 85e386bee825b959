/*
 * Encodes and decodes the battery data upload body as one command byte followed by a 4-byte
 * transfer index, in big- or little-endian order, for 5 bytes in total.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class BatteryDataUploadMessageImpl:BatteryDataUploadMessage() {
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
        // toInt keeps the low 32 bits, so 4294967295L becomes -1 and is written as FF FF FF FF,
        // which readUnsignedInt turns back into 4294967295.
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
