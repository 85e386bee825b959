package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import io.netty.buffer.ByteBuf

/**
 * Sync message (type 0x45) with an empty body; the header alone carries it.
 */
class SyncPacket : BasePacket() {
    init {
        messageType = 0x45
    }
    override fun bodyLen(): Int {
        return 0
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {}

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {}

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {}

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {}

}
