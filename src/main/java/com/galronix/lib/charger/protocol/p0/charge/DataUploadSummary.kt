/*
 * Summary upload fields: an info byte, a payload length and four single-byte payload values.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class DataUploadSummary : BasePacket() {
    var dataUploadInfo: Int = 0
    var payloadLength: Int = 0
    var payload0: Int = 0
    var payload1: Int = 0
    var payload2: Int = 0
    var payload3: Int = 0
}
