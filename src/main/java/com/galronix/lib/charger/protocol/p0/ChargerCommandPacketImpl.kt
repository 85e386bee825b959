/*
 * Encodes the command as one unsigned byte, the same in both byte orders, and decodes it as a
 * value from 0 to 255, so the body is always one byte.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class ChargerCommandPacketImpl:ChargerCommandPacket() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        command = byteBuf.readUnsignedByte().toInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        command = byteBuf.readUnsignedByte().toInt()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(command)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(command)
    }

    override fun bodyLen(): Int {
        return 1
    }
}
