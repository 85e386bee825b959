/*
 * Bit masks for a battery fault word; a condition is present when the word ANDed with its mask is
 * nonzero.
 */
package com.galronix.lib.charger.protocol.p0.charge

object BatteryFault {
    /**
     * 0  1
     * 1  2
     * 2  4
     * 3  8
     * 4  16
     * 5  32
     * 6  64
     * 7  128
     * 8  256
     * 9  512
     * 10 1024
     * 11 2048
     * 12 4096
     * 13 8192
     * 14 16384
     * 15 32768
     */
    const val CELL_IMBALANCE_MASK = 0x01
    const val LIFECYCLE_END_MASK = 0x02
    const val DISCHARGE_OVER_TEMPERATURE = 0x04
    const val DISCHARGE_LOW_TEMPERATURE = 0x08
    /**
     * Covers two bits, 0x10 and 0x20, so a word of 0x20 alone also counts as a match for this
     * mask.
     */
    const val DISCHARGE_LOW_VOLTAGE = 0x30 // 110000
    const val DISCHARGE_OVER_CURRENT = 0x40

    const val CHARGE_OVER_TEMPERATURE = 0x80
    const val CHARGE_LOW_TEMPERATURE = 0x100
    const val CHARGE_OVER_VOLTAGE = 0x200
    const val CHARGE_OVER_CURRENT = 0x400
    const val FULLY_CHARGE = 0x800
}
