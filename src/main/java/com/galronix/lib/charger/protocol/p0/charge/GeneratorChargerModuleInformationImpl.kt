/*
 * Reads and writes one charger module record of fixed size in either byte order. Every field keeps
 * the same position in all four methods, so a record written by one encoder decodes correctly with
 * the matching decoder. Because the size is fixed, a status message can multiply it by the module
 * count to get its body length.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class GeneratorChargerModuleInformationImpl : GeneratorChargerModuleInformation() {

    override fun bodyLen(): Int {
        // The 11 bytes are 1 interface byte, two 2-byte command values, 1 command MOS byte, two
        // 2-byte output values and 1 output MOS byte: 1+2+2+1+2+2+1 = 11.
        return 11
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        interfaceIndex = byteBuf.readUnsignedByte().toInt()
        // The voltage and current fields are unsigned 16-bit reads, so each decodes to a value
        // from 0 to 65535.
        commandVoltage = byteBuf.readUnsignedShort()
        commandCurrent = byteBuf.readUnsignedShort()
        commandMosStatus = byteBuf.readUnsignedByte().toInt()
        outputVoltage = byteBuf.readUnsignedShort()
        outputCurrent = byteBuf.readUnsignedShort()
        outputMosStatus = byteBuf.readUnsignedByte().toInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        interfaceIndex = byteBuf.readUnsignedByte().toInt()
        commandVoltage = byteBuf.readUnsignedShortLE()
        commandCurrent = byteBuf.readUnsignedShortLE()
        commandMosStatus = byteBuf.readUnsignedByte().toInt()
        outputVoltage = byteBuf.readUnsignedShortLE()
        outputCurrent = byteBuf.readUnsignedShortLE()
        outputMosStatus = byteBuf.readUnsignedByte().toInt()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(interfaceIndex)
        byteBuf.writeShort(commandVoltage)
        byteBuf.writeShort(commandCurrent)
        byteBuf.writeByte(commandMosStatus)
        byteBuf.writeShort(outputVoltage)
        byteBuf.writeShort(outputCurrent)
        byteBuf.writeByte(outputMosStatus)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(interfaceIndex)
        byteBuf.writeShortLE(commandVoltage)
        byteBuf.writeShortLE(commandCurrent)
        byteBuf.writeByte(commandMosStatus)
        byteBuf.writeShortLE(outputVoltage)
        byteBuf.writeShortLE(outputCurrent)
        byteBuf.writeByte(outputMosStatus)
    }

}
