/*
 * Sync message with an empty body; its message type alone identifies it, so every encode and
 * decode hook below is a no-op.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType
import io.netty.buffer.ByteBuf

class SyncPacket : BasePacket() {
    init {
        messageType = MessageType.App2Charger.SYNC
    }
    /**
     * A zero body length must match the no-op codec hooks, since nothing is read or written.
     */
    override fun bodyLen(): Int {
        return 0
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {}

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {}

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {}

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {}

}
