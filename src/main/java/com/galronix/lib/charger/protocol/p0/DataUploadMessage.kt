/*
 * Declares the data upload message with a command value and a 4-byte transfer index held in a
 * Long, so unsigned 32-bit values fit, and sets the message type in init.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 数据上传报文（0x70）
 */
abstract class DataUploadMessage:BasePacket() {
    init {
        messageType = MessageType.App2Charger.DATA_UPLOAD
    }

    /**
     * 上传数据指令
     */
    var dataUploadCommand = 0


    /**
     * 传输序号
     */
    //4字节
    var transferIndex = 0L

}
