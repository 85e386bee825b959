/*
 * Single-bit masks, tested as (value and MASK) != 0; 0x21 has AC_CURRENT_FAULT and
 * LIMIT_CURRENT_MASK set.
 */
package com.galronix.lib.charger.protocol.p0.charge

object ChargerModuleFault {
    const val LIMIT_CURRENT_MASK = 0b0000_0001
    const val ON_OFF = 0b0000_0010
    const val RESERVED2 = 0b0000_0100
    const val FAN = 0b0001_0000
    const val AC_CURRENT_FAULT = 0b0010_0000
    const val MODULE_PROTECTION = 0b0100_0000
    const val RESERVED3 = 0b1000_0000
}
