/*
 * Upload-complete packet fields: an info byte and a payload length.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class DataUploadComplete : BasePacket() {
    var dataUploadInfo: Int = 0
    var payloadLength: Int = 0
}
