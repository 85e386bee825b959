package com.galronix.lib.charger.handler

import android.util.Log

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.InputHandler
import com.galronix.lib.charger.SpecialLog
import com.galronix.lib.charger.protocol.ChargerProtocol
import com.galronix.lib.charger.protocol.parse.PacketMatches

import io.netty.buffer.ByteBuf

/**
 * 数据包解析
 * 将byte数组转为对应的 BasePacket
 */
class MessageDecoder : InputHandler() {
    val TAG = "MessageDecoder"
    override fun handleMessageRead(context: BLEContext, msg: Any) {
        require(msg is ByteBuf)
        val packet = PacketMatches.parsePacket(msg,ChargerProtocol.protocolNumber)
        // Releases the frame taken from FrameDecoder, so the parsed packet must not keep a
        // reference to msg.
        msg.release()

        Log.e(TAG, "read: ${SpecialLog.packetStr(packet)}")
        context.fireMessageRead(packet)
    }
}
