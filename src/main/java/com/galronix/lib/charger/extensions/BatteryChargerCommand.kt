/*
 * Extension functions on ChargerChannel that send firmware-update commands to a charger. Each one
 * builds a ChargerCommandPacketImpl from the parent's timestamp, the channel's chargerId and a
 * message number that the parent generates for that call. Only the command code differs between
 * them. Start and complete write the packet, then wait under a timeout for the first
 * FirmwareUpdateResponsePacket on the reply flow. Abort only writes the packet and returns without
 * waiting.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.ChargerChannel
import com.galronix.lib.charger.protocol.p0.ChargerCommandPacketImpl
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

public suspend fun ChargerChannel.firmwareUpdateStartCommand(): FirmwareUpdateResponsePacket {
    return ChargerCommandPacketImpl().apply {
        timestamp = this@firmwareUpdateStartCommand.parent.timestamp
        chargerId = this@firmwareUpdateStartCommand.chargerId
        messageNumber = this@firmwareUpdateStartCommand.parent.generateMessageNumber()
        command = 0x04
    }.let {
        // Throws TimeoutCancellationException if no FirmwareUpdateResponsePacket arrives within 60
        // s; any other packets on the reply flow are skipped.
        withTimeout(60000) {
            parent
                .writePacketWaitResponse(it)
                .first { it is FirmwareUpdateResponsePacket } as FirmwareUpdateResponsePacket
        }
    }
}

public suspend fun ChargerChannel.firmwareUpdateCompleteCommand(): FirmwareUpdateResponsePacket {
    return ChargerCommandPacketImpl().apply {
        timestamp = this@firmwareUpdateCompleteCommand.parent.timestamp
        chargerId = this@firmwareUpdateCompleteCommand.chargerId
        messageNumber = this@firmwareUpdateCompleteCommand.parent.generateMessageNumber()
        command = 0x05
    }.let {
        // Completion waits at most 20 s, a third of the start timeout. If it expires,
        // TimeoutCancellationException is thrown, and any non-response packets are skipped.
        withTimeout(20000) {
            parent
                .writePacketWaitResponse(it)
                .first { it is FirmwareUpdateResponsePacket } as FirmwareUpdateResponsePacket
        }
    }
}

public suspend fun ChargerChannel.firmwareUpdateAbort() {
    ChargerCommandPacketImpl().apply {
        timestamp = this@firmwareUpdateAbort.parent.timestamp
        chargerId = this@firmwareUpdateAbort.chargerId
        messageNumber = this@firmwareUpdateAbort.parent.generateMessageNumber()
        command = 0x06
    }.let {
        // Nothing waits for a reply here, so the caller gets no confirmation that the charger
        // received the abort.
        parent.writePacket(it)
    }
}
