/*
 * Logs each outgoing BasePacket, has it write itself into a new Netty byte buffer, and passes that
 * buffer with the same write listener to the next handler.
 */
package com.galronix.lib.charger.handler

import android.util.Log

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.OutputHandler
import com.galronix.lib.charger.SpecialLog
import com.galronix.lib.charger.protocol.BasePacket

import io.netty.buffer.ByteBufAllocator

import kotlinx.coroutines.CompletableDeferred

class MessageEncoder() : OutputHandler() {

    val TAG: String = "MessageEncoder"

    override fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>) {
        // A message that is not a BasePacket makes require throw IllegalArgumentException, so only
        // packets may reach this handler.
        require(msg is BasePacket)
        Log.e(TAG, "write: ${SpecialLog.packetStr(msg)}")
        val buf = ByteBufAllocator.DEFAULT.buffer()
        msg.encoder(buf)
        context.fireMessageWrite(buf, listener)
    }

}
