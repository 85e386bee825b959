package com.galronix.sc.app.ui.terminal.bean

/**
 * One charging channel's row: its name stays, reset() clears what the charger reported.
 */
class ChannelInfo {
    var name: String = ""
    var soc: Float = 0f
    var state: Int = 0
    var id: String? = null
    var voltage: String = ""

    fun reset() {
        soc = 0f
        state = 0
        id = null
        voltage = ""
    }
}
