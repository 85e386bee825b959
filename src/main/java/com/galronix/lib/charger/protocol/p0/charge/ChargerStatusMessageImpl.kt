/*
 * Decodes and encodes the fixed 15-byte charger status body in big- or little-endian order. Both
 * directions walk the same field sequence, so a decoded packet re-encodes to the same bytes.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class ChargerStatusMessageImpl : ChargerStatusMessage() {
    /**
     * Sum of the field widths: 1 + 1 + 2 + 2 + 2 + 4 + 1 + 2 = 15 bytes.
     */
    override fun bodyLen(): Int = 15

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        powerSource = byteBuf.readUnsignedByte().toInt()
        chargeMode = byteBuf.readUnsignedByte().toInt()
        chargeVoltage = byteBuf.readUnsignedShort()
        chargeCurrent = byteBuf.readUnsignedShort()
        // Temperature is the only signed field, so a raw 0xFFF6 reads as -10 rather than 65526.
        temperature = byteBuf.readShort().toInt()
        // Read as unsigned into a Long, so a mask with bit 31 set stays positive.
        chargerSystemFault = byteBuf.readUnsignedInt()
        chargeModuleStatusByte = byteBuf.readUnsignedByte().toInt()
        batteryChargingSummary = byteBuf.readUnsignedShort()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        powerSource = byteBuf.readUnsignedByte().toInt()
        chargeMode = byteBuf.readUnsignedByte().toInt()
        chargeVoltage = byteBuf.readUnsignedShortLE()
        chargeCurrent = byteBuf.readUnsignedShortLE()
        temperature = byteBuf.readShortLE().toInt()
        chargerSystemFault = byteBuf.readUnsignedIntLE()
        chargeModuleStatusByte = byteBuf.readUnsignedByte().toInt()
        batteryChargingSummary = byteBuf.readUnsignedShortLE()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(powerSource)
        byteBuf.writeByte(chargeMode)
        byteBuf.writeShort(chargeVoltage)
        byteBuf.writeShort(chargeCurrent)
        byteBuf.writeShort(temperature)
        // toInt keeps the low 32 bits, so writeInt emits the same four bytes that were read.
        byteBuf.writeInt(chargerSystemFault.toInt())
        byteBuf.writeByte(chargeModuleStatusByte)
        byteBuf.writeShort(batteryChargingSummary)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(powerSource)
        byteBuf.writeByte(chargeMode)
        byteBuf.writeShortLE(chargeVoltage)
        byteBuf.writeShortLE(chargeCurrent)
        byteBuf.writeShortLE(temperature)
        byteBuf.writeIntLE(chargerSystemFault.toInt())
        byteBuf.writeByte(chargeModuleStatusByte)
        byteBuf.writeShortLE(batteryChargingSummary)
    }
}
