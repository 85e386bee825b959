/*
 * Encodes and decodes a chunk-data slice as three unsigned 16-bit header fields followed by the
 * raw payload bytes.
 */
package com.galronix.lib.charger.protocol.p0

import io.netty.buffer.ByteBuf

class FirmwarePacketChunkDataImpl: FirmwarePacketChunkData() {
    override fun bodyLen(): Int {
        // Six header bytes plus the payload; for example, a 128-byte payload gives 134.
        return 6 + payloadLen()
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        chunkIndex = byteBuf.readUnsignedShort()
        payloadIndex = byteBuf.readUnsignedShort()
        // The size field must be read before the payload, because it decides how many bytes
        // follow; assigning payload below then sets payloadSize to the same value again.
        payloadSize = byteBuf.readUnsignedShort()
        payload = ByteArray(payloadLen())
        // readBytes fills the whole array, and Netty throws IndexOutOfBoundsException if the
        // buffer holds fewer bytes.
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
        // payloadSize comes from the payload setter, so it matches the bytes written next, as long
        // as the value stays within 16 bits.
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
