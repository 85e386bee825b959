/*
 * Declares one firmware data block, made of chunk and payload indexes plus the payload bytes,
 * whose setter keeps payloadSize equal to the array length.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 电池固件包中的数据块（0xE1）
 */
abstract class BatteryFirmwarePacketChunkData:BasePacket() {
    init {
        messageType = MessageType.App2Charger.BATTERY_FIRMWARE_CHUNK_DATA
    }


    /**
     * 块索引
     */
    var chunkIndex = 0

    /**
     * 负载索引
     */
    var payloadIndex = 0

    /**
     * 当前一轮负载大小
     */
    var payloadSize = 0

    fun payloadLen() :Int {
        return payloadSize
    }

    var payload:ByteArray? = null
        set(value) {
            field = value
            // Assigning null resets payloadSize to 0, and a 128-byte array sets it to 128.
            payloadSize = value?.size ?: 0
        }

}
