package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket

/**
 * Describes one chunk by index, size and CRC, each a uint16 (message type 0x62).
 */
abstract class FirmwareChunkSummary : BasePacket() {
    init {
        messageType = 0x62
    }
    /**
     * 数据块中的第几个块 (uint16)
     */
    var chunkIndex: Int = 0
    /**
     * 数据块的大小 (uint16)
     */
    var chunkSize: Int = 0
    /**
     * 数据块的CRC (uint16)
     */
    var chunkCRC: Int = 0
}
