/*
 * Builds and writes two configuration packets, each stamped with a new message number, the device
 * timestamp and its charger id.
 */
package com.galronix.lib.charger.extensions

import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.protocol.p0.ProgramDevicePacketImpl
import com.galronix.lib.charger.protocol.p0.SettingPacketImpl

suspend fun ChargerDevice.programDevice(deviceType: Int, id: Int) {
    val packet = ProgramDevicePacketImpl()
    packet.messageNumber = generateMessageNumber()
    packet.timestamp = timestamp
    packet.chargerId = chargerId
    // Device type in the top byte, id in the lower 24 bits
    packet.deviceTypeId = ((deviceType shl 24) or (id and 0xFFFFFF)).toUInt().toLong()
    writePacket(packet)
}

suspend fun ChargerDevice.settings(chargerMode: Int, setting: Int) {
    val packet = SettingPacketImpl()
    packet.messageNumber = generateMessageNumber()
    packet.timestamp = timestamp
    packet.chargerId = chargerId
    packet.chargerMode = chargerMode
    packet.setting = setting
    writePacket(packet)
}
