/*
 * Transfer packet fields, where setting payload also sets payloadLength to its size, or to 0 for
 * null, and payloadLen returns that value.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class DataUploadTransfer: BasePacket() {
    var dataUploadInfo: Int = 0
    var payloadLength: Int = 0
    var transferIndex: Int = 0

    var payload: ByteArray? = null
        set(value) {
            field = value
            payloadLength = field?.size ?: 0
        }

    fun payloadLen(): Int = payloadLength
}
