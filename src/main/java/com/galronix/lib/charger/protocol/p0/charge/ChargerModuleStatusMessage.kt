package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class ChargerModuleStatusMessage: BasePacket() {
    var numberOfChargerModule = 0
    var chargerModuleInformations:ArrayList<out ChargerModuleInformation>? = null
        set(value) {
            // The setter keeps numberOfChargerModule equal to the list size, and a null list gives
            // 0.
            field = value
            numberOfChargerModule = value?.let {
                it.size
            } ?: 0
        }

    fun chargerModuleInformationsLen():Int {
        return numberOfChargerModule
    }

    /**
     * Entries are taken to share one size, so the first entry's size is used. A null or empty list
     * gives 0.
     */
    fun chargerModuleInformationsBodyLen():Int {
        return chargerModuleInformations?.let {
            if (it.isNotEmpty()) {
                return@let it[0].bodyLen()
            }
            //Return Zero if Array is Empty
            return@let 0
        } ?: 0
    }
}
