/*
 * Declares the battery status request, which names one charging channel, and fixes its message
 * type during construction.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 电池状态信息请求报文（0x49）
 */
abstract class BatteryStatusRequestPacket:BasePacket() {

    init {
        messageType = MessageType.App2Charger.BATTERY_STATUS
    }

    /**
     * 充电通道号
     */
    var batteryChargedChannel = 0


}
