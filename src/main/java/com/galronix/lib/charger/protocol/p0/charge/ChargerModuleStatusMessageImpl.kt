/*
 * Encodes and decodes a list of charger module records preceded by a one-byte count. Decoding
 * reads the count, then that many ChargerModuleInformationImpl records in the same byte order;
 * encoding writes the count and then each record in turn.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class ChargerModuleStatusMessageImpl: ChargerModuleStatusMessage() {
    override fun bodyLen(): Int {
        // The count times the first record's size, plus one byte for the count; 3 modules of 10
        // bytes give 31, and an empty or null list gives 1.
        return chargerModuleInformationsLen().times(chargerModuleInformationsBodyLen()).plus(Byte.SIZE_BYTES)
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        numberOfChargerModule = byteBuf.readUnsignedByte().toInt()
        // The loop bound reads the count stored just above. Assigning the list then runs the
        // setter, which resets numberOfChargerModule to the list size, and that size equals the
        // count.
        chargerModuleInformations = ArrayList<ChargerModuleInformation>().apply {
            for (i in 0 until chargerModuleInformationsLen()) {
                add(ChargerModuleInformationImpl().apply {
                    decoderBigEndianBody(byteBuf)
                })
            }
        }
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        numberOfChargerModule = byteBuf.readUnsignedByte().toInt()
        chargerModuleInformations = ArrayList<ChargerModuleInformation>().apply {
            for (i in 0 until chargerModuleInformationsLen()) {
                add(ChargerModuleInformationImpl().apply {
                    decoderLittleEndianBody(byteBuf)
                })
            }
        }
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(numberOfChargerModule)
        for (i in 0 until chargerModuleInformationsLen()) {
            // If the list is null while the count is non-zero, !! throws NullPointerException;
            // with a count of 0, nothing is written after the count byte.
            chargerModuleInformations!![i].encoderBigEndianBody(byteBuf)
        }
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(numberOfChargerModule)
        for (i in 0 until chargerModuleInformationsLen()) {
            chargerModuleInformations!![i].encoderLittleEndianBody(byteBuf)
        }
    }
}
