/*
 * Frames a payload behind three unsigned 16-bit header fields: chunk index, payload index and
 * payload size. Decoding reads the size first and then exactly that many bytes, and encoding
 * writes the payload after the headers.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class BatteryFirmwarePacketChunkDataImpl:BatteryFirmwarePacketChunkData() {
    override fun bodyLen(): Int {
        // Six header bytes plus the payload, so 128 payload bytes give 134.
        return payloadLen() + 6
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShort()
        payloadIndex = byteBuf.readUnsignedShort()
        payloadSize = byteBuf.readUnsignedShort()
        // Assigning payload runs the setter, which sets payloadSize again from the new array
        // length and so matches the value just read.
        payload = ByteArray(payloadLen())
        byteBuf.readBytes(payload!!)
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShortLE()
        payloadIndex = byteBuf.readUnsignedShortLE()
        payloadSize = byteBuf.readUnsignedShortLE()

        payload = ByteArray(payloadLen())
        byteBuf.readBytes(payload!!)
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShort(chunkIndex)
        byteBuf.writeShort(payloadIndex)
        byteBuf.writeShort(payloadSize)
        // payload must be set before encoding, because the !! throws on null.
        byteBuf.writeBytes(payload!!)
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeShortLE(chunkIndex)
        byteBuf.writeShortLE(payloadIndex)
        byteBuf.writeShortLE(payloadSize)
        byteBuf.writeBytes(payload!!)
    }
}
