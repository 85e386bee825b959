/*
 * Request packet for generator status with an empty body; only its message type, set in init,
 * tells the charger what is being asked.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType
import io.netty.buffer.ByteBuf

class GeneratorStatusRequestPacket : BasePacket() {
    init {
        messageType = MessageType.App2Charger.GENERATOR_STATUS
    }

    /**
     * A zero length means all four codec hooks below have nothing to read or write.
     */
    override fun bodyLen(): Int {
        return 0
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
    }

}
