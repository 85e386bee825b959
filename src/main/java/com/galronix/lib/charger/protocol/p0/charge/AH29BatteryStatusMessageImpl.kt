/*
 * Reads and writes the AH29 battery status body as a fixed 62-byte layout in either byte order.
 * Each decoder fills the inherited fields in one fixed sequence, and each encoder writes them back
 * in that same sequence. A decode followed by an encode in the same byte order therefore
 * reproduces the body, and bodyLen gives the length both sides rely on. Only the multi-byte
 * numbers change with byte order; the index byte and the id bytes are copied as they are.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class AH29BatteryStatusMessageImpl : AH29BatteryStatusMessage() {
    /**
     * Needs at least bodyLen() readable bytes. With fewer, Netty throws once a read runs past the
     * end, and the fields read before that keep their new values. A fresh id array is allocated on
     * each call, so an array taken from an earlier decode is not overwritten.
     */
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        index = byteBuf.readUnsignedByte().toInt()
        id = ByteArray(idLen())
        byteBuf.readBytes(id)
        // 24-bit unsigned reads give 0 to 16777215; for example, bytes 01 02 03 yield 66051 here
        // and 197121 in the little-endian decoder.
        firmwareVersion = byteBuf.readUnsignedMedium()
        hardwareVersion = byteBuf.readUnsignedMedium()
        voltage = byteBuf.readUnsignedShort()
        current = byteBuf.readUnsignedShort()
        temperature = byteBuf.readUnsignedShort()
        soc = byteBuf.readUnsignedShort()
        systemWarning1 = byteBuf.readUnsignedMedium()
        systemWarning2 = byteBuf.readUnsignedShort()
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
        cell14Voltage = byteBuf.readUnsignedShort()
    }

    /**
     * Uses the same field order and widths as the big-endian decoder; only the multi-byte reads
     * take the least significant byte first.
     */
    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        index = byteBuf.readUnsignedByte().toInt()
        id = ByteArray(idLen())
        byteBuf.readBytes(id)
        firmwareVersion = byteBuf.readUnsignedMediumLE()
        hardwareVersion = byteBuf.readUnsignedMediumLE()
        voltage = byteBuf.readUnsignedShortLE()
        current = byteBuf.readUnsignedShortLE()
        temperature = byteBuf.readUnsignedShortLE()
        soc = byteBuf.readUnsignedShortLE()
        systemWarning1 = byteBuf.readUnsignedMediumLE()
        systemWarning2 = byteBuf.readUnsignedShortLE()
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
        cell14Voltage = byteBuf.readUnsignedShortLE()
    }

    /**
     * id must hold exactly idLen() bytes, or the written body no longer matches bodyLen(). Netty
     * keeps only the low 8, 16 or 24 bits for writeByte, writeShort and writeMedium, so 70000
     * written as a short becomes 4464.
     */
    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(index)
        byteBuf.writeBytes(id)
        byteBuf.writeMedium(firmwareVersion)
        byteBuf.writeMedium(hardwareVersion)
        byteBuf.writeShort(voltage)
        byteBuf.writeShort(current)
        byteBuf.writeShort(temperature)
        byteBuf.writeShort(soc)
        byteBuf.writeMedium(systemWarning1)
        byteBuf.writeShort(systemWarning2)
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
        byteBuf.writeShort(cell14Voltage)
    }

    /**
     * Mirrors the big-endian encoder field for field, with the same truncation of oversized
     * values.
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
        byteBuf.writeMediumLE(systemWarning1)
        byteBuf.writeShortLE(systemWarning2)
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
        byteBuf.writeShortLE(cell14Voltage)
    }

    /**
     * Sums the field widths in write order: 14 id bytes, 1 index byte, two 3-byte versions, four
     * 2-byte measurements, a 3-byte and a 2-byte warning, then fourteen 2-byte cells, so 14 + 1 +
     * 6 + 8 + 5 + 28 = 62.
     */
    override fun bodyLen(): Int {
        return idLen() + 0x1 + 0x3 + 0x3 + 0x2 + 0x2 + 0x2 + 0x2 + 0x3 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2 + 0x2
    }
}
