/*
 * Holds one charger module's commanded and output voltage and current, plus its fault and
 * protection-mode values.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BaseElementPacket

abstract class ChargerModuleInformation: BaseElementPacket {
    var commandVoltage = 0
    var commandCurrent = 0
    var outputVoltage = 0
    var outputCurrent = 0
    var fault = 0
    var protectionMode = 0
}
