package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket

/**
 * 充电器命令包（0x4B）
 */
abstract class ChargerCommandPacket:BasePacket() {
    /**
     * Fixes message type 0x4B for every subclass of this command packet.
     */
    init {
        messageType = 0x4B
    }

    /**
     * 命令
     */
    var command = 0
}
