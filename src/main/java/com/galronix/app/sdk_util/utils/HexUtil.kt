/*
 * Converts between bytes and two-digit hex text. A single byte, a byte array or the readable
 * region of a Netty ByteBuf becomes zero-padded hex pairs, with only the array form uppercased and
 * space-separated. Whitespace-separated hex text is parsed back into a byte array.
 */
package com.galronix.app.sdk_util.utils

import io.netty.buffer.ByteBuf
import java.util.Locale

object HexUtil {
    fun toHexString(b: Byte): String {
        // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff" rather than
        // "ffffffff", and padding then makes 0x0A "0a".
        val hex = Integer.toHexString(b.toInt() and 0xFF)
        if (hex.length < 2) {
            return "0$hex"
        }
        return hex
    }

    /**
     * 将字节数组转换为HexString形式
     * @param bytes 字节数组
     * @return HexString形式字符串
     */
    fun toHexString(bytes: ByteArray): String {
        val sb = StringBuffer()
        for (i in bytes.indices) {
            val hex = Integer.toHexString(bytes[i].toInt() and 0xFF)
            val newHex = if (hex.length == 1) {
                "0" + hex
            } else {
                hex
            }
            // Only this form uppercases, so the bytes 0x0A and -1 give "0A FF", while the ByteBuf
            // form gives "0a ff".
            sb.append(newHex.uppercase(Locale.getDefault()))
            if (i != bytes.size - 1) {
                sb.append(" ")
            }
        }
        return sb.toString()
    }

    /**
     * 将ByteBuf的可读字节转换为HexString形式
     */
    fun toHexString(bytes: ByteBuf): String {
        val hex = ArrayList<String>()
        for (i in 0 until bytes.readableBytes()) {
            // The absolute getByte offset from readerIndex reads without moving the reader index,
            // so the caller can still consume the same bytes.
            val singleHex = Integer.toHexString(bytes.getByte(bytes.readerIndex() + i).toInt() and 0xFF)
            val newSingleHex = if (singleHex.length == 1) {
                "0" + singleHex
            } else {
                singleHex
            }
            hex.add(newSingleHex)
        }
        return hex.joinToString(separator = " ")
    }

    /**
     * 将以空白分隔的HexString转换为字节数组
     */
    fun hexToByteArray(hexString: String): ByteArray {
        // Leading or trailing whitespace, or an empty input, produces an empty token on which
        // toInt(16) throws NumberFormatException. Values above 7f wrap when converted, so "ff"
        // becomes -1.
        return hexString.split("\\s+".toRegex())
            .map { it.trim().lowercase(Locale.getDefault()).toInt(16).toByte() }
            .toByteArray()
    }

}
