/*
 * Holds the fields of a battery status record: index, a 14-byte id, versions, measurements,
 * health, cycleTime, a fault word, four over-condition time counters and thirteen cell voltages.
 * Encoding and decoding are left to subclasses of this abstract packet.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class BatteryStatusMessage : BasePacket() {
    var index: Int = 0
    /**
     * Kept at idLen() bytes so that the id width a codec uses matches this array.
     */
    var id: ByteArray = ByteArray(14)
    var firmwareVersion: Int = 0
    var hardwareVersion: Int = 0
    var voltage: Int = 0
    var current: Int = 0
    var temperature: Int = 0
    var soc: Int = 0
    var health: Int = 0
    var cycleTime: Int = 0
    var fault: Int = 0
    var overChargerTime: Int = 0
    var overCurrentTime: Int = 0
    var overDischargeTime: Int = 0
    var overTemperatureTime: Int = 0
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
    fun idLen() = 14
}
