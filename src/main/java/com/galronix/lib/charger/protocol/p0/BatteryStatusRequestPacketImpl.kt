/*
 * Carries the channel as a single unsigned byte, so both byte orders produce the same body and
 * bodyLen is 1.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class BatteryStatusRequestPacketImpl:BatteryStatusRequestPacket() {
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        batteryChargedChannel = byteBuf.readUnsignedByte().toInt()
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        batteryChargedChannel = byteBuf.readUnsignedByte().toInt()
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        // writeByte keeps the low 8 bits, so channel 256 would be sent as 0.
        byteBuf.writeByte(batteryChargedChannel)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(batteryChargedChannel)
    }

    override fun bodyLen(): Int {
        return 1
    }
}
