/*
 * Asks the charger for one charging channel's battery status by sending a stamped status-request
 * packet and suspending until a BatteryStatusMessage answers or 10 seconds pass.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.protocol.p0.BatteryStatusRequestPacketImpl
import com.galronix.lib.charger.protocol.p0.charge.BatteryStatusMessage
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

suspend fun ChargerDevice.requestChargeChannelStatus(channelIndex: Int): BatteryStatusMessage {
    val packet = BatteryStatusRequestPacketImpl()
    packet.chargerId = chargerId
    packet.timestamp = timestamp;
    packet.messageNumber = generateMessageNumber()
    packet.batteryChargedChannel = channelIndex
    // withTimeout throws TimeoutCancellationException after 10000 ms, and first throws
    // NoSuchElementException if the flow ends before any BatteryStatusMessage arrives.
    return withTimeout(10000){
        val flow = writePacketWaitResponse(packet)
        val result = flow.first{ it is BatteryStatusMessage}

        return@withTimeout result as BatteryStatusMessage
    }
}
