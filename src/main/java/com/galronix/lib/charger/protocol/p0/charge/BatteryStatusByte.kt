package com.galronix.lib.charger.protocol.p0.charge

/* Each battery's status occupies one 4-bit field of the value. */
object BatteryStatusByte {
    /**
     * 0x1240 gives batteries 1–4 as idle, fault, charging, connected. Bits above 15 are ignored.
     */
    fun battery1Status(value: Int) = value and 0xF
    fun battery2Status(value: Int) = ((value) and 0xF0) ushr 4
    fun battery3Status(value: Int) = ((value) and 0xF00) ushr 8
    fun battery4Status(value: Int) = ((value) and 0xF000) ushr 12

    const val idle = 0
    const val connected = 0x1
    const val charging = 0x2
    const val fault = 0x4
}
