/*
 * Global protocol settings; BasePacket reads the mutable ENDIAN_TYPE on each encode and decode.
 */
package com.galronix.lib.charger.protocol

object ChargerProtocol {
    const val BIG_ENDIAN = 0 // Network

    const val LITTLE_ENDIAN = 1

    var ENDIAN_TYPE = BIG_ENDIAN

    var protocolNumber = 0

    const val MESSAGE_TYPE_INDEX = 8
}
