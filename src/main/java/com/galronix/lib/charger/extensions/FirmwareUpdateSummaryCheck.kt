package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket

/**
 * Accepts every FirmwareUpdateResponsePacket; success or failure is judged by the response code
 * later.
 */
internal val firmwareUpdateSummaryCheck: suspend (BasePacket) -> Boolean = { response ->
    response is FirmwareUpdateResponsePacket
}
