/*
 * Integer codes for the charge mode: fast is 0 and slow is 1.
 */
package com.galronix.lib.charger.protocol.p0.charge

object ChargeMode {
    const val FAST_CHARGE = 0b0
    const val SLOW_CHARGE = 0b1
}
