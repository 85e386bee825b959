/*
 * Holds the fields of one battery status record: an index byte, a fixed-size id, version and
 * measurement values, two warning words and fourteen cell voltages, all kept as Ints for a
 * subclass to read and write.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class AH29BatteryStatusMessage : BasePacket() {
    var index: Int = 0
    /**
     * Sized to idLen(), which is the id's byte count on the wire.
     */
    var id: ByteArray = ByteArray(14)
    var firmwareVersion: Int = 0
    var hardwareVersion: Int = 0
    var voltage: Int = 0
    var current: Int = 0
    var temperature: Int = 0
    var soc: Int = 0
    var systemWarning1: Int = 0
    var systemWarning2: Int = 0

    var cell1Voltage: Int = 0
    var cell2Voltage: Int = 0
    var cell3Voltage: Int = 0
    var cell4Voltage: Int = 0
    var cell5Voltage: Int = 0
    var cell6Voltage: Int = 0
    var cell7Voltage: Int = 0
    var cell8Voltage: Int = 0
    var cell9Voltage: Int = 0
    var cell10Voltage: Int = 0
    var cell11Voltage: Int = 0
    var cell12Voltage: Int = 0
    var cell13Voltage: Int = 0
    var cell14Voltage: Int = 0

    fun idLen() = 14
}
