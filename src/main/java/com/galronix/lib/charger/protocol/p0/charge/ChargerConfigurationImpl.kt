/*
 * Encodes and decodes the ten one-byte fields of ChargerConfiguration in a fixed order: four
 * version bytes followed by six setting bytes. Every field is a single byte, so the big-endian and
 * little-endian methods do the same work and the body is always 10 bytes. The decoders read
 * unsigned bytes, so each field ends up between 0 and 255.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class ChargerConfigurationImpl: ChargerConfiguration() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor = byteBuf.readUnsignedByte().toInt()
        micro = byteBuf.readUnsignedByte().toInt()
        protocolNumber = byteBuf.readUnsignedByte().toInt()
        setting = byteBuf.readUnsignedByte().toInt()
        numberOfChargeModule = byteBuf.readUnsignedByte().toInt()
        maxNumberConnectBatteries = byteBuf.readUnsignedByte().toInt()
        chargeMode = byteBuf.readUnsignedByte().toInt()
        battery = byteBuf.readUnsignedByte().toInt()
        temperature = byteBuf.readUnsignedByte().toInt()
    }

    /**
     * Identical to the big-endian decoder because a single byte has no byte order; any change to
     * the field list must be made in both decoders and both encoders.
     */
    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor = byteBuf.readUnsignedByte().toInt()
        micro = byteBuf.readUnsignedByte().toInt()
        protocolNumber = byteBuf.readUnsignedByte().toInt()
        setting = byteBuf.readUnsignedByte().toInt()
        numberOfChargeModule = byteBuf.readUnsignedByte().toInt()
        maxNumberConnectBatteries = byteBuf.readUnsignedByte().toInt()
        chargeMode = byteBuf.readUnsignedByte().toInt()
        battery = byteBuf.readUnsignedByte().toInt()
        temperature = byteBuf.readUnsignedByte().toInt()
    }

    /**
     * writeByte keeps only the low 8 bits, so 256 is written as 0; the field order must match the
     * decoders.
     */
    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(micro)
        byteBuf.writeByte(protocolNumber)
        byteBuf.writeByte(setting)
        byteBuf.writeByte(numberOfChargeModule)
        byteBuf.writeByte(maxNumberConnectBatteries)
        byteBuf.writeByte(chargeMode)
        byteBuf.writeByte(battery)
        byteBuf.writeByte(temperature)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(micro)
        byteBuf.writeByte(protocolNumber)
        byteBuf.writeByte(setting)
        byteBuf.writeByte(numberOfChargeModule)
        byteBuf.writeByte(maxNumberConnectBatteries)
        byteBuf.writeByte(chargeMode)
        byteBuf.writeByte(battery)
        byteBuf.writeByte(temperature)
    }

    /**
     * One byte for each of the ten fields; this number must change along with the field list.
     */
    override fun bodyLen(): Int {
        return 10
    }
}
