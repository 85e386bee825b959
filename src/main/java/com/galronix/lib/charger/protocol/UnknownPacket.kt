/*
 * Holds a packet body as opaque bytes: both decoders copy every remaining readable byte into
 * datas, both encoders write datas back unchanged, and bodyLen reports its size, so byte order
 * never matters here.
 */
package com.galronix.lib.charger.protocol

import io.netty.buffer.ByteBuf

class UnknownPacket:BasePacket() {
    override fun bodyLen(): Int {
        return if(datas != null) datas!!.size else 0
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        // An empty buffer leaves datas as it was, which is null on a fresh instance, so bodyLen
        // stays 0.
        if(byteBuf.readableBytes() > 0) {
            datas = ByteArray(byteBuf.readableBytes())
            byteBuf.readBytes(datas!!)
        }
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        if(byteBuf.readableBytes() > 0) {
            datas = ByteArray(byteBuf.readableBytes())
            byteBuf.readBytes(datas!!)
        }
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        if(datas != null) {
            byteBuf.writeBytes(datas!!)
        }
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        if(datas != null) {
            byteBuf.writeBytes(datas!!)
        }
    }

    var datas: ByteArray? = null
}
