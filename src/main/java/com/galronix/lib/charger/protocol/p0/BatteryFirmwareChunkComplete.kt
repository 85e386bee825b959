/*
 * Declares the chunk-transfer-complete message, which carries only a chunk index, and sets its
 * message type when constructed.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

/**
 * 电池固件块传输完成（0x76）
 */
abstract class BatteryFirmwareChunkComplete:BasePacket() {
    init {
        messageType = MessageType.App2Charger.BATTERY_CHUNK_TRANSFER_COMPLETE
    }

    /**
     * 块索引
     */
    var chunkIndex = 0
}
