/*
 * Reads and writes the body of a battery status message in one fixed field order: a one-byte
 * index, an id of idLen() bytes, 24-bit firmware and hardware versions, then 24 unsigned 16-bit
 * values (voltage, current, temperature, soc, fault, health, the time counters and thirteen cell
 * voltages). The two decoders and two encoders differ only in the byte order of multi-byte fields,
 * and bodyLen() must agree with the bytes they move. Each decoder fills inherited fields from the
 * reader index forward, and each encoder appends them at the writer index, so decoding and then
 * encoding in the same order gives back the same bytes.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class BatteryStatusMessageImpl: BatteryStatusMessage() {
    /**
     * Reads in the same order that encoderBigEndianBody writes, and each read advances the reader
     * index, so swapping two lines shifts every later field. Nothing checks readableBytes first,
     * so a short buffer makes Netty throw IndexOutOfBoundsException partway through, with the
     * earlier fields already assigned.
     */
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        index = byteBuf.readUnsignedByte().toInt()
        // A fresh array sized by idLen() is made on every decode so that readBytes copies exactly
        // that many bytes; with idLen() of 14, the firmware version starts at body offset 15.
        id = ByteArray(idLen())
        byteBuf.readBytes(id)
        // readUnsignedMedium takes three bytes, most significant first, giving 0 to 16777215;
        // bytes 01 02 03 give 0x010203 = 66051.
        firmwareVersion = byteBuf.readUnsignedMedium()
        hardwareVersion = byteBuf.readUnsignedMedium()
        // Each of the 24 remaining fields is two bytes read as 0 to 65535, so no decoded value is
        // negative.
        voltage = byteBuf.readUnsignedShort()
        current = byteBuf.readUnsignedShort()
        temperature = byteBuf.readUnsignedShort()
        soc = byteBuf.readUnsignedShort()
        fault = byteBuf.readUnsignedShort()
        health = byteBuf.readUnsignedShort()
        cycleTime = byteBuf.readUnsignedShort()
        overChargerTime = byteBuf.readUnsignedShort()
        overDischargeTime = byteBuf.readUnsignedShort()
        overTemperatureTime = byteBuf.readUnsignedShort()
        overCurrentTime = byteBuf.readUnsignedShort()
        cell1Voltage = byteBuf.readUnsignedShort()
        cell2Voltage = byteBuf.readUnsignedShort()
        cell3Voltage = byteBuf.readUnsignedShort()
        cell4Voltage = byteBuf.readUnsignedShort()
        cell5Voltage = byteBuf.readUnsignedShort()
        cell6Voltage = byteBuf.readUnsignedShort()
        cell7Voltage = byteBuf.readUnsignedShort()
        cell8Voltage = byteBuf.readUnsignedShort()
        cell9Voltage = byteBuf.readUnsignedShort()
        cell10Voltage = byteBuf.readUnsignedShort()
        cell11Voltage = byteBuf.readUnsignedShort()
        cell12Voltage = byteBuf.readUnsignedShort()
        cell13Voltage = byteBuf.readUnsignedShort()
    }

    /**
     * Same layout as the big-endian decoder; only the multi-byte fields flip order, and the index
     * byte and id bytes are copied as they are.
     */
    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        index = byteBuf.readUnsignedByte().toInt()
        id = ByteArray(idLen())
        byteBuf.readBytes(id)
        // Low byte first, so bytes 01 02 03 give 0x030201 = 197121.
        firmwareVersion = byteBuf.readUnsignedMediumLE()
        hardwareVersion = byteBuf.readUnsignedMediumLE()
        voltage = byteBuf.readUnsignedShortLE()
        current = byteBuf.readUnsignedShortLE()
        temperature = byteBuf.readUnsignedShortLE()
        soc = byteBuf.readUnsignedShortLE()
        fault = byteBuf.readUnsignedShortLE()
        health = byteBuf.readUnsignedShortLE()
        cycleTime = byteBuf.readUnsignedShortLE()
        overChargerTime = byteBuf.readUnsignedShortLE()
        overDischargeTime = byteBuf.readUnsignedShortLE()
        overTemperatureTime = byteBuf.readUnsignedShortLE()
        overCurrentTime = byteBuf.readUnsignedShortLE()
        cell1Voltage = byteBuf.readUnsignedShortLE()
        cell2Voltage = byteBuf.readUnsignedShortLE()
        cell3Voltage = byteBuf.readUnsignedShortLE()
        cell4Voltage = byteBuf.readUnsignedShortLE()
        cell5Voltage = byteBuf.readUnsignedShortLE()
        cell6Voltage = byteBuf.readUnsignedShortLE()
        cell7Voltage = byteBuf.readUnsignedShortLE()
        cell8Voltage = byteBuf.readUnsignedShortLE()
        cell9Voltage = byteBuf.readUnsignedShortLE()
        cell10Voltage = byteBuf.readUnsignedShortLE()
        cell11Voltage = byteBuf.readUnsignedShortLE()
        cell12Voltage = byteBuf.readUnsignedShortLE()
        cell13Voltage = byteBuf.readUnsignedShortLE()
    }

    /**
     * Writes the fields in decode order. writeByte, writeMedium and writeShort keep only the low
     * 8, 24 and 16 bits, so an out-of-range value is truncated without error; a voltage of 70000
     * is written as 4464.
     */
    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(index)
        // The whole id array is written, so the body matches bodyLen() only when the array length
        // equals idLen().
        byteBuf.writeBytes(id)
        byteBuf.writeMedium(firmwareVersion)
        byteBuf.writeMedium(hardwareVersion)
        byteBuf.writeShort(voltage)
        byteBuf.writeShort(current)
        byteBuf.writeShort(temperature)
        byteBuf.writeShort(soc)
        byteBuf.writeShort(fault)
        byteBuf.writeShort(health)
        byteBuf.writeShort(cycleTime)
        byteBuf.writeShort(overChargerTime)
        byteBuf.writeShort(overDischargeTime)
        byteBuf.writeShort(overTemperatureTime)
        byteBuf.writeShort(overCurrentTime)
        byteBuf.writeShort(cell1Voltage)
        byteBuf.writeShort(cell2Voltage)
        byteBuf.writeShort(cell3Voltage)
        byteBuf.writeShort(cell4Voltage)
        byteBuf.writeShort(cell5Voltage)
        byteBuf.writeShort(cell6Voltage)
        byteBuf.writeShort(cell7Voltage)
        byteBuf.writeShort(cell8Voltage)
        byteBuf.writeShort(cell9Voltage)
        byteBuf.writeShort(cell10Voltage)
        byteBuf.writeShort(cell11Voltage)
        byteBuf.writeShort(cell12Voltage)
        byteBuf.writeShort(cell13Voltage)
    }

    /**
     * Mirror of decoderLittleEndianBody; the index and id are not affected by byte order.
     */
    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(index)
        byteBuf.writeBytes(id)
        byteBuf.writeMediumLE(firmwareVersion)
        byteBuf.writeMediumLE(hardwareVersion)
        byteBuf.writeShortLE(voltage)
        byteBuf.writeShortLE(current)
        byteBuf.writeShortLE(temperature)
        byteBuf.writeShortLE(soc)
        byteBuf.writeShortLE(fault)
        byteBuf.writeShortLE(health)
        byteBuf.writeShortLE(cycleTime)
        byteBuf.writeShortLE(overChargerTime)
        byteBuf.writeShortLE(overDischargeTime)
        byteBuf.writeShortLE(overTemperatureTime)
        byteBuf.writeShortLE(overCurrentTime)
        byteBuf.writeShortLE(cell1Voltage)
        byteBuf.writeShortLE(cell2Voltage)
        byteBuf.writeShortLE(cell3Voltage)
        byteBuf.writeShortLE(cell4Voltage)
        byteBuf.writeShortLE(cell5Voltage)
        byteBuf.writeShortLE(cell6Voltage)
        byteBuf.writeShortLE(cell7Voltage)
        byteBuf.writeShortLE(cell8Voltage)
        byteBuf.writeShortLE(cell9Voltage)
        byteBuf.writeShortLE(cell10Voltage)
        byteBuf.writeShortLE(cell11Voltage)
        byteBuf.writeShortLE(cell12Voltage)
        byteBuf.writeShortLE(cell13Voltage)
    }

    /**
     * Total is idLen() + 1 + 3 + 3 + 24 × 2 = idLen() + 55. With idLen() of 14 that gives 69.
     */
    override fun bodyLen(): Int {
        // Each FW and HW term is Int.SIZE_BYTES minus one, which is 3, matching the 24-bit medium
        // reads and writes; changing any field's width needs the same change here and in all four
        // codec methods.
        return idLen() //ID
                .plus(Byte.SIZE_BYTES) //INDEX
                .plus(Int.SIZE_BYTES.minus(Byte.SIZE_BYTES)) //FW VERSION
                .plus(Int.SIZE_BYTES.minus(Byte.SIZE_BYTES)) //HW VERSION
                .plus(Short.SIZE_BYTES) //VOLTAGE
                .plus(Short.SIZE_BYTES) //CURRENT
                .plus(Short.SIZE_BYTES) //TEMP
                .plus(Short.SIZE_BYTES) //SOC
                .plus(Short.SIZE_BYTES) //FAULT REGISTER
                .plus(Short.SIZE_BYTES) //HEALTH
                .plus(Short.SIZE_BYTES) //CYCLE TIME
                .plus(Short.SIZE_BYTES) //OVER CHARGE TIME
                .plus(Short.SIZE_BYTES) //OVER DISCHARGE TIME
                .plus(Short.SIZE_BYTES) //OVER TEMPERATURE TIME
                .plus(Short.SIZE_BYTES) //OVER CURRENT TIME
                .plus(Short.SIZE_BYTES) //CELL 1 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 2 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 3 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 4 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 5 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 6 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 7 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 8 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 9 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 10 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 11 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 12 VOLTAGE
                .plus(Short.SIZE_BYTES) //CELL 13 VOLTAGE
    }
}
