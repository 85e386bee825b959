/*
 * Abstract packet announcing one firmware chunk by its index, size and CRC, each a 16-bit field;
 * the init block fixes the chunk-summary message type before the Impl class adds encoding.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

abstract class FirmwareChunkSummary : BasePacket() {
    init {
        messageType = MessageType.App2Charger.CHUNK_SUMMARY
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
