/*
 * Serializes a test packet's fixed scalars, eleven one-byte-counted numeric arrays, a
 * one-byte-counted byte array and a one-byte-counted GBK string to and from a Netty ByteBuf, in
 * either big-endian or little-endian byte order. The four body methods override hooks of
 * TestPacket and all walk the same field order, so each decoder reads back exactly what the
 * matching encoder wrote. bodyLen() reports the byte size of that layout. Decoding fills the
 * packet's fields and their count fields. Encoding reads those same fields, so the counts and
 * arrays must agree before an encoder runs.
 */
package com.galronix.lib.charger.protocol

import io.netty.buffer.ByteBuf

import java.nio.charset.Charset

class TestPacketImpl : TestPacket() {

    /**
     * The fixed scalars take 32 bytes (1+1+2+2+3+3+4+4+4+8), and one more byte is the count prefix
     * of aByteArray, which gives the 33. Each later "+ 1" is a count prefix, and each count is
     * multiplied by its element width. With every array and the string empty the body is 33 + 12 =
     * 45 bytes. Three entries in aInt16Array add 6, for 51.
     */
    override fun bodyLen(): Int =
        aByteArrayLen() + 33 + 1 + aInt8ArrayLen() + 1 + aInt16ArrayLen() * 2 + 1 + aInt24ArrayLen() * 3 + 1 + aInt32ArrayLen() * 4 + 1 + aUint8ArrayLen() + 1 + aUint16ArrayLen() * 2 + 1 + aUint24ArrayLen() * 3 + 1 + aUint32ArrayLen() * 4 + 1 + aLongArrayLen() * 8 + 1 + aFloatArrayLen() * 4 + 1 + aDoubleArrayLen() * 8 + 1 + strLen()

    /**
     * Reads in the exact order encoderBigEndianBody writes, because the layout carries no tags and
     * any change of order shifts every later field. Netty's read methods throw
     * IndexOutOfBoundsException when too few bytes are readable, so a short buffer fails part-way
     * and leaves earlier fields already set.
     */
    override fun decoderBigEndianBody(byteBuf: ByteBuf) {
        aByte = byteBuf.readByte().toInt()
        // aSByte is read as unsigned, 0..255, while aByte above is signed, -128..127. Both go back
        // out as the low 8 bits through writeByte.
        aSByte = byteBuf.readUnsignedByte().toInt()
        aShort = byteBuf.readShort().toInt()
        asShort = byteBuf.readUnsignedShort()
        aMedium = byteBuf.readMedium()
        asMedium = byteBuf.readUnsignedMedium()
        aInt = byteBuf.readInt()
        // readUnsignedInt returns a Long in 0..4294967295, which is why this value is held in a
        // Long field.
        asLong = byteBuf.readUnsignedInt()
        aFloat = byteBuf.readFloat()
        aDouble = byteBuf.readDouble()
        //aByteArray
        byteArrayLen = byteBuf.readUnsignedByte().toInt()
        aByteArray = ByteArray(aByteArrayLen())
        // readBytes fills the whole array, consuming exactly the count just read.
        byteBuf.readBytes(aByteArray!!)
        //aInt8Array
        int8ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt8Array = IntArray(aInt8ArrayLen())
        for (i in 0 until aInt8ArrayLen()) {
            aInt8Array!![i] = byteBuf.readByte().toInt()
        }
        //aInt16Array
        int16ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt16Array = IntArray(aInt16ArrayLen())
        for (i in 0 until aInt16ArrayLen()) {
            aInt16Array!![i] = byteBuf.readShort().toInt()
        }
        //aInt24Array
        int24ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt24Array = IntArray(aInt24ArrayLen())
        for (i in 0 until aInt24ArrayLen()) {
            aInt24Array!![i] = byteBuf.readMedium()
        }

        int32ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt32Array = IntArray(aInt32ArrayLen())
        for (i in 0 until aInt32ArrayLen()) {
            aInt32Array!![i] = byteBuf.readInt()
        }
        //aUint8Array
        uint8ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint8Array = IntArray(aUint8ArrayLen())
        for (i in 0 until aUint8ArrayLen()) {
            aUint8Array!![i] = byteBuf.readUnsignedByte().toInt()
        }
        //aUint16Array
        uint16ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint16Array = IntArray(aUint16ArrayLen())
        for (i in 0 until aUint16ArrayLen()) {
            aUint16Array!![i] = byteBuf.readUnsignedShort()
        }
        //aUint24Array
        uint24ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint24Array = IntArray(aUint24ArrayLen())
        for (i in 0 until aUint24ArrayLen()) {
            aUint24Array!![i] = byteBuf.readUnsignedMedium()
        }
        //aUint32Array
        uint32ArrayLen = byteBuf.readUnsignedByte().toInt()
        // Unsigned 32-bit values need a LongArray, because values above 2147483647 do not fit in
        // an Int.
        aUint32Array = LongArray(aUint32ArrayLen())
        for (i in 0 until aUint32ArrayLen()) {
            aUint32Array!![i] = byteBuf.readUnsignedInt()
        }
        //aLongArray
        longArrayLen = byteBuf.readUnsignedByte().toInt()
        aLongArray = LongArray(aLongArrayLen())
        for (i in 0 until aLongArrayLen()) {
            aLongArray!![i] = byteBuf.readLong()
        }
        //aFloatArray
        floatArrayLen = byteBuf.readUnsignedByte().toInt()
        aFloatArray = FloatArray(aFloatArrayLen())
        for (i in 0 until aFloatArrayLen()) {
            aFloatArray!![i] = byteBuf.readFloat()
        }
        //aDoubleArray
        doubleArrayLen = byteBuf.readUnsignedByte().toInt()
        aDoubleArray = DoubleArray(aDoubleArrayLen())
        for (i in 0 until aDoubleArrayLen()) {
            aDoubleArray!![i] = byteBuf.readDouble()
        }
        //str
        strLen = byteBuf.readUnsignedByte().toInt()
        // strLen counts GBK-encoded bytes, not characters, so a two-byte GBK character uses 2 of
        // the 255 available.
        str = byteBuf.readCharSequence(strLen(), Charset.forName("GBK")).toString()
    }

    /**
     * Same field order as the big-endian decoder. Only multi-byte values switch to the LE readers;
     * single bytes and the one-byte count prefixes read the same in both orders.
     */
    override fun decoderLittleEndianBody(byteBuf: ByteBuf) {
        aByte = byteBuf.readByte().toInt()
        aSByte = byteBuf.readUnsignedByte().toInt()
        aShort = byteBuf.readShortLE().toInt()
        asShort = byteBuf.readUnsignedShortLE()
        aMedium = byteBuf.readMediumLE()
        asMedium = byteBuf.readUnsignedMediumLE()
        aInt = byteBuf.readIntLE()
        asLong = byteBuf.readUnsignedIntLE()
        aFloat = byteBuf.readFloatLE()
        aDouble = byteBuf.readDoubleLE()
        //aByteArray
        byteArrayLen = byteBuf.readUnsignedByte().toInt()
        aByteArray = ByteArray(aByteArrayLen())
        byteBuf.readBytes(aByteArray!!)
        //aInt8Array
        int8ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt8Array = IntArray(aInt8ArrayLen())
        for (i in 0 until aInt8ArrayLen()) {
            aInt8Array!![i] = byteBuf.readByte().toInt()
        }
        //aInt16Array
        int16ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt16Array = IntArray(aInt16ArrayLen())
        for (i in 0 until aInt16ArrayLen()) {
            aInt16Array!![i] = byteBuf.readShortLE().toInt()
        }
        //aInt24Array
        int24ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt24Array = IntArray(aInt24ArrayLen())
        for (i in 0 until aInt24ArrayLen()) {
            aInt24Array!![i] = byteBuf.readMediumLE()
        }

        int32ArrayLen = byteBuf.readUnsignedByte().toInt()
        aInt32Array = IntArray(aInt32ArrayLen())
        for (i in 0 until aInt32ArrayLen()) {
            aInt32Array!![i] = byteBuf.readIntLE()
        }
        //aUint8Array
        uint8ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint8Array = IntArray(aUint8ArrayLen())
        for (i in 0 until aUint8ArrayLen()) {
            aUint8Array!![i] = byteBuf.readUnsignedByte().toInt()
        }
        //aUint16Array
        uint16ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint16Array = IntArray(aUint16ArrayLen())
        for (i in 0 until aUint16ArrayLen()) {
            aUint16Array!![i] = byteBuf.readUnsignedShortLE()
        }
        //aUint24Array
        uint24ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint24Array = IntArray(aUint24ArrayLen())
        for (i in 0 until aUint24ArrayLen()) {
            aUint24Array!![i] = byteBuf.readUnsignedMediumLE()
        }
        //aUint32Array
        uint32ArrayLen = byteBuf.readUnsignedByte().toInt()
        aUint32Array = LongArray(aUint32ArrayLen())
        for (i in 0 until aUint32ArrayLen()) {
            aUint32Array!![i] = byteBuf.readUnsignedIntLE()
        }
        //aLongArray
        longArrayLen = byteBuf.readUnsignedByte().toInt()
        aLongArray = LongArray(aLongArrayLen())
        for (i in 0 until aLongArrayLen()) {
            aLongArray!![i] = byteBuf.readLongLE()
        }
        //aFloatArray
        floatArrayLen = byteBuf.readUnsignedByte().toInt()
        aFloatArray = FloatArray(aFloatArrayLen())
        for (i in 0 until aFloatArrayLen()) {
            aFloatArray!![i] = byteBuf.readFloatLE()
        }
        //aDoubleArray
        doubleArrayLen = byteBuf.readUnsignedByte().toInt()
        aDoubleArray = DoubleArray(aDoubleArrayLen())
        for (i in 0 until aDoubleArrayLen()) {
            aDoubleArray!![i] = byteBuf.readDoubleLE()
        }
        //str
        strLen = byteBuf.readUnsignedByte().toInt()
        str = byteBuf.readCharSequence(strLen(), Charset.forName("GBK")).toString()
    }

    /**
     * Writes the layout that decoderBigEndianBody reads. The count fields are written as stored
     * and are not derived from the arrays here.
     */
    override fun encoderBigEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(aByte)
        byteBuf.writeByte(aSByte)
        byteBuf.writeShort(aShort)
        byteBuf.writeShort(asShort)
        byteBuf.writeMedium(aMedium)
        byteBuf.writeMedium(asMedium)
        byteBuf.writeInt(aInt)
        // toInt keeps the low 32 bits, so 4294967295 becomes -1 and is written as FF FF FF FF,
        // which readUnsignedInt turns back into 4294967295.
        byteBuf.writeInt(asLong.toInt())
        byteBuf.writeFloat(aFloat)
        byteBuf.writeDouble(aDouble)
        byteBuf.writeByte(byteArrayLen)
        // aByteArray is dereferenced even when byteArrayLen is 0, so it must be non-null, at least
        // an empty array. The whole array is written, so its size must equal byteArrayLen or the
        // decoder reads a different number of bytes.
        byteBuf.writeBytes(aByteArray!!)
        byteBuf.writeByte(int8ArrayLen)
        // Each loop runs aInt8ArrayLen() times, so an array may stay null only when its count is
        // 0. Otherwise it needs at least that many elements. The count written just before must
        // match the loop count for the decoder to stay aligned.
        for (i in 0 until aInt8ArrayLen()) {
            byteBuf.writeByte(aInt8Array!![i])
        }
        byteBuf.writeByte(int16ArrayLen)
        for (i in 0 until aInt16ArrayLen()) {
            byteBuf.writeShort(aInt16Array!![i])
        }
        byteBuf.writeByte(int24ArrayLen)
        for (i in 0 until aInt24ArrayLen()) {
            // writeMedium keeps only the low 24 bits, matching the 3-byte width that readMedium
            // sign-extends on the way back.
            byteBuf.writeMedium(aInt24Array!![i])
        }

        byteBuf.writeByte(int32ArrayLen)
        for (i in 0 until aInt32ArrayLen()) {
            byteBuf.writeInt(aInt32Array!![i])
        }
        byteBuf.writeByte(uint8ArrayLen)
        for (i in 0 until aUint8ArrayLen()) {
            byteBuf.writeByte(aUint8Array!![i])
        }
        byteBuf.writeByte(uint16ArrayLen)
        for (i in 0 until aUint16ArrayLen()) {
            byteBuf.writeShort(aUint16Array!![i])
        }
        byteBuf.writeByte(uint24ArrayLen)
        for (i in 0 until aUint24ArrayLen()) {
            byteBuf.writeMedium(aUint24Array!![i])
        }
        byteBuf.writeByte(uint32ArrayLen)
        for (i in 0 until aUint32ArrayLen()) {
            // Same low-32-bit narrowing as for asLong, applied to each unsigned element.
            byteBuf.writeInt(aUint32Array!![i].toInt())
        }
        byteBuf.writeByte(longArrayLen)
        for (i in 0 until aLongArrayLen()) {
            byteBuf.writeLong(aLongArray!![i])
        }
        byteBuf.writeByte(floatArrayLen)
        for (i in 0 until aFloatArrayLen()) {
            byteBuf.writeFloat(aFloatArray!![i])
        }
        byteBuf.writeByte(doubleArrayLen)
        for (i in 0 until aDoubleArrayLen()) {
            byteBuf.writeDouble(aDoubleArray!![i])
        }

        // The decoder reads exactly strLen bytes as GBK, so strLen must equal the GBK byte length
        // of str. Otherwise the string is cut short or swallows trailing bytes.
        byteBuf.writeByte(strLen)
        byteBuf.writeCharSequence(str, Charset.forName("GBK"))
    }

    /**
     * Mirror of encoderBigEndianBody with LE writers for multi-byte values. Bytes, count prefixes
     * and the GBK string are written the same way, so only the scalar and element byte order
     * differs between the two encodings.
     */
    override fun encoderLittleEndianBody(byteBuf: ByteBuf) {
        byteBuf.writeByte(aByte)
        byteBuf.writeByte(aSByte)
        byteBuf.writeShortLE(aShort)
        byteBuf.writeShortLE(asShort)
        byteBuf.writeMediumLE(aMedium)
        byteBuf.writeMediumLE(asMedium)
        byteBuf.writeIntLE(aInt)
        // Same low-32-bit narrowing as the big-endian path, with the bytes written least
        // significant first.
        byteBuf.writeIntLE(asLong.toInt())
        byteBuf.writeFloatLE(aFloat)
        byteBuf.writeDoubleLE(aDouble)
        byteBuf.writeByte(byteArrayLen)
        byteBuf.writeBytes(aByteArray!!)
        byteBuf.writeByte(int8ArrayLen)
        for (i in 0 until aInt8ArrayLen()) {
            byteBuf.writeByte(aInt8Array!![i])
        }
        byteBuf.writeByte(int16ArrayLen)
        for (i in 0 until aInt16ArrayLen()) {
            byteBuf.writeShortLE(aInt16Array!![i])
        }
        byteBuf.writeByte(int24ArrayLen)
        for (i in 0 until aInt24ArrayLen()) {
            byteBuf.writeMediumLE(aInt24Array!![i])
        }

        byteBuf.writeByte(int32ArrayLen)
        for (i in 0 until aInt32ArrayLen()) {
            byteBuf.writeIntLE(aInt32Array!![i])
        }
        byteBuf.writeByte(uint8ArrayLen)
        for (i in 0 until aUint8ArrayLen()) {
            byteBuf.writeByte(aUint8Array!![i])
        }
        byteBuf.writeByte(uint16ArrayLen)
        for (i in 0 until aUint16ArrayLen()) {
            byteBuf.writeShortLE(aUint16Array!![i])
        }
        byteBuf.writeByte(uint24ArrayLen)
        for (i in 0 until aUint24ArrayLen()) {
            byteBuf.writeMediumLE(aUint24Array!![i])
        }
        byteBuf.writeByte(uint32ArrayLen)
        for (i in 0 until aUint32ArrayLen()) {
            // Each LongArray element is narrowed to its low 32 bits before the LE write, and
            // readUnsignedIntLE restores the unsigned value.
            byteBuf.writeIntLE(aUint32Array!![i].toInt())
        }
        byteBuf.writeByte(longArrayLen)
        for (i in 0 until aLongArrayLen()) {
            byteBuf.writeLongLE(aLongArray!![i])
        }
        byteBuf.writeByte(floatArrayLen)
        for (i in 0 until aFloatArrayLen()) {
            byteBuf.writeFloatLE(aFloatArray!![i])
        }
        byteBuf.writeByte(doubleArrayLen)
        for (i in 0 until aDoubleArrayLen()) {
            byteBuf.writeDoubleLE(aDoubleArray!![i])
        }

        byteBuf.writeByte(strLen)
        // Uses the same charset as both decoders. The string has no byte order, so it is identical
        // in both encodings.
        byteBuf.writeCharSequence(str, Charset.forName("GBK"))
    }
}
