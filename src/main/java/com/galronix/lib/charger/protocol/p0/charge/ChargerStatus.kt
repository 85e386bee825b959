/*
 * Numeric charger state codes, running from idle at zero through pending, charging, maintenance,
 * complete and fault.
 */
package com.galronix.lib.charger.protocol.p0.charge

object ChargerStatus {
    const val IDLE = 0x0
    const val CHARGING_PENDING = 0x1
    const val CHARGING = 0x2
    const val CHARGING_MAINTENANCE = 0x3
    const val CHARGING_COMPLETE = 0x4
    const val CHARGING_FAULT = 0x5
}
