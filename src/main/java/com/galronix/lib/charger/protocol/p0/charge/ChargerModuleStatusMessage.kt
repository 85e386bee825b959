package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class ChargerModuleStatusMessage: BasePacket() {
    var numberOfChangerModule = 0
    var chargerModuleInformations:ArrayList<out ChargerModuleInformation>? = null
        set(value) {
            // The setter keeps numberOfChangerModule equal to the list size, and a null list gives
            // 0.
            field = value
            numberOfChangerModule = value?.let {
                it.size
            } ?: 0
        }

    fun chargerModuleInformationsLen():Int {
        return numberOfChangerModule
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
