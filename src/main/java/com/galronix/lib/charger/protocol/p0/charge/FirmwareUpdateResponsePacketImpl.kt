/*
 * Encodes and decodes the firmware update reply body in either byte order. Both directions use the
 * same field order: three version bytes, a 2-byte chunk index, a response byte, a missing-chunk
 * count byte, then that many 2-byte chunk indexes. The decoders read the count before sizing the
 * index array, so the array always matches the count just read.
 */
package com.galronix.lib.charger.protocol.p0.charge

import io.netty.buffer.ByteBuf

class FirmwareUpdateResponsePacketImpl : FirmwareUpdateResponsePacket() {

    override fun bodyLen(): Int {
        // The 7 fixed bytes are 3 version bytes, 2 index bytes, 1 response byte and 1 count byte;
        // with 3 missing chunks the body is 7 + 3*2 = 13.
        return 7+listOfChunkPayloadIndexLen()*2
    }

    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor  = byteBuf.readUnsignedByte().toInt()
        internal = byteBuf.readUnsignedByte().toInt()
        chunkIndex = byteBuf.readUnsignedShort()
        response = byteBuf.readUnsignedByte().toInt()
        // The count is a single unsigned byte, so it ranges from 0 to 255.
        numberOfMissingChunkPayload = byteBuf.readUnsignedByte().toInt()
        // A zero count yields an empty array, and the loop below then reads nothing.
        listOfChunkPayloadIndex = IntArray(listOfChunkPayloadIndexLen())
        for (i in 0 until listOfChunkPayloadIndexLen()) {
            listOfChunkPayloadIndex!![i] = byteBuf.readUnsignedShort()
        }
    }

    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        major = byteBuf.readUnsignedByte().toInt()
        minor  = byteBuf.readUnsignedByte().toInt()
        internal = byteBuf.readUnsignedByte().toInt()
        chunkIndex = byteBuf.readUnsignedShortLE()
        response = byteBuf.readUnsignedByte().toInt()
        numberOfMissingChunkPayload = byteBuf.readUnsignedByte().toInt()
        listOfChunkPayloadIndex = IntArray(listOfChunkPayloadIndexLen())
        for (i in 0 until listOfChunkPayloadIndexLen()) {
            listOfChunkPayloadIndex!![i] = byteBuf.readUnsignedShortLE()
        }
    }

    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(internal)
        byteBuf.writeShort(chunkIndex)
        byteBuf.writeByte(response)
        byteBuf.writeByte(numberOfMissingChunkPayload)
        // The loop follows numberOfMissingChunkPayload rather than the array's size, so the array
        // must already hold at least that many entries.
        for (i in 0 until listOfChunkPayloadIndexLen()) {
            byteBuf.writeShort(listOfChunkPayloadIndex!![i])
        }
    }

    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(major)
        byteBuf.writeByte(minor)
        byteBuf.writeByte(internal)
        byteBuf.writeShortLE(chunkIndex)
        byteBuf.writeByte(response)
        byteBuf.writeByte(numberOfMissingChunkPayload)
        for (i in 0 until listOfChunkPayloadIndexLen()) {
            byteBuf.writeShortLE(listOfChunkPayloadIndex!![i])
        }
    }

}
