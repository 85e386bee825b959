/*
 * Accepts any FirmwareUpdateResponsePacket whatever its response code, so callers must check the
 * code themselves.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket

internal val resendChunkDataSummaryCheck: suspend (BasePacket) -> Boolean = { response ->
    response is FirmwareUpdateResponsePacket
}
