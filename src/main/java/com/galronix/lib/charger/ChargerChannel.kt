/*
 * Holds the latest reported state of one battery slot on a charger, filled from status messages.
 * apply copies a BatteryStatusMessage and tracks its fault code, publishing a shared
 * SmartBatteryFault through a conflated broadcast channel when the code changes. apply29 copies an
 * AH29BatteryStatusMessage, sets the capacity marker to 29 and derives channelStatus from current,
 * voltage and warnings. Callers then use the is* checks, decode the id bytes, or collect fault
 * changes as a Flow.
 */
package com.galronix.lib.charger

import com.galronix.lib.charger.protocol.p0.charge.AH29BatteryStatusMessage
import com.galronix.lib.charger.protocol.p0.charge.BatteryStatusMessage
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

class ChargerChannel(val chargerId: Long, chargerDevice: ChargerDevice) : CoroutineScope {

    companion object {
        /**
         * Decodes the raw id bytes as ASCII, one character per byte; the instance overload below
         * does the same but returns null before any id has been received.
         */
        fun getChannelBatteryId(batteryId: ByteArray): String {
            return String(batteryId, charset("ascii"))
        }
    }

    /**
     * This scope uses the main dispatcher and is exposed as the object's coroutine context, so
     * coroutines launched on a ChargerChannel run there.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    var parent = chargerDevice

    var channelIndex: Int = 0

    var firmwareVersion: String = "0.0.0"
    var hardwareVersion: String = "0.0.0"
    var voltage: Int = 0
    var current: Int = 0
    var temperature: Int = 0
    var soc: Int = 0

    var health: Int = 0

    var cycleTime: Int = 0
    var overDischargeTime: Int = 0
    var overCurrentTime: Int = 0
    var overTemperatureTime: Int = 0
    var overChargerTime: Int = 0

    var cell1Voltage = 0
    var cell2Voltage = 0
    var cell3Voltage = 0
    var cell4Voltage = 0
    var cell5Voltage = 0
    var cell6Voltage = 0
    var cell7Voltage = 0
    var cell8Voltage = 0
    var cell9Voltage = 0
    var cell10Voltage = 0
    var cell11Voltage = 0
    var cell12Voltage = 0
    var cell13Voltage = 0
    var cell14Voltage = 0

    var batteryId: ByteArray? = null

    /**
     * 通道状态：0 空闲，1 已连接待充电，2 充电中，4 故障
     */
    var channelStatus: Int = 0

    /**
     * Created on the first apply and then changed in place, so every subscriber receives the same
     * instance.
     */
    var batteryFault: SmartBatteryFault? = null
    val batteryFaultChannel: ConflatedBroadcastChannel<SmartBatteryFault> = ConflatedBroadcastChannel()

    /**
     * Starts at 20; only apply29 changes it, to 29, and apply never sets it back.
     */
    var ah: Int = 20

    var systemWarning1: Int = 0
    var systemWarning2: Int = 0

    fun apply(batteryStatusMessage: BatteryStatusMessage) {
        this.channelIndex = batteryStatusMessage.index
        this.batteryId = batteryStatusMessage.id
        this.firmwareVersion = toVersion(batteryStatusMessage.firmwareVersion)
        this.hardwareVersion = toVersion(batteryStatusMessage.hardwareVersion)
        this.voltage = batteryStatusMessage.voltage
        this.current = batteryStatusMessage.current
        this.temperature = batteryStatusMessage.temperature
        this.soc = batteryStatusMessage.soc

        // A change is signalled on the first message, when no fault object exists yet, or when the
        // fault code differs from the stored one; a repeated code emits nothing.
        var changed = false
        if (batteryFault == null || batteryFault!!.currentValue != batteryStatusMessage.fault) {
            changed = true
        }
        if (batteryFault == null) {
            // chargerId, channelIndex and batteryId are captured once here; later messages update
            // only currentValue.
            batteryFault = SmartBatteryFault(this.chargerId, this.channelIndex, this.batteryId!!)
        }
        // currentValue is set before the offer, so a subscriber reading it sees the new code.
        batteryFault!!.currentValue = batteryStatusMessage.fault
        if (changed) {
            batteryFaultChannel.offer(batteryFault!!)
        }

        this.health = batteryStatusMessage.health
        this.cycleTime = batteryStatusMessage.cycleTime
        this.overChargerTime = batteryStatusMessage.overChargerTime
        this.overDischargeTime = batteryStatusMessage.overDischargeTime
        this.overTemperatureTime = batteryStatusMessage.overTemperatureTime
        this.overCurrentTime = batteryStatusMessage.overCurrentTime


        this.cell1Voltage = batteryStatusMessage.cell1Voltage
        this.cell2Voltage = batteryStatusMessage.cell2Voltage
        this.cell3Voltage = batteryStatusMessage.cell3Voltage
        this.cell4Voltage = batteryStatusMessage.cell4Voltage
        this.cell5Voltage = batteryStatusMessage.cell5Voltage
        this.cell6Voltage = batteryStatusMessage.cell6Voltage
        this.cell7Voltage = batteryStatusMessage.cell7Voltage
        this.cell8Voltage = batteryStatusMessage.cell8Voltage
        this.cell9Voltage = batteryStatusMessage.cell9Voltage
        this.cell10Voltage = batteryStatusMessage.cell10Voltage
        this.cell11Voltage = batteryStatusMessage.cell11Voltage
        this.cell12Voltage = batteryStatusMessage.cell12Voltage
        this.cell13Voltage = batteryStatusMessage.cell13Voltage
    }

    /**
     * Unlike apply, this path leaves batteryFault, health and the over-limit counters alone, and
     * it is the only place channelStatus is derived.
     */
    fun apply29(batteryStatusMessage: AH29BatteryStatusMessage) {
        this.ah = 29
        this.channelIndex = batteryStatusMessage.index
        this.batteryId = batteryStatusMessage.id
        this.firmwareVersion = toVersion(batteryStatusMessage.firmwareVersion)
        this.hardwareVersion = toVersion(batteryStatusMessage.hardwareVersion)
        this.voltage = batteryStatusMessage.voltage
        this.current = batteryStatusMessage.current
        this.temperature = batteryStatusMessage.temperature
        this.soc = batteryStatusMessage.soc

        this.systemWarning1 = batteryStatusMessage.systemWarning1
        this.systemWarning2 = batteryStatusMessage.systemWarning2


        this.cell1Voltage = batteryStatusMessage.cell1Voltage
        this.cell2Voltage = batteryStatusMessage.cell2Voltage
        this.cell3Voltage = batteryStatusMessage.cell3Voltage
        this.cell4Voltage = batteryStatusMessage.cell4Voltage
        this.cell5Voltage = batteryStatusMessage.cell5Voltage
        this.cell6Voltage = batteryStatusMessage.cell6Voltage
        this.cell7Voltage = batteryStatusMessage.cell7Voltage
        this.cell8Voltage = batteryStatusMessage.cell8Voltage
        this.cell9Voltage = batteryStatusMessage.cell9Voltage
        this.cell10Voltage = batteryStatusMessage.cell10Voltage
        this.cell11Voltage = batteryStatusMessage.cell11Voltage
        this.cell12Voltage = batteryStatusMessage.cell12Voltage
        this.cell13Voltage = batteryStatusMessage.cell13Voltage
        this.cell14Voltage = batteryStatusMessage.cell14Voltage


        // Later checks overwrite earlier ones. Current 0 and voltage 0 give 0; current 0 and
        // voltage 3700 give 1; current 500 gives 2; any positive warning forces 4. A negative
        // current matches none of the first three checks, so the previous status stays unless a
        // warning is set.
        if (this.current == 0 && this.voltage == 0) {
            this.channelStatus = 0 // 空闲
        }
        if (this.current == 0 && this.voltage > 0) {
            this.channelStatus = 1 // 已连接待充电
        }
        if (this.current > 0) {
            this.channelStatus = 2// 充电中
        }
        if (this.systemWarning1 > 0 || this.systemWarning2 > 0) {
            this.channelStatus = 4// 故障
        }
    }


    /**
     * apply never changes channelStatus, so these checks reflect only the last apply29 or a direct
     * assignment.
     */
    fun isIdle(): Boolean = channelStatus == 0
    fun isConnected(): Boolean = channelStatus == 1
    fun isCharging(): Boolean = channelStatus == 2
    fun isFault(): Boolean = channelStatus == 4


    /**
     * Each call opens a new subscription. The conflated channel hands it the most recent fault
     * first, then later changes; values that arrive before the collector reads them can be
     * dropped.
     */
    fun whenBatteryFaultChanged(): Flow<SmartBatteryFault> =
        batteryFaultChannel.openSubscription().consumeAsFlow()

    /**
     * Reads bytes 5 and 6 as a big-endian unsigned 16-bit value: 0x01 and 0x2C give 256 + 44 =
     * 300. It needs a non-null id of at least 7 bytes and throws otherwise.
     */
    fun getSN(): Int {
        return batteryId!![5].toInt().and(0xff).shl(8) + batteryId!![6].toInt().and(0xff)
    }

    /**
     * The same decoding over bytes 0 and 1: 0x00 and 0x0A give 10.
     */
    fun getType(): Int {
        return batteryId!![0].toInt().and(0xff).shl(8) + batteryId!![1].toInt().and(0xff)
    }

    fun getChannelBatteryId(): String? {
        if (batteryId != null) {
            return String(batteryId!!, charset("ascii"))
        }
        return null
    }

    /**
     * The low byte becomes the first part: 0x030201 masks to 1, 2 and 3 and yields "1.2.3". Bits
     * above 24 are ignored. Infix and and shr have the same precedence and bind left to right, so
     * each mask applies before its shift.
     */
    fun toVersion(version: Int): String {
        val b = version and 0xff
        val s = version and 0xff00 shr 8
        val h = version and 0xff0000 shr 16
        return "$b.$s.$h"
    }

}
