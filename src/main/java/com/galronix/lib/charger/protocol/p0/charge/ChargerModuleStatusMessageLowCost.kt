/*
 * Holds the charger status byte and a list of module records for a status packet. The length
 * helpers assume three records, all the size of the first one.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class ChargerModuleStatusMessageLowCost : BasePacket() {
    var chargerStatus: Int = 0
    var chargerModuleInformations: ArrayList<out ChargerModuleInformation>? = null

    fun chargerModuleInformationsBodyLen(): Int {
        return if (chargerModuleInformations == null || chargerModuleInformations!!.isEmpty()) 0 else {
            chargerModuleInformations!![0].bodyLen()
        }
    }

    fun chargerModuleInformationsLen(): Int = 3
}
