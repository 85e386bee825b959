/*
 * Declares the fields of the battery data upload message and fixes its message type at
 * construction, while the Impl subclass supplies the byte layout.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 电池数据上传报文（0x78）
 */
abstract class BatteryDataUploadMessage:BasePacket() {
    init {
        messageType = MessageType.App2Charger.BATTERY_DATA_UPLOAD
    }

    /**
     * 上传数据指令
     */
    var dataUploadCommand = 0

    /**
     * 传输序号
     */
    var transferIndex = 0L


}
