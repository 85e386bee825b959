/*
 * Holds the charger's version fields and configuration settings as plain integers, which
 * ChargerConfigurationImpl fills from a byte buffer or writes to one.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class ChargerConfiguration: BasePacket() {
    //INFO:VERSION
    var major = 0
    var minor = 0
    var micro = 0
    var protocolNumber = 0
    //For Config
    var setting = 0
    var numberOfChargeModule = 0
    var maxNumberConnectBatteries = 0
    var chargeMode = 0
    var battery = 0
    var temperature = 0
}
