/*
 * Identifies a pending acknowledgement by charger, packet number and packet type.
 */
package com.galronix.lib.charger.handler

internal data class ChargerPacketKey(val chargerId: Long, val packetId: Int, val packetType: Int) {

    override fun toString() = "chargerId=$chargerId,packetId=$packetId,packetType=$packetType"

    /**
     * Hashing the string of all three fields stays consistent with equals.
     */
    override fun hashCode() = toString().hashCode()

    override fun equals(other: Any?): Boolean {
        if (other !is ChargerPacketKey) return false
        return chargerId == other.chargerId && packetId == other.packetId && packetType == other.packetType
    }
}
