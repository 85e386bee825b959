/*
 * Encodes and decodes the setting body as two unsigned bytes, mode first and then setting.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class SettingPacketImpl : SettingPacket() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        chargerMode = byteBuf.readUnsignedByte().toInt()
        setting = byteBuf.readUnsignedByte().toInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        // Single bytes have no byte order, so the little-endian path matches the big-endian one.
        chargerMode = byteBuf.readUnsignedByte().toInt()
        setting = byteBuf.readUnsignedByte().toInt()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // writeByte keeps only the low 8 bits, so both values must stay within 0..255; for
        // example, 256 goes out as 0.
        byteBuf.writeByte(chargerMode)
        byteBuf.writeByte(setting)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(chargerMode)
        byteBuf.writeByte(setting)
    }

    override fun bodyLen(): Int {
        return 2
    }

}
