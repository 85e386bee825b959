/*
 * Abstract packet asking to program a device, identified by a type id that is held in a Long to
 * fit an unsigned 32-bit value.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

abstract class ProgramDevicePacket : BasePacket() {
    init {
        messageType = MessageType.App2Charger.PROGRAM_DEVICE
    }
    var deviceTypeId: Long = 0

}
