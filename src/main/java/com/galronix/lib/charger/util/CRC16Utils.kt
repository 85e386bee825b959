/*
 * Computes a 16-bit CRC over bytes from a ByteBuf or a ByteArray, applying a 16-entry table one
 * nibble at a time, high nibble first. Every overload starts from 0 except the one taking
 * originCrc, which carries a CRC across several arrays. calculateCRC16(List) uses that overload to
 * give the same value as one pass over the concatenated bytes. The ByteBuf overloads read by
 * absolute index and leave the reader index unchanged.
 */
package com.galronix.lib.charger.util

import io.netty.buffer.ByteBuf

object CRC16Utils {

    /** CRC16 */
    fun calculateCRC16(buf: ByteBuf, size: Int): Int {
        // Covers size bytes starting at the current reader index.
        return calculateCRC16(buf, buf.readerIndex(), size)
    }

    /**
     * 计算CRC16校验码
     *
     * @param buf 数据
     * @param readerIndex 起始下标
     * @param size 计算长度
     * @return CRC16值
     */
    fun calculateCRC16(buf: ByteBuf, readerIndex: Int, size: Int): Int {
        val crcTab16 = intArrayOf(
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef
        )

        var crc = 0
        var index = readerIndex;

        var len = size;
        var c: Int
        // size must not be negative; 0 returns the starting value without reading. Worked case:
        // byte 0x01 from crc 0 uses table index 0 for the high nibble and then index 1 for the low
        // nibble, giving 0x1021.
        while (len-- != 0) {
            c = buf.getUnsignedByte(index++).toInt();
            // crc is kept within 16 bits, so high is the top nibble (0..15) and masking it with
            // 0xff leaves it unchanged.
            var high = crc ushr 12;
            // 8位
            high = high and 0xff
            crc = crc shl 4;
            crc = crc and 0xffff;
            // The infix xor and and are evaluated left to right, so this is (high xor (c ushr 4))
            // and 0xf.
            crc = crc xor  crcTab16[high xor (c ushr 4) and 0xf];
            high = crc ushr 12;
            high = high and 0xFF
            crc = crc shl 4;
            crc = crc and 0xffff
            crc = crc xor  crcTab16[high xor c and 0xf];
        }
        return crc
    }

    /**
     * 计算CRC16校验码
     *
     * @param data 字节数组数据
     * @return CRC16值
     */
    fun calculateCRC16(data: List<ByteArray>):Int{
        var crc = 0;
        for (bytes in data){
            crc = calculateCRC16(crc, bytes, 0, bytes.size);
        }
        return crc;
    }

    fun calculateCRC16(buf: ByteArray, readerIndex: Int, size: Int): Int {
        val crcTab16 = intArrayOf(
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef
        )

        var crc = 0
        var index = readerIndex;

        var len = size;
        var c: Int
        while (len-- != 0) {
            c = (buf[index++].toInt()) and 0xff;
            var high = crc ushr 12;
            // 8位
            high = high and 0xff
            crc = crc shl 4;
            crc = crc and 0xffff;
            crc = crc xor  crcTab16[high xor (c ushr 4) and 0xf];
            high = crc ushr 12;
            high = high and 0xFF
            crc = crc shl 4;
            crc = crc and 0xffff
            crc = crc xor  crcTab16[high xor c and 0xf];
        }
        return crc
    }

    /**
     * 从上一个CRC计算CRC
     *
     * @param originCrc 之前计算的CRC
     * @param buf 字节数据
     * @param readerIndex 起始下标
     * @param size 计算长度
     * @return CRC16值
     */
    fun calculateCRC16(originCrc: Int, buf: ByteArray, readerIndex: Int, size: Int): Int {
        val crcTab16 = intArrayOf(
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef
        )

        var crc = originCrc
        var index = readerIndex;

        var len = size;
        var c: Int
        while (len-- != 0) {
            c = (buf[index++].toInt()) and 0xff;
            var high = crc ushr 12;
            // 8位
            high = high and 0xff
            crc = crc shl 4;
            crc = crc and 0xffff;
            crc = crc xor  crcTab16[high xor (c ushr 4) and 0xf];
            high = crc ushr 12;
            high = high and 0xFF
            crc = crc shl 4;
            crc = crc and 0xffff
            crc = crc xor  crcTab16[high xor c and 0xf];
        }
        return crc
    }

}
