/*
 * Reads and writes the low-cost module status body in either byte order. The body is one unsigned
 * status byte followed by three module records, and each record decodes or encodes itself in the
 * same order.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class ChargerModuleStatusMessageLowCostImpl : ChargerModuleStatusMessageLowCost() {
    /**
     * Length is 1 status byte plus three times the first record's size. With 8-byte records this
     * gives 1 + 3 * 8 = 25, and with no list it gives 1.
     */
    override fun bodyLen(): Int {
        return 1 + chargerModuleInformationsLen() * chargerModuleInformationsBodyLen()
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        chargerStatus = byteBuf.readUnsignedByte().toInt()
        // A fresh list replaces any earlier one, so decoding twice does not append to old records.
        val lst = ArrayList<ChargerModuleInformation>()
        for (i in 0 until chargerModuleInformationsLen()) {
            val item = ChargerModuleInformationImpl()
            item.decoderBigEndianBody(byteBuf)
            lst.add(item)
        }
        chargerModuleInformations = lst
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        chargerStatus = byteBuf.readUnsignedByte().toInt()
        val lst = ArrayList<ChargerModuleInformation>()
        for (i in 0 until chargerModuleInformationsLen()) {
            val item = ChargerModuleInformationImpl()
            item.decoderLittleEndianBody(byteBuf)
            lst.add(item)
        }
        chargerModuleInformations = lst
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // Encoding needs chargerModuleInformations to be set with at least three entries, or the
        // index lookup fails.
        byteBuf.writeByte(chargerStatus)
        for (i in 0 until chargerModuleInformationsLen()) {
            chargerModuleInformations!![i].encoderBigEndianBody(byteBuf)
        }
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(chargerStatus)
        for (i in 0 until chargerModuleInformationsLen()) {
            chargerModuleInformations!![i].encoderLittleEndianBody(byteBuf)
        }
    }
}
