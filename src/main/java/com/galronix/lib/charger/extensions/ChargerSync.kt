/*
 * Sends a sync packet stamped with the timestamp, the charger id and a new message number, and
 * returns its acknowledgement.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.protocol.AckPacket
import com.galronix.lib.charger.protocol.p0.SyncPacket
import java.util.concurrent.TimeoutException

@Throws(TimeoutException::class)
suspend fun ChargerDevice.sync(): AckPacket {
    val packet = SyncPacket()
    packet.timestamp = timestamp
    packet.chargerId = chargerId
    packet.messageNumber = generateMessageNumber()
    // A null result from writePacket raises NullPointerException here, not TimeoutException.
    return writePacket(packet)!!
}
