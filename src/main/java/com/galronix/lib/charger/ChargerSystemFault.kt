/*
 * Holds the latest charger system fault word and the value before it, and tests bits against both.
 * Writing currentValue moves the old value into lastValue only when the two differ, so writing the
 * same value twice leaves both fields as they were. Each fault getter below hands one mask to
 * isMaskAvail or maskChanged, and every bit test goes through those two methods.
 */
package com.galronix.lib.charger

import com.galronix.lib.charger.protocol.p0.charge.ChargerSystemFaultByte

/**
 * 充电器系统故障: the bits of ChargerStatusMessage.chargerSystemFault, with ChargerSystemFaultByte's
 * masks; each flag has a *Changed twin that compares it with the previous distinct value.
 */
class ChargerSystemFault {

    /**
     * Starts at 0, so the first non-zero write makes every set bit report a change.
     */
    var lastValue: Int = 0

    var currentValue: Int = 0
        set(value) {
            // Equal writes are ignored, so a *Changed flag stays true across repeated equal
            // values: 0x01, then 0x03, then 0x03 leaves lastValue at 0x01, and bit 0x02 still
            // reads as changed.
            if (field != value) {
                // This must be saved before field is overwritten, or lastValue would equal the new
                // value.
                lastValue = field
                field = value
            }
        }

    /**
     * The getters below all follow this pattern and differ only in the ChargerSystemFaultByte mask
     * they pass.
     */
    val isChargerModule1CommFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.charger_module1_comm_fault)

    val isChargerModule1CommFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.charger_module1_comm_fault)

    val isChargerModule2CommFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.charger_module2_comm_fault)

    val isChargerModule2CommFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.charger_module2_comm_fault)

    val isBattery1CommFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery1_comm_fault)

    val isBattery1CommFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery1_comm_fault)

    val isBattery2CommFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery2_comm_fault)

    val isBattery2CommFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery2_comm_fault)

    val isBattery3CommFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery3_comm_fault)

    val isBattery3CommFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery3_comm_fault)

    val isBattery4CommFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery4_comm_fault)

    val isBattery4CommFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery4_comm_fault)

    val isBattery1DetectionFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery1_detection_fault)

    val isBattery1DetectionFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery1_detection_fault)

    val isBattery2DetectionFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery2_detection_fault)

    val isBattery2DetectionFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery2_detection_fault)

    val isBattery3DetectionFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery3_detection_fault)

    val isBattery3DetectionFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery3_detection_fault)

    val isBattery4DetectionFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.battery4_detection_fault)

    val isBattery4DetectionFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.battery4_detection_fault)

    val isTemperatureReadingFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.temperature_reading_fault)

    val isTemperatureReadingFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.temperature_reading_fault)

    val isDC12vFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.dc_12v_fault)

    val isDC12vFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.dc_12v_fault)

    val isOverTemperature: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.over_temperature_fault)

    val isOverTemperatureChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.over_temperature_fault)

    val isButtonStuckFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.button_stuck_fault)

    val isButtonStuckFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.button_stuck_fault)

    val isFanFault: Boolean
        get() = isMaskAvail(ChargerSystemFaultByte.fan_fault)

    val isFanFaultChanged: Boolean
        get() = maskChanged(ChargerSystemFaultByte.fan_fault)

    fun maskChanged(mask: Int): Boolean {
        // `and` binds tighter than `!=`, so only the masked bits are compared: current 0x05, last
        // 0x04 and mask 0x01 give 0x01 != 0x00, which is true.
        return currentValue and mask != lastValue and mask
    }

    fun isMaskAvail(mask: Int): Boolean {
        // True only when every bit of the mask is set: with current 0x05 and mask 0x03 the result
        // is 0x01, so false.
        return currentValue and mask == mask
    }
}
