package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket

/**
 * 电池状态信息请求报文（0x49）
 */
abstract class BatteryStatusRequestPacket:BasePacket() {

    init {
        messageType = 0x49
    }

    /**
     * 充电通道号
     */
    var batteryChargedChannel = 0


}
