/*
 * Declares the chunk summary message, which holds the index, size and CRC of one firmware chunk,
 * each stored as an Int, and sets the message type in init.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 电池固件块摘要（0x74）
 */
abstract class BatteryFirmwareChunkSummary:BasePacket() {
    init {
        messageType = MessageType.App2Charger.BATTERY_CHUNK_SUMMARY
    }

    /**
     * 块索引
     */
    var chunkIndex = 0

    /**
     * 块大小
     */
    var chunkSize = 0

    /**
     * 块CRC
     */
    var chunkCRC = 0

}
