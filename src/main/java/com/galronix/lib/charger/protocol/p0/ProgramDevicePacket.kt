package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket

abstract class ProgramDevicePacket : BasePacket() {
    init {
        messageType = 0x41
    }
    /**
     * A uint32 on the wire, held as Long so values above Int.MAX_VALUE stay positive.
     */
    var deviceTypeId: Long = 0

}
