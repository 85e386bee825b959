/*
 * Sends the charger command packets that start, complete and abort a firmware update. Each builds
 * a ChargerCommandPacketImpl stamped with the device's timestamp, charger id and a fresh message
 * number, and the three differ only in the command value. Start and complete then wait up to 20
 * seconds for a FirmwareUpdateResponsePacket, while abort only writes its packet.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.protocol.p0.ChargerCommandPacketImpl
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

//获取固件的升级许可,开始更新固件;
suspend fun ChargerDevice.firmwareUpdateStartCommand(): FirmwareUpdateResponsePacket{
    val packet = ChargerCommandPacketImpl()
    packet.timestamp = timestamp
    packet.chargerId = chargerId
    packet.messageNumber = generateMessageNumber()
    packet.command = 1
    // This wait is twice the 10000 ms used for battery status requests, and a timeout reaches the
    // caller as TimeoutCancellationException.
    return withTimeout(20000) {
        val flow = writePacketWaitResponse(packet)
        // Only a FirmwareUpdateResponsePacket ends the wait. Any other packet on the flow is
        // ignored.
        val result = flow.first{ it is FirmwareUpdateResponsePacket }

        return@withTimeout result as FirmwareUpdateResponsePacket
    }
}

//固件升级完成，开始升级设备
suspend fun ChargerDevice.firmwareUpdateCompleteCommand(): FirmwareUpdateResponsePacket{
    val packet = ChargerCommandPacketImpl()
    packet.timestamp = timestamp
    packet.chargerId = chargerId
    packet.messageNumber = generateMessageNumber()
    packet.command = 2
    return withTimeout(20000) {
        val flow = writePacketWaitResponse(packet)
        val result = flow.first{ it is FirmwareUpdateResponsePacket }

        return@withTimeout result as FirmwareUpdateResponsePacket
    }
}

//固件升级终止
suspend fun ChargerDevice.firmwareUpdateAbort(){
    val packet = ChargerCommandPacketImpl()
    packet.timestamp = timestamp
    packet.chargerId = chargerId
    packet.messageNumber = generateMessageNumber()
    packet.command = 3

    // No response is awaited here, so the caller gets no confirmation that the charger received
    // the abort.
    writePacket(packet)
}
