package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket

/**
 * 电池固件块摘要（0x74）
 */
abstract class BatteryFirmwareChunkSummary:BasePacket() {
    /**
     * Fixes message type 0x74 for every subclass of this summary.
     */
    init {
        messageType = 0x74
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
