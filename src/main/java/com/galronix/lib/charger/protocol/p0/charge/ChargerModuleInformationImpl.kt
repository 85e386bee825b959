/*
 * Encodes and decodes one charger module record: four unsigned 16-bit values for commanded and
 * output voltage and current, then one fault byte and one protection-mode byte, 10 bytes in all.
 * The little-endian methods swap only the 16-bit fields. ChargerModuleStatusMessageImpl calls
 * these methods once per module, one after another, on the same buffer.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class ChargerModuleInformationImpl: ChargerModuleInformation() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        commandVoltage = byteBuf.readUnsignedShort()
        commandCurrent = byteBuf.readUnsignedShort()
        outputVoltage = byteBuf.readUnsignedShort()
        outputCurrent = byteBuf.readUnsignedShort()
        // A single byte reads the same in either byte order, so the two decoders differ only in
        // the four shorts.
        fault = byteBuf.readUnsignedByte().toInt()
        protectionMode = byteBuf.readUnsignedByte().toInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        commandVoltage = byteBuf.readUnsignedShortLE()
        commandCurrent = byteBuf.readUnsignedShortLE()
        outputVoltage = byteBuf.readUnsignedShortLE()
        outputCurrent = byteBuf.readUnsignedShortLE()
        fault = byteBuf.readUnsignedByte().toInt()
        protectionMode = byteBuf.readUnsignedByte().toInt()
    }

    /**
     * When written, values above 65535 keep only their low 16 bits, and byte fields above 255 keep
     * only their low 8 bits.
     */
    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShort(commandVoltage)
        byteBuf.writeShort(commandCurrent)
        byteBuf.writeShort(outputVoltage)
        byteBuf.writeShort(outputCurrent)
        byteBuf.writeByte(fault)
        byteBuf.writeByte(protectionMode)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShortLE(commandVoltage)
        byteBuf.writeShortLE(commandCurrent)
        byteBuf.writeShortLE(outputVoltage)
        byteBuf.writeShortLE(outputCurrent)
        byteBuf.writeByte(fault)
        byteBuf.writeByte(protectionMode)
    }

    override fun bodyLen(): Int {
        // 4 × 2 + 2 × 1 = 10 bytes; the status message uses this size for every module record.
        return Short.SIZE_BYTES //voltage
                .plus(Short.SIZE_BYTES) //current
                .plus(Short.SIZE_BYTES) //output voltage
                .plus(Short.SIZE_BYTES) //output current
                .plus(Byte.SIZE_BYTES) //fault
                .plus(Byte.SIZE_BYTES) //protection mode
    }
}
