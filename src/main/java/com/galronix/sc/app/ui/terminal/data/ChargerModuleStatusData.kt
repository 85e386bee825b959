/*
 * Keeps a fixed set of labelled KeyValue rows that describe one charger module, with labels taken
 * from localized resources through the Context. Each row object is created once and kept for the
 * life of this object. getData hands out those same instances in display order. changeModuleStatus
 * and resetData then change the values in place, so any list already returned shows the new text
 * without being fetched again. changeModuleStatus turns a ChargerModule's numeric status code,
 * protection code and fault flags into readable text, and resetData puts back the starting
 * defaults.
 */
package com.galronix.sc.app.ui.terminal.data

import android.content.Context
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerModule
import com.galronix.sc.app.ui.terminal.bean.KeyValue

class ChargerModuleStatusData(val context: Context) {

    val chargerModuleStatus: KeyValue =
        KeyValue(context.getString(R.string.charger_module_status), context.getString(R.string.idle))
    /**
     * These rows are assigned in init and are never replaced, which keeps references handed out by
     * getData valid.
     */
    val commandVoltage: KeyValue
    val commandCurrent: KeyValue
    val outputVoltage: KeyValue
    val outputCurrent: KeyValue
    val protectionMode: KeyValue
    val limitCurrent: KeyValue
    val modulePower: KeyValue
    val fan: KeyValue
    val acCurrent: KeyValue
    val moduleProtection: KeyValue

    /**
     * The starting values here match the ones in resetData, so a change to one needs the same
     * change in the other.
     */
    init {
        commandVoltage = KeyValue(context.getString(R.string.command_voltage), "0V")
        commandCurrent = KeyValue(context.getString(R.string.command_current), "0A")
        outputVoltage = KeyValue(context.getString(R.string.actual_voltage), "0V")
        outputCurrent = KeyValue(context.getString(R.string.actual_current), "0A")
        protectionMode =
            KeyValue(context.getString(R.string.protection_mode), context.getString(R.string.normal))
        limitCurrent =
            KeyValue(context.getString(R.string.limit_current), context.getString(R.string.off))
        modulePower = KeyValue(context.getString(R.string.module_power), context.getString(R.string.off))
        fan = KeyValue(context.getString(R.string.fan), context.getString(R.string.normal))
        acCurrent = KeyValue(context.getString(R.string.ac_current), context.getString(R.string.normal))
        moduleProtection = KeyValue(context.getString(R.string.module_protection), context.getString(R.string.normal))
    }

    /**
     * Each call builds a new list over the same row objects; this order is the display order, not
     * the declaration order.
     */
    fun getData(): List<KeyValue> = listOf(
        chargerModuleStatus,
        modulePower,
        commandVoltage,
        commandCurrent,
        outputVoltage,
        outputCurrent,
        protectionMode,
        moduleProtection,
        limitCurrent,
        fan,
        acCurrent
    )

    /**
     * Rewrites values in place instead of building new rows, so lists already returned by getData
     * show the defaults.
     */
    fun resetData() {
        chargerModuleStatus.value = context.getString(R.string.idle)
        commandVoltage.value = "0V"
        commandCurrent.value = "0A"
        outputVoltage.value = "0V"
        outputCurrent.value = "0A"
        protectionMode.value = context.getString(R.string.normal)
        limitCurrent.value = context.getString(R.string.off)
        modulePower.value = context.getString(R.string.off)
        fan.value = context.getString(R.string.normal)
        acCurrent.value = context.getString(R.string.normal)
        moduleProtection.value = context.getString(R.string.normal)
    }

    fun changeModuleStatus(module: ChargerModule) {
        // Status code 3 has no label of its own and falls to the else branch; for example, 26
        // shows the unknown text followed by ": 0x1a".
        when (module.moduleStatus) {
            0 -> chargerModuleStatus.value = context.getString(R.string.normal)
            1 -> chargerModuleStatus.value = context.getString(R.string.operation)
            2 -> chargerModuleStatus.value = context.getString(R.string.malfunction)
            4 -> chargerModuleStatus.value = context.getString(R.string.module_protectioning)
            // Unknown status codes are shown in hexadecimal
            else -> chargerModuleStatus.value =
                context.getString(R.string.unknow) + ": 0x" + module.moduleStatus.toString(16)
        }
        // Raw readings are in tenths, and dividing by 10f gives a Float, so a commandVoltage of
        // 3805 becomes "380.5 V".
        commandVoltage.value = "${module.commandVoltage / 10f} V"
        commandCurrent.value = "${module.commandCurrent / 10f} A"
        outputVoltage.value = "${module.outputVoltage / 10f} V"
        outputCurrent.value = "${module.outputCurrent / 10f} A"
        // There is no else branch here, so a code outside 0..6 leaves the previous protection text
        // unchanged; after resetData it stays at the normal label.
        when (module.protectionMode) {
            0 -> protectionMode.value =
                context.getString(R.string.normal)
            1 -> protectionMode.value =
                context.getString(R.string.protection_short_circuit)
            2 -> protectionMode.value =
                context.getString(R.string.protection_over_temperature)
            3 -> protectionMode.value =
                context.getString(R.string.protection_over_voltage_input)
            4 -> protectionMode.value =
                context.getString(R.string.protection_over_voltage_output)
            5 -> protectionMode.value =
                context.getString(R.string.protection_under_voltage_input)
            6 -> protectionMode.value =
                context.getString(R.string.protection_ac_power_drop)
        }
        // Each fault flag sets its row in both branches, so every call overwrites these rows
        // whatever they held before.
        if (module.fault.isFanFault()) {
            fan.value = context.getString(R.string.malfunction)
        } else {
            fan.value = context.getString(R.string.normal)
        }
        if (module.fault.isLimitCurrent()) {
            limitCurrent.value = context.getString(R.string.on)
        } else {
            limitCurrent.value = context.getString(R.string.off)
        }
        // The sense is inverted: a set module-off flag shows the power row as off, and a clear
        // flag shows it as on.
        if (module.fault.isModuleOff()) {
            modulePower.value = context.getString(R.string.off)
        } else {
            modulePower.value = context.getString(R.string.on)
        }
        if (module.fault.isAcCurrentFault()) {
            acCurrent.value = context.getString(R.string.malfunction)
        } else {
            acCurrent.value = context.getString(R.string.normal)
        }
        if (module.fault.isModuleProtection()) {
            moduleProtection.value = context.getString(R.string.malfunction)
        } else {
            moduleProtection.value = context.getString(R.string.normal)
        }
    }
}
