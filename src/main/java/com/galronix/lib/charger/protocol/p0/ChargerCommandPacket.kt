/*
 * Declares the charger command packet, which holds a single command value, and sets its message
 * type in init.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 充电器命令包（0x4B）
 */
abstract class ChargerCommandPacket:BasePacket() {
    init {
        messageType = MessageType.App2Charger.FIRMWARE_COMMAND
    }

    /**
     * 命令
     */
    var command = 0
}
