/*
 * Body contract for packets: a length plus separate big- and little-endian decode and encode
 * steps.
 */
package com.galronix.lib.charger.protocol

import io.netty.buffer.ByteBuf

interface BaseElementPacket {
    fun bodyLen(): Int

    fun decoderBigEndianBody(byteBuf: ByteBuf)

    fun decoderLittleEndianBody(byteBuf: ByteBuf)

    fun encoderBigEndianBody(byteBuf: ByteBuf)

    fun encoderLittleEndianBody(byteBuf: ByteBuf)
}
