/*
 * Common header for packet subclasses, encoded and decoded in the byte order set by
 * ChargerProtocol.ENDIAN_TYPE. decoder and encoder choose the big- or little-endian path, which
 * handles the header fields first and then calls the subclass body hook for the same order.
 */
package com.galronix.lib.charger.protocol

import io.netty.buffer.ByteBuf

abstract class BasePacket : BaseElementPacket {
    var chargerId: Long = 0

    var timestamp: Long = 0

    var messageType: Int = 0

    var messageNumber: Int = 0

    fun decoder(byteBuf: ByteBuf) {
        // An ENDIAN_TYPE other than the two constants matches no branch, so nothing is read.
        when(ChargerProtocol.ENDIAN_TYPE) {
            ChargerProtocol.BIG_ENDIAN -> {
                decoderBigEndian(byteBuf)
            }

            ChargerProtocol.LITTLE_ENDIAN -> {
                decoderLittleEndian(byteBuf)
            }
        }
    }

    /**
     * Layout is 4-byte id, 4-byte timestamp, type byte, number byte: 10 bytes, as headLen reports,
     * with type at offset 8.
     */
    fun decoderBigEndian(byteBuf: ByteBuf) {
        chargerId = byteBuf.readUnsignedInt()
        timestamp = byteBuf.readUnsignedInt()
        messageType = byteBuf.readUnsignedByte().toInt()
        messageNumber = byteBuf.readUnsignedByte().toInt()

        decoderBigEndianBody(byteBuf)
    }

    fun decoderLittleEndian(byteBuf: ByteBuf) {
        chargerId = byteBuf.readUnsignedIntLE()
        timestamp = byteBuf.readUnsignedIntLE()
        messageType = byteBuf.readUnsignedByte().toInt()
        messageNumber = byteBuf.readUnsignedByte().toInt()

        decoderLittleEndianBody(byteBuf)
    }

    fun encoder(byteBuf: ByteBuf) {
        when(ChargerProtocol.ENDIAN_TYPE) {
            ChargerProtocol.BIG_ENDIAN -> {
                encoderBigEndian(byteBuf)
            }

            ChargerProtocol.LITTLE_ENDIAN -> {
                encoderLittleEndian(byteBuf)
            }
        }
    }

    fun encoderBigEndian(byteBuf: ByteBuf) {
        // toInt keeps the low 32 bits, so an id of 4294967295 goes out as 0xFFFFFFFF and decodes
        // back unchanged.
        byteBuf.writeInt(chargerId.toInt())
        byteBuf.writeInt(timestamp.toInt())
        byteBuf.writeByte(messageType)
        byteBuf.writeByte(messageNumber)

        encoderBigEndianBody(byteBuf)
    }

    fun encoderLittleEndian(byteBuf: ByteBuf) {
        byteBuf.writeIntLE(chargerId.toInt())
        byteBuf.writeIntLE(timestamp.toInt())
        byteBuf.writeByte(messageType)
        byteBuf.writeByte(messageNumber)

        encoderLittleEndianBody(byteBuf)
    }

    fun headLen(): Int {
        return 10
    }
}
