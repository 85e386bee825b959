/*
 * Numeric codes for charger protection conditions, from idle at zero up to AC power drop at six.
 */
package com.galronix.lib.charger.protocol.p0.charge

object ChargerProtection {
    const val IDLE = 0X0
    const val SHORT_CIRCUIT = 0X1
    const val OVER_TEMPERATURE = 0X2
    const val OVER_VOLTAGE_INPUT = 0X3
    const val OVER_VOLTAGE_OUTPUT = 0X4
    const val UNDER_VOLTAGE_INPUT = 0X5
    const val AC_POWER_DROP = 0X6
}
