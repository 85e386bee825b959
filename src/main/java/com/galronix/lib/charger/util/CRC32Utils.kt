/*
 * Computes a 32-bit CRC in the shift-right form, building each table entry on demand in crc32Value
 * instead of keeping a table. The register starts at 0, or at originCRC for the resuming overload,
 * and is returned with no final inversion. As a result, chained calls over consecutive parts give
 * the same value as one call over all of them.
 */
package com.galronix.lib.charger.util

import io.netty.buffer.ByteBuf

object CRC32Utils {

    /**
     * 计算CRC32校验
     *
     * @param ulCount 计算数据长度
     * @param bytes 计算数据
     * @return crc32的值
     */
    fun calculateBlockCRC32(ulCount: Int, bytes: ByteArray): Int {
        var curCount = ulCount
        var part = 0
        var index = 0
        while (curCount-- != 0) {
            val temp1 = (part ushr 8) and 0xFFFFFF // 取crc的高24位
            val temp2 = part xor (bytes[index++]).toInt() and 0xFF // 异或计算，取得到的表地址

            part = temp1 xor crc32Value(temp2) // 查表与temp1部分进行异或
        }
        return part
    }

    fun calculateBlockCRC32(byteBuf: ByteBuf, offset: Int, ulCount: Int): Int {
        var curCount = ulCount
        var part = 0
        var index = offset
        while (curCount-- != 0) {
            val temp1 = (part ushr 8) and 0xFFFFFF // 取crc的高24位
            val temp2 = part xor (byteBuf.getByte(index++)).toInt() and 0xFF // 异或计算，取得到的表地址
            part = temp1 xor crc32Value(temp2) // 查表与temp1部分进行异或
        }
        return part
    }


    fun calculateBlockCRC32(bytes: ByteArray, offset: Int, len: Int): Int {
        var curCount = len
        var c = 0
        var index = offset
        while (curCount-- != 0) {
            // shr copies the sign bit here, but the 0x00FFFFFF mask clears those bits, so the
            // result matches the ushr versions.
            val temp2 = (c shr 8) and 0x00FFFFFF
            val temp1 = (c xor (bytes[index++]).toInt()) and 0x000000FF
            c = temp2 xor crc32Value(temp1)
        }
        return c
    }

    fun calculateBlockCRC32(originCRC: Int, bytes: ByteArray, offset: Int, len: Int): Int {
        var curCount = len
        var c = originCRC    // 以之前的CRC作为初始值
        var index = offset
        while (curCount-- != 0) {
            val temp1 = (c xor (bytes[index++]).toInt()) and 0x000000FF // 异或计算，取得到的表地址
            // Groups as ((c shr 8) and 0x00FFFFFF) xor crc32Value(temp1).
            c = (c shr 8) and 0x00FFFFFF xor crc32Value(temp1)
        }
        return c
    }

    /**
     * Builds the entry for one byte value in eight steps; each step shifts right and xors the
     * constant when the dropped bit was 1.
     */
    fun crc32Value(i: Int): Int {
        var crcReg = i
        for (j in 8 downTo 1) {
            if ((crcReg and 0x01) == 1) {
                crcReg = (crcReg ushr 1) xor -0x12477ce0
            } else {
                crcReg = crcReg ushr 1
            }
        }
        return crcReg
    }
}
