package com.galronix.lib.charger.protocol.p0.charge

/**
 * bit0: Charger module 1 communication fault
bit1: Charger module 2 communication fault
bit 4: Battery 1 communication fault
bit 5: Battery 2 communication fault
bit 6: Battery 3 communication fault
bit 7: Battery 4 communication fault
bit 12: Battery 1 detection fault
bit 13: Battery 2 detection fault
bit 14: Battery 3 detection fault
bit 15: Battery 4 detection fault
bit 16: Temperature reading fault
bit 20: Power source detection fault
bit 21: 12V charging fault
bit 22: Overheating fault
bit 23: Button stuck fault
bit 24: Fan fault
 */
object ChargerSystemFaultByte {
    /**
     * Masks for ChargerStatusMessage.chargerSystemFault, one bit each (mask = 1 shl bit, e.g. bit
     * 16 = 0x10000). Test them with `and`. Bits 2-3, 8-11 and 17-19 have no constant.
     */
    const val charger_module1_comm_fault = 0x1
    const val charger_module2_comm_fault = 0x2
    const val battery1_comm_fault = 0x10
    const val battery2_comm_fault = 0x20
    const val battery3_comm_fault = 0x40
    const val battery4_comm_fault = 0x80
    const val temperature_reading_fault = 0x10000
    const val power_source_detection_fault = 0x100000
    const val dc_12v_fault = 0x200000
    const val over_temperature_fault = 0x400000
    const val fan_fault = 0x1000000
    /**
     * Listed out of bit order. This is bit 23, below fan_fault at bit 24.
     */
    const val button_stuck_fault = 0x800000
    const val battery1_detection_fault = 0x1000
    const val battery2_detection_fault = 0x2000
    const val battery3_detection_fault = 0x4000
    const val battery4_detection_fault = 0x8000
}
