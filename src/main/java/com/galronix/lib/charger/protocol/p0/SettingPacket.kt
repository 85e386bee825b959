/*
 * Abstract settings packet carrying a charger mode and a setting value, with the setting message
 * type fixed at construction.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

abstract class SettingPacket : BasePacket() {
    init {
        messageType = MessageType.App2Charger.SETTING
    }

    var chargerMode: Int = 0
    var setting: Int = 0

}
