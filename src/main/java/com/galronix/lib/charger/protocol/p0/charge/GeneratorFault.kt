package com.galronix.lib.charger.protocol.p0.charge

/**
 * Bit masks over the 32-bit fault word of GeneratorStatusMessage. Several may be set at once, so
 * test each with fault and MASK != 0. For example, 0x00000101 means A_OUTPUT_OPEN plus
 * A_SHORT_CIRCUIT.
 */
object GeneratorFault {
    const val A_OUTPUT_OPEN = 0x00000001 //// 1 << 0 A group Output open
    const val A_OUTPUT_LOW_VOLTAGE = 0x00000002 //// 1 << 1 A group Output low voltage
    const val A_OUTPUT_HIGH_VOLTAGE = 0x00000004 //// 1 << 2 A group Output high voltage
    const val A_NO_LOAD_CURRENT_ABNORMAL = 0x00000008 //// 1 << 3 A group No load current abnormal
    const val B_OUTPUT_OPEN = 0x00000010 //// 1 << 4 B group Output open
    const val B_OUTPUT_LOW_VOLTAGE = 0x00000020 //// 1 << 5 B group Output low voltage
    const val B_OUTPUT_HIGH_VOLTAGE = 0x00000040 //// 1 << 6 B group Output high voltage
    const val B_NO_LOAD_CURRENT_ABNORMAL = 0x00000080 //// 1 << 7 B group No load current abnormal
    const val A_SHORT_CIRCUIT = 0x00000100 //// 1 << 8 A group short circuit
    /**
     * Listed out of bit order: this is bit 15. Bits 14, 19, 22, 23 and 31 have no constant here.
     */
    const val B_SHORT_CIRCUIT = 0x00008000 //// 1 << 15 B group short circuit
    const val CONTROLLER_HIGH_TEMPERATURE = 0x00000200 //// 1 << 9 controller temperature too high
    const val SUB_MCU_COMMUNICATION_ABNORMAL = 0x00000400 //// 1 << 10 Sub-MCU communication abnormal
    const val EEPROM_READ_ERROR = 0x00001000 //// 1 << 12 Eeprom read error
    const val ID_DATA_CHECK_ERROR = 0x00002000 //// 1 << 13 ID data check error
    const val COMMUNICATION_ABNORMAL = 0x40000000 //// 1 << 30 Communication abnormal
    const val MOTOR_OPEN_PHASE = 0x20000000 //// 1 << 29 the motor open phase
    const val MOTOR_PHASE_NOT_MATCH_SPEED: Int =
        0x10000000 ////1 << 28 Motor phase not match with the speed
    const val ENGINE_SPEED_PERSISTENTLY_TOO_HIGH =
        0x8000000 //// 1 << 27 the engine speed persistently too high
    const val ENGINE_TEMPERATURE_TOO_HIGH = 0x2000000 //// 1 << 25 engine temperature too high
    const val OIL_ALARM = 0x1000000 //// 1 << 24 Oil alarm
    const val EXCESSIVE_STARTING_CURRENT = 0x4000000 // 1 << 26 Excessive starting current

    /**
     * Bit 11 fills the gap between bits 10 and 12 above.
     */
    const val ENGINE_LOW_SPEED = 0x800 //// 1 << 11 the engine speed too low
    const val EMERGENCY_SWITCH_PRESSED = 0x20000 //// 1 << 17 Emergency switch pressed
    const val ENGINE_NEEDS_MAINTENANCE = 0x10000 //// 1 << 16 Engine needs maintenance
    const val CHARGE_DONE_AUTO_STOP = 0x40000 //// 1 << 18 Charge done, auto stop generator

    const val CURRENT_AFTER_TURNED_OFF: Int = 0x100000 //// 1 << 20 关机后仍有电流流动
    const val SHUT_DOWN_ERROR: Int = 0x200000 //// 1 << 21 关机出错
}
