package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket

abstract class FirmwarePacketChunkData : BasePacket() {
    init {
        messageType = 0xE0
    }

    var chunkIndex: Int = 0
    var payloadIndex: Int = 0
    var payloadSize = 0
    var payload: ByteArray? = null
        set(value) {
            // Keeps payloadSize equal to the array length; null gives 0.
            field = value
            payloadSize = value?.size?:0
        }
    fun payloadLen() = payloadSize
}
