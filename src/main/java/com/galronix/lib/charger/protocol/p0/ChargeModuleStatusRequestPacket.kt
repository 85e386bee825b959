/*
 * Defines a charger module status request with an empty body: bodyLen is 0 and all four codec
 * methods read and write nothing, so only the message type set in init tells it apart.
 */
package com.galronix.lib.charger.protocol.p0

import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.MessageType

import io.netty.buffer.ByteBuf

/**
 * 充电模块状态请求报文(0x47)
 */
class ChargeModuleStatusRequestPacket:BasePacket() {


    init {
        messageType = MessageType.App2Charger.CHARGER_MODULE_STATUS
    }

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
