/*
 * Splits a status byte into two 4-bit module states, with module 1 in the low nibble; 0x21 gives
 * module 1 operation and module 2 fault.
 */
package com.galronix.lib.charger.protocol.p0.charge

object ChargeModuleStatusByte {
    const val operation = 0x1
    const val fault = 0x2
    const val idle = 0x0
    const val protection = 0x4

    fun chargerModule1Status(value: Int): Int {
        return value and 0b00001111
    }

    fun chargerModule2Status(value: Int): Int {
        return (value and 0b11110000) shr 4
    }
}
