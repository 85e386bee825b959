/*
 * Reassembles BLE notifications into frames. Each incoming ByteArray is appended to an
 * accumulating buffer, and complete frames are then cut out and forwarded one at a time. A frame
 * is SYNC1, SYNC2, a two-byte total length (byte order set by ChargerProtocol.ENDIAN_TYPE), the
 * payload, and a CRC16 over everything before the CRC. Stray bytes, lengths below MIN_LEN and CRC
 * failures are skipped by resynchronising on the next header, while an incomplete frame stays
 * buffered until more bytes arrive. Only the payload between the 4-byte header and the CRC is
 * forwarded.
 */
package com.galronix.lib.charger.handler

import android.util.Log

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.InputHandler
import com.galronix.lib.charger.protocol.ChargerProtocol
import com.galronix.lib.charger.util.CRC16Utils

import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufAllocator

/**
 * 用来解码数据包
 */
class FrameDecoder : InputHandler() {
    /**
     * Holds unconsumed bytes from one call to the next, so a frame split across notifications can
     * be completed later.
     */
    var halfByteBuf: ByteBuf? = null
    private val TAG = "FrameDecoder"

    override fun handleMessageRead(context: BLEContext, msg: Any) {
        require(msg is ByteArray)
        Log.e(TAG, "read:${msg.map { it.toUByte().toString(16) }.joinToString(" ")}")
        if (halfByteBuf == null) {
            halfByteBuf = ByteBufAllocator.DEFAULT.buffer(msg.size)
        }
        halfByteBuf!!.let { lastData ->
            if (lastData.writableBytes() >= msg.size) {
                lastData.writeBytes(msg)
            } else {
                // When the buffer lacks room, only its readable bytes are copied; already-consumed
                // bytes are dropped. For example, 10 leftover bytes plus 20 new ones give a
                // 30-byte buffer.
                val tempBuf =
                    ByteBufAllocator.DEFAULT.buffer(lastData.readableBytes() + msg.size)
                tempBuf.writeBytes(lastData)
                tempBuf.writeBytes(msg)
                lastData.release()
                halfByteBuf = tempBuf
            }
        }

        // Drains every complete frame now available, stopping when pickNextPacket returns null.
        while (true) {
            val packetBuf = pickNextPacket(halfByteBuf!!) ?: break
            // Each forwarded buffer is newly allocated by readBytes, so the receiver must release
            // it.
            context.fireMessageRead(packetBuf)
        }
    }

    //校验crc
    private fun checkCRC(packetBuf: ByteBuf, startIndex: Int, endIndex: Int): Boolean {
        //数据长度，不含crc的2个字节
        val dataLen = endIndex - startIndex - 2
        // The CRC covers the frame minus its last 2 bytes. For a 16-byte frame, dataLen is 14:
        // bytes 0 to 13 are checked, and the stored CRC sits at offsets 14 and 15.
        val crc16 = CRC16Utils.calculateCRC16(packetBuf, startIndex, dataLen)

        val packetCrc =
            if (ChargerProtocol.ENDIAN_TYPE != 0) {
                // Any non-zero ENDIAN_TYPE reads the value little-endian; zero reads it
                // big-endian.
                packetBuf.getUnsignedShortLE(startIndex + dataLen)
            } else {
                packetBuf.getUnsignedShort(startIndex + dataLen)
            }

        Log.e(TAG, "crc=${crc16},packetCrc=$packetCrc")
        return crc16 == packetCrc
    }

    //记得释放本地产生的bytebuf
    fun pickNextPacket(byteBuf: ByteBuf): ByteBuf? {
        // Returns a new payload buffer that the caller must release, or null once no complete
        // frame remains. getFirstPacketIndex returns an absolute index, so subtracting readerIndex
        // gives the number of bytes to skip.
        while (byteBuf.readableBytes() > 0) {
            //返回第一个数据包的下标
            val startIndex = getFirstPacketIndex(byteBuf) - byteBuf.readerIndex()
            // The result is negative only when no header was found (-1). The bytes then stay
            // buffered.
            if (startIndex < 0) {
                //数据没有第一个字节，不解析
                break
            }
            //跳过大于index前的字节
            byteBuf.skipBytes(startIndex)
            //数据不足，也不是包头，退出
            if (byteBuf.readableBytes() < MIN_LEN) {
                //不够长，等待下一个包
                return null
            }
            //开头为包头，计算长度,第2、3字节,
            val packetLen =
                if (ChargerProtocol.ENDIAN_TYPE != 0) {
                    // The length at offset 2 counts the whole frame, including the header and the
                    // CRC.
                    byteBuf.getUnsignedShortLE(byteBuf.readerIndex() + 2)
                } else
                    byteBuf.getUnsignedShort(byteBuf.readerIndex() + 2)

            //包长小于最小长度，不合法，跳过数据
            if (packetLen < MIN_LEN) {
                // Skipping the sync pair makes the next search start after this false header.
                byteBuf.skipBytes(2)
                continue
            }
            //长度不足，退出
            if (byteBuf.readableBytes() < packetLen) {
                //不够长，等待下一个包
                return null
            }
            //可以提取数据包
            //判断crc是否有效，无效跳过2个字节
            val checkCrcValid = checkCRC(
                byteBuf,
                byteBuf.readerIndex(),
                byteBuf.readerIndex() + packetLen
            )
            if (checkCrcValid) {
                // Skips the sync and length bytes. For example, with packetLen 16, 10 payload
                // bytes are read and then the 2 CRC bytes are skipped, leaving the reader at the
                // next frame.
                byteBuf.skipBytes(4)

                //packet=packetLen-为了取包，直接减去6个字节（包头2，包长2，包尾2）
                val packet = byteBuf.readBytes(packetLen - 6)
                byteBuf.skipBytes(2)
                return packet
            } else {
                Log.e(TAG, "check crc error")
                // Only the sync pair is dropped, so a real header inside the rejected bytes can
                // still be found.
                byteBuf.skipBytes(2)
            }
        }
        return null
    }

    /**
     * 返回第一个数据包头的位置
     */
    private fun getFirstPacketIndex(byteBuf: ByteBuf): Int {
        val readerIndex = byteBuf.readerIndex()
        val writeIndex = byteBuf.writerIndex()
        // The loop stops one byte early so that index + 1 stays below writeIndex.
        for (index in readerIndex until writeIndex - 1) {
            if (byteBuf.getUnsignedByte(index).toInt() == SYNC1 && byteBuf.getUnsignedByte(index + 1).toInt() == SYNC2) {
                return index
            }
        }
        return -1
    }
}
