/*
 * Abstract packet describing a whole firmware image: a three-part version, a total size and a CRC
 * kept as raw bytes, with the package-summary message type fixed at construction.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

abstract class FirmwarePackageSummary : BasePacket() {
    init {
        messageType = MessageType.App2Charger.FW_PACKAGE_SUMMARY
    }

    var major: Int = 0
    var minor: Int = 0
    var `internal`: Int = 0
    /**
     * Held as a Long so the full unsigned 32-bit wire range fits.
     */
    var packageSize: Long = 0
    /**
     * Starts as 4 zero bytes; the encoders write the array as it is, so its length should stay at
     * packageCRCLen().
     */
    var packageCRC: ByteArray = ByteArray(packageCRCLen())

    fun packageCRCLen() = 4
}
