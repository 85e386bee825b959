/*
 * Holds single-bit flags, 1 and 2, that can be ORed into one mask.
 */
package com.galronix.lib.charger.protocol.p0.charge

object  PowerSourceBitmask {
        const val V110 = 1 shl 0
        const val V220 = 1 shl 1
}
