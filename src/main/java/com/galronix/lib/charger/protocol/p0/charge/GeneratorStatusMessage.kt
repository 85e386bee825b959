/*
 * Holds a generator status, made of a fault word and a list of charger module records. The count
 * field is kept in step with the list by its setter.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class GeneratorStatusMessage : BasePacket() {
     var fault = 0                // 故障码
     var numberOfChargerModule  = 0  // 充电模块数量
     var chargerModuleInformations: ArrayList<out GeneratorChargerModuleInformation>? = null
     set(value) {
         field = value
         numberOfChargerModule = value?.size ?: 0
     }

    fun chargerModuleInformationsLen() : Int {
        return numberOfChargerModule
    }

    /**
     * Takes the first element's size as the size of every element, and returns 0 when the list is
     * null or empty.
     */
    fun chargerModuleInformationsBodyLen() : Int {
        var elementBodyLen = 0
        val infoList = chargerModuleInformations
        if(infoList != null && !infoList.isEmpty()) {
            elementBodyLen =  infoList[0].bodyLen()
        }
        return elementBodyLen
    }
}
