/*
 * Acknowledgement packet whose body is one unsigned error byte, read and written identically for
 * both byte orders. ackFromPacket copies a packet's header into a new ack.
 */
package com.galronix.lib.charger.protocol

import io.netty.buffer.ByteBuf

class AckPacket : BasePacket() {

    var errorCode = 0

    override fun bodyLen(): Int {
        return 1
    }

    public override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        errorCode = byteBuf.readUnsignedByte().toInt()
    }

    public override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        errorCode = byteBuf.readUnsignedByte().toInt()
    }

    public override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(errorCode)
    }

    public override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(errorCode)
    }

    companion object {

        fun ackFromPacket(packet: BasePacket): AckPacket {
            val ack = AckPacket()
            ack.chargerId = packet.chargerId
            ack.messageNumber = packet.messageNumber
            ack.timestamp = packet.timestamp
            // Ack type is the source type plus one, so a type 69 SYNC packet yields type 70.
            ack.messageType = packet.messageType + 1

            return ack
        }
    }
}
