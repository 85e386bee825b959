/*
 * Encodes and decodes the program-device body as a single unsigned 32-bit device type id.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class ProgramDevicePacketImpl : ProgramDevicePacket() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        // Reads as unsigned into a Long, so ids above Int.MAX_VALUE stay positive.
        deviceTypeId = byteBuf.readUnsignedInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        deviceTypeId = byteBuf.readUnsignedIntLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // toInt keeps the low 32 bits, so ids up to 4294967295 decode back unchanged.
        byteBuf.writeInt(deviceTypeId.toInt())
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeIntLE(deviceTypeId.toInt())
    }

    override fun bodyLen(): Int {
        return 4
    }

}
