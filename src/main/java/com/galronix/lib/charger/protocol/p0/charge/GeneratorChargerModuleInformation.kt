/*
 * Holds one charger module's interface index and its commanded and measured voltage, current and
 * MOS state.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BaseElementPacket

abstract class GeneratorChargerModuleInformation : BaseElementPacket {
    var interfaceIndex = 0
    var commandVoltage = 0         // 指令电压
    var commandCurrent = 0         // 指令电流
    var commandMosStatus = 0       // 指令Mos状态
    var outputVoltage = 0          // 当前输出电压
    var outputCurrent = 0          // 当前输出电流
    var outputMosStatus = 0        // 当前输出Mos状态
}
