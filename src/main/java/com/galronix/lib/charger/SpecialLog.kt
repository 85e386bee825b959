/*
 * Builds a log string for a packet. Ack and sync packets get a short header with the class name,
 * charger id, timestamp, and message type and number in hex. Every other packet becomes its class
 * name followed by a JSON dump.
 */
package com.galronix.lib.charger

import com.galronix.lib.charger.protocol.AckPacket
import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.p0.SyncPacket
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object SpecialLog {

    /**
     * A single Gson instance is reused for every call, and pretty printing makes the JSON span
     * several lines.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun packetStr(packet: BasePacket): String {
        val packetStr = "${packet.javaClass.simpleName} batteryId:0x${packet.chargerId.toString(16)} timestamp:${packet.timestamp} mt:0x${
            packet.messageType.toString(
                16
            )
        } mn:0x${packet.messageNumber.toString(16)}"
        return when (packet) {
            is AckPacket, is SyncPacket -> packetStr
            else -> packet.javaClass.simpleName + "  " + gson.toJson(packet)
        }
    }

}
