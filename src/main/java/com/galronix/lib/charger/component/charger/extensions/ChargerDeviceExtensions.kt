/*
 * Copies the live charger, module and channel objects into storage records (ChargerConfig,
 * ChargerStatus, ChargerModuleInfo, ChargeChannelInfo) and stamps each record with the current
 * wall-clock time. The index-based overloads pick one of two modules or one of four channels and
 * then hand it to the matching per-object mapper. Many source fields are nullable and are read
 * with !!, so a conversion fails with NullPointerException unless those values have already been
 * filled in. No state is kept between calls, and each call builds a new record.
 */
package com.galronix.lib.charger.component.charger.extensions

import com.galronix.lib.charger.ChargerChannel
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerModule
import com.galronix.lib.charger.db.ChargeChannelInfo
import com.galronix.lib.charger.db.ChargerConfig
import com.galronix.lib.charger.db.ChargerModuleInfo
import com.galronix.lib.charger.db.ChargerStatus

/**
 * Needs the firmware, protocol, setting, module-count, battery-limit, mode, battery and
 * temperature fields to be non-null. The first null among them throws, and no partial record is
 * returned.
 */
fun ChargerDevice.toChargerConfig(): ChargerConfig {
    return ChargerConfig().apply {
        this.chargerId = this@toChargerConfig.chargerId
        this.major = this@toChargerConfig.firmwareMajor!!
        this.minor = this@toChargerConfig.firmwareMinor!!
        this.micro = this@toChargerConfig.firmwareMicro!!
        this.protocolNumber = this@toChargerConfig.protocolNumber!!
        this.setting = this@toChargerConfig.setting!!
        this.numberOfChargeModule = this@toChargerConfig.numberOfChargerModule!!
        this.maxNumberConnectBatteries = this@toChargerConfig.maxNumberOfConnectBatteries!!
        // The device's chargeMode goes into the record field spelled changerMode.
        this.changerMode = this@toChargerConfig.chargeMode!!
        this.battery = this@toChargerConfig.battery!!
        this.temperature = this@toChargerConfig.temperature!!
        // The timestamp marks when the conversion ran, not when the device reported these values.
        this.time = System.currentTimeMillis()
    }
}

/**
 * Every copied field except chargerId and chargerSystemFault is null-asserted, so any one of them
 * being null throws.
 */
fun ChargerDevice.toChargerStatus(): ChargerStatus {
    return ChargerStatus().apply {
        this.chargerId = this@toChargerStatus.chargerId
        this.powerSource = this@toChargerStatus.powerSource!!
        this.chargeMode = this@toChargerStatus.chargeMode!!
        this.chargeVoltage = this@toChargerStatus.chargerVoltage!!
        this.chargeCurrent = this@toChargerStatus.chargerCurrent!!
        this.temperature = this@toChargerStatus.temperature!!
        // The fault object itself is not null-checked here; its currentValue is widened to Long
        // for the record.
        this.chargerSystemFault = this@toChargerStatus.chargerSystemFault.currentValue.toLong()
        this.chargeModuleStatusByte = this@toChargerStatus.chargerModuleStatus!!
        this.batteryChargingSummary = this@toChargerStatus.batteryChargingSummary!!
        this.time = System.currentTimeMillis()
    }
}

/**
 * moduleIndex is zero-based: 0 maps chargerModule1 and 1 maps chargerModule2. Any other value,
 * such as 2, throws IllegalArgumentException before any mapping happens.
 */
fun ChargerDevice.toChargerModuleInfo(moduleIndex: Int): ChargerModuleInfo {
    return when (moduleIndex) {
        0 -> this.chargerModule1
        1 -> this.chargerModule2
        else -> throw IllegalArgumentException("error module channelIndex:$moduleIndex")
    }.toChargerModuleInfo()
}

/**
 * No field is null-asserted here, so the module values are copied as they are. The module's own
 * index becomes moduleIndex.
 */
fun ChargerModule.toChargerModuleInfo(): ChargerModuleInfo {
    return ChargerModuleInfo().apply {
        this.chargerId = this@toChargerModuleInfo.chargerId
        this.moduleIndex = this@toChargerModuleInfo.index
        this.commandVoltage = this@toChargerModuleInfo.commandVoltage
        this.commandCurrent = this@toChargerModuleInfo.commandCurrent
        this.outputVoltage = this@toChargerModuleInfo.outputVoltage
        this.outputCurrent = this@toChargerModuleInfo.outputCurrent
        // Stores the fault's currentValue rather than the fault object.
        this.fault = this@toChargerModuleInfo.fault.currentValue
        this.protectionMode = this@toChargerModuleInfo.protectionMode
        this.time = System.currentTimeMillis()
    }
}

/**
 * batteryIndex is zero-based over four channels: for example, 3 selects chargerChannel4, while 4
 * or -1 throws IllegalArgumentException.
 */
fun ChargerDevice.toChargerChannelInfo(batteryIndex: Int): ChargeChannelInfo {
    return when (batteryIndex) {
        0 -> {
            this.chargerChannel1
        }
        1 -> {
            this.chargerChannel2
        }
        2 -> {
            this.chargerChannel3
        }
        3 -> {
            this.chargerChannel4
        }
        else ->  throw IllegalArgumentException("error battery channelIndex:$batteryIndex")
    }.toSmartBatteryInfo()
}

/**
 * Only batteryId is null-asserted, so a channel without a battery id throws. Every other field is
 * copied unchecked.
 */
fun ChargerChannel.toSmartBatteryInfo(): ChargeChannelInfo {
    return ChargeChannelInfo().apply {
        this.chargerId = this@toSmartBatteryInfo.chargerId
        this.index = this@toSmartBatteryInfo.channelIndex
        this.status = this@toSmartBatteryInfo.channelStatus
        this.batteryId = this@toSmartBatteryInfo.batteryId!!
        this.firmwareVersion = this@toSmartBatteryInfo.firmwareVersion
        this.hardwareVersion = this@toSmartBatteryInfo.hardwareVersion
        this.voltage = this@toSmartBatteryInfo.voltage
        this.current = this@toSmartBatteryInfo.current
        this.temperature = this@toSmartBatteryInfo.temperature
        this.soc = this@toSmartBatteryInfo.soc
        // A null battery fault is stored as 0, the same as a fault value of zero.
        this.fault = this@toSmartBatteryInfo.batteryFault?.currentValue ?: 0
        this.health = this@toSmartBatteryInfo.health
        this.cycleTime = this@toSmartBatteryInfo.cycleTime
        this.overChargerTime = this@toSmartBatteryInfo.overChargerTime
        this.overDischargeTime = this@toSmartBatteryInfo.overDischargeTime
        this.overTemperatureTime = this@toSmartBatteryInfo.overTemperatureTime
        this.overCurrentTime = this@toSmartBatteryInfo.overCurrentTime
        // Thirteen per-cell voltages are copied one-to-one, from cell1Voltage through
        // cell13Voltage.
        this.cell1Voltage = this@toSmartBatteryInfo.cell1Voltage
        this.cell2Voltage = this@toSmartBatteryInfo.cell2Voltage
        this.cell3Voltage = this@toSmartBatteryInfo.cell3Voltage
        this.cell4Voltage = this@toSmartBatteryInfo.cell4Voltage
        this.cell5Voltage = this@toSmartBatteryInfo.cell5Voltage
        this.cell6Voltage = this@toSmartBatteryInfo.cell6Voltage
        this.cell7Voltage = this@toSmartBatteryInfo.cell7Voltage
        this.cell8Voltage = this@toSmartBatteryInfo.cell8Voltage
        this.cell9Voltage = this@toSmartBatteryInfo.cell9Voltage
        this.cell10Voltage = this@toSmartBatteryInfo.cell10Voltage
        this.cell11Voltage = this@toSmartBatteryInfo.cell11Voltage
        this.cell12Voltage = this@toSmartBatteryInfo.cell12Voltage
        this.cell13Voltage = this@toSmartBatteryInfo.cell13Voltage
        // As in the other mappers, the record time is the moment of conversion.
        this.time = System.currentTimeMillis()
    }
}
