/*
 * Converts bytes to and from two-digit hexadecimal text. The single-byte and ByteBuf forms give
 * lowercase, the ByteArray form gives uppercase, and both multi-byte forms separate bytes with
 * single spaces.
 */
package com.galronix.lib.charger.util

import io.netty.buffer.ByteBuf

object HexUtil {
    /**
     * 将字节转换成16进制字符串
     */
    fun toHexString(b: Byte): String {
        var hexString = Integer.toHexString(b.toInt() and 0xFF)
        if (hexString.length < 2) hexString = "0$hexString"
        return hexString
    }

    /**
     * 将字节数组转换成16进制字符串，并用空格分隔
     */
    fun toHexString(bytes: ByteArray): String {
        val buffer = StringBuffer()
        for (i in bytes.indices) {
            var hexString = Integer.toHexString(bytes[i].toInt() and 0xFF)
            if (hexString.length == 1) hexString = "0$hexString"
            hexString = hexString.uppercase()
            buffer.append(hexString)
            if (i != bytes.size - 1) {
                buffer.append(" ")
            }
        }
        return buffer.toString()
    }

    /**
     * 将ByteBuf转换成16进制字符串，并用空格分隔
     */
    fun toHexString(bytes: ByteBuf): String {
        val list = mutableListOf<String>()
        for (i in 0..bytes.readableBytes() - 1) {
            // Reads by absolute index, so the buffer's reader index does not move.
            var hexString = Integer.toHexString(bytes.getByte(bytes.readerIndex() + i).toInt() and 0xFF)
            if (hexString.length == 1) hexString = "0$hexString"
            list.add(hexString)
        }
        return list.joinToString(" ")
    }

    /**
     * Each whitespace-separated token is parsed as one base-16 number and cut to its low byte. "0A
     * ff" gives 0x0A and 0xFF, but "0aff" is a single token, 0xAFF, which becomes 0xFF. A non-hex
     * token throws NumberFormatException, and an empty string gives an empty array.
     */
    fun hexToByteArray(hexString: String): ByteArray = hexString.split("\\s+".toRegex())
        .filter { it.isNotEmpty() }
        .map { it.trim().lowercase() }
        .map { it.toInt(16).toByte() }
        .toByteArray()


}
