/*
 * Holds the latest command and output readings of one charger module, identified by charger id and
 * module index. apply copies all six readings from a GeneratorChargerModuleInformation, and reset
 * sets them back to 0.
 */
package com.galronix.lib.charger

import com.galronix.lib.charger.protocol.p0.charge.GeneratorChargerModuleInformation

class GeneratorChargerModule(val chargerId: Long, val index: Int) {

    /**
     * apply never writes id, so only outside code sets it. reset is the one method here that
     * clears it to null.
     */
    var id: String? = null
    var commandVoltage: Int = 0  //控制电压

    var commandCurrent: Int = 0  //控制电流

    var commandMosStatus: Int = 0 //MOS管状态

    var outputVoltage: Int = 0  //输出电压

    var outputCurrent: Int = 0  //输出电流

    var outputMosStatus: Int = 0 //MOS管状态


    fun apply(information: GeneratorChargerModuleInformation) {
        commandVoltage = information.commandVoltage
        commandCurrent = information.commandCurrent
        commandMosStatus = information.commandMosStatus
        outputVoltage = information.outputVoltage
        outputCurrent = information.outputCurrent
        outputMosStatus = information.outputMosStatus
    }

    fun reset() {
        commandVoltage = 0
        commandCurrent = 0
        commandMosStatus = 0
        outputVoltage = 0
        outputCurrent = 0
        outputMosStatus = 0
        id = null
    }

}
