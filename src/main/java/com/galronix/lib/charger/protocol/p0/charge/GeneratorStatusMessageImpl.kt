/*
 * Reads and writes the generator status body in either byte order. The layout is a 4-byte fault
 * word, a 1-byte module count, then that many module records. Each decoder reads the count first,
 * decodes that many records into a new list and assigns the list last.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class GeneratorStatusMessageImpl : GeneratorStatusMessage() {

    override fun bodyLen(): Int {
        // The 5 fixed bytes are 4 fault bytes and 1 count byte; two 11-byte modules give 5 + 2*11
        // = 27.
        return 5+ chargerModuleInformationsLen()*chargerModuleInformationsBodyLen()
    }


    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        // This is a signed read, so a fault word with bit 31 set decodes as negative.
        fault = byteBuf.readInt()
        numberOfChargerModule = byteBuf.readUnsignedByte().toInt() // 充电模块数量
        val infoList: ArrayList<GeneratorChargerModuleInformation> =
            ArrayList<GeneratorChargerModuleInformation>()
        // The loop bound comes from the count byte just read, so it can be 0 to 255.
        for (i in 0 until chargerModuleInformationsLen()) {
            val information =
                GeneratorChargerModuleInformationImpl()
            information.decoderBigEndianBody(byteBuf)
            infoList.add(information)
        }
        // The setter resets numberOfChargerModule to the list size, which equals the count just
        // read.
        chargerModuleInformations = infoList
    }


    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
         fault = byteBuf.readIntLE()
         numberOfChargerModule = byteBuf.readUnsignedByte().toInt()
         val infoList: ArrayList<GeneratorChargerModuleInformation> = ArrayList<GeneratorChargerModuleInformation>()
         for (i in 0 until chargerModuleInformationsLen()) {
             var information = GeneratorChargerModuleInformationImpl()
             information.decoderLittleEndianBody(byteBuf)
             infoList.add(information)
         }
         // Assigning the list last makes the setter restore the count to the number of records
         // decoded.
         chargerModuleInformations = infoList
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
         byteBuf.writeInt(fault)
         // The count written here is the one the setter derived from the list when it was last
         // assigned.
         byteBuf.writeByte(numberOfChargerModule)
         for (i in 0 until chargerModuleInformationsLen()) {
             chargerModuleInformations!![i].encoderBigEndianBody(byteBuf)
         }
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
         byteBuf.writeIntLE(fault)
         byteBuf.writeByte(numberOfChargerModule)
         // The count drives the loop, so the list must hold at least that many records or the
         // indexing throws.
         for (i in 0 until chargerModuleInformationsLen()) {
             chargerModuleInformations!![i].encoderLittleEndianBody( byteBuf)
         }
    }
}
