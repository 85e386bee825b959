/*
 * Abstract packet carrying one slice of a firmware chunk: which chunk, which payload slice, and
 * the payload bytes, whose length is tracked in payloadSize.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

abstract class FirmwarePacketChunkData : BasePacket() {
    init {
        messageType = MessageType.App2Charger.FIRMWARE_CHUNK_DATA
    }

    var chunkIndex: Int = 0
    var payloadIndex: Int = 0
    var payloadSize = 0
    var payload: ByteArray? = null
        set(value) {
            field = value
            payloadSize = value?.size?:0
        }
    fun payloadLen() = payloadSize
}
