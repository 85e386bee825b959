/*
 * Numeric charger type codes: the GEN_20 kinds take 1 to 4 and the GEN_35 kinds take 8 and 16.
 */
package com.galronix.lib.charger.protocol

object ChargerType {
    const val GEN_20_SMART_BATTERY_CHARGER_WITH_1_RECTIFIER = 1

    const val GEN_20_SMART_BATTERY_CHARGER_WITH_2_RECTIFIERS = 2

    const val GEN_20_SMART_GENERATOR_CHARGER = 3

    const val GEN_20_LOW_COST_SMART_CHARGER = 4

    const val GEN_35_CHARGE_WITH_TWO_6060A = 8

    const val GEN_35_CHARGE_WITH_THREE_4850 = 16
}
