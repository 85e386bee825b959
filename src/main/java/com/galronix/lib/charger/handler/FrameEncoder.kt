/*
 * Wraps an outgoing payload ByteBuf in the frame format that FrameDecoder reads and forwards the
 * resulting byte array with the caller's listener. generateData writes SYNC1, SYNC2, a two-byte
 * length covering the whole frame, the payload, and a CRC16 over all preceding bytes.
 * ChargerProtocol.ENDIAN_TYPE picks the byte order of the length and the CRC.
 */
package com.galronix.lib.charger.handler

import android.util.Log

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.OutputHandler
import com.galronix.lib.charger.protocol.ChargerProtocol
import com.galronix.lib.charger.util.CRC16Utils

import io.netty.buffer.ByteBuf

import kotlinx.coroutines.CompletableDeferred

/**
 * 向协议包添加crc值
 */
class FrameEncoder : OutputHandler() {
    private val TAG = "FrameEncoder"

    override fun handleMessageWrite(
        context: BLEContext,
        msg: Any,
        listener: CompletableDeferred<Boolean>
    ) {
        require(msg is ByteBuf)
        // generateData consumes and releases msg, so msg must not be used afterwards.
        val data = generateData(msg)
        Log.e(TAG, "write: ${data.map { it.toUByte().toString(16) }.joinToString(" ")}")
        context.fireMessageWrite(data, listener)
    }

    //同步字节1 同步字节2 包长   包序（如果是字节段，只需补0）    包内容   crc校验值
    fun generateData(msg: ByteBuf): ByteArray {
        //同步+包长度+crc
        val frameOverhead = 2 + 2 + 2
        //len包含包头2+包长2+包内容+包尾2
        val byteArray = ByteArray(frameOverhead + msg.readableBytes())
        byteArray[0] = SYNC1.toByte()
        byteArray[1] = SYNC2.toByte()
        // Type 0 writes the high byte first and type 1 the low byte first; any other value leaves
        // both length bytes zero. For example, a 10-byte payload makes a 16-byte frame, written as
        // 00 10 for type 0 or 10 00 for type 1.
        when (ChargerProtocol.ENDIAN_TYPE) {
            0 -> {
                byteArray[2] = ((byteArray.size and 0xff00) shr 8).toByte()
                byteArray[3] = (byteArray.size and 0xff).toByte()
            }
            1 -> {
                byteArray[3] = ((byteArray.size and 0xff00) shr 8).toByte()
                byteArray[2] = (byteArray.size and 0xff).toByte()
            }
        }
        //写入包内容:指令id,数据
        msg.readBytes(byteArray, 4, msg.readableBytes())
        msg.release()

        // crc16的整个数据包是整个数组长度-(3-1)
        val crc16 = CRC16Utils.calculateCRC16(byteArray, 0, byteArray.size - 2)

        // Uses the same byte order as the length, matching how FrameDecoder reads the CRC back.
        when (ChargerProtocol.ENDIAN_TYPE) {
            0 -> {
                byteArray[byteArray.size - 2] = ((crc16 and 0xff00) shr 8).toByte()
                byteArray[byteArray.size - 1] = (crc16 and 0xff).toByte()
            }
            1 -> {
                byteArray[byteArray.size - 1] = ((crc16 and 0xff00) shr 8).toByte()
                byteArray[byteArray.size - 2] = (crc16 and 0xff).toByte()
            }
        }

        return byteArray
    }
}
