/*
 * Field holder for the charger status packet, whose values are filled by decoding and written back
 * by encoding in a fixed field order.
 */
package com.galronix.lib.charger.protocol.p0.charge

import com.galronix.lib.charger.protocol.BasePacket

abstract class ChargerStatusMessage : BasePacket() {
    var powerSource: Int = 0
    var chargeMode: Int = 0
    var chargeVoltage: Int = 0
    var chargeCurrent: Int = 0
    var temperature: Int = 0
    var chargerSystemFault: Long = 0
    var chargeModuleStatusByte: Int = 0
    var batteryChargingSummary: Int = 0
}
