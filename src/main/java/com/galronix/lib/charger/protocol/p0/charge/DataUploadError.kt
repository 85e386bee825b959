/*
 * Error upload fields, where numberOfError sets the errorCode byte count that errorCodeLen returns
 * for length and decoding.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class DataUploadError : BasePacket() {
    var dataUploadInfo: Int = 0
    var payloadLength: Int = 0
    var numberOfError: Int = 0
    var errorCode: ByteArray? = null

    fun errorCodeLen(): Int = numberOfError
}
