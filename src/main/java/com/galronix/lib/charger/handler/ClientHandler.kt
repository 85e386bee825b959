/*
 * Sits at the application end of the BLE handler chain and manages one charger connection. When
 * the channel becomes active it writes a sync packet with every field set to zero, then waits in a
 * coroutine for that packet's acknowledgement. Each decoded BasePacket that arrives is routed to a
 * ChargerDevice, which is chosen by the packet's chargerId. The class is its own coroutine scope
 * on the main dispatcher, so deactivating the channel cancels the pending sync wait. Writes pass
 * straight through, any exception disconnects the channel, and timeout events are only logged.
 */
package com.galronix.lib.charger.handler

import android.util.Log

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.BaseHandler
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.protocol.BasePacket
import com.galronix.lib.charger.protocol.p0.SyncPacket

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 充电器数据处理
 */
class ClientHandler : BaseHandler(), CoroutineScope by CoroutineScope(Dispatchers.Main) {

    /**
     * 当前交互的充电器
     */
    var chargerDevice: ChargerDevice? = null
    val TAG = "ClientHandler"

    /**
     * Activation is propagated along the chain before the sync handshake starts.
     */
    override fun channelActive(context: BLEContext) {
        context.fireChannelActive()

        syncFirst(context)
    }

    override fun channelDeactive(context: BLEContext) {
        context.fireChannelDeactive()

        try {
            // Cancelling the scope's Job stops any ack wait still running from syncFirst.
            cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun handleMessageRead(context: BLEContext, msg: Any) {
        // require throws IllegalArgumentException for anything that is not a BasePacket; it also
        // smart-casts msg, so msg.chargerId can be read below.
        require(msg is BasePacket)

        //判断充电器ID
        if (chargerDevice == null
            || chargerDevice!!.chargerId != msg.chargerId
        ) {
            // A new ChargerDevice is created on the first packet and again whenever the chargerId
            // changes. It is bound to the current channel and registered as the current device,
            // replacing the one held before.
            chargerDevice = ChargerDevice(msg.chargerId, context.bleChannel())
            ChargerDeviceManager.setCurrentDevice(chargerDevice!!)
        }

        Log.e(TAG,"有没有进acceptPacket")
        // chargerDevice is non-null here, because the block above assigns it whenever it was null.
        chargerDevice!!.acceptPacket(msg)
    }

    override fun handleMessageWrite(
        context: BLEContext,
        msg: Any,
        listener: CompletableDeferred<Boolean>
    ) {
        context.fireMessageWrite(msg, listener)
    }

    /**
     * An exception is not passed on; the connection is ended instead.
     */
    override fun catchException(context: BLEContext, e: Throwable) {
        //出现异常的处理
        context.bleChannel().disconnectChannel()
    }

    override fun handleEvent(context: BLEContext, event: Any) {
        // Events of any other type are ignored.
        if (event is TimeoutEvent) {
            when (event.action) {
                TimeoutAction.READ_TIMEOUT -> Log.e(TAG, "read timeout")
                TimeoutAction.WRITE_TIMEOUT -> Log.e(TAG, "write timeout")
                TimeoutAction.TOTAL_TIMEOUT -> Log.e(TAG, "total timeout")
            }
        }
    }

    /**
     * 校准
     */
    private fun syncFirst(context: BLEContext) {
        //构建恢复校准消息包
        val resyncPacket = SyncPacket()
        resyncPacket.timestamp = 0
        //默认设置为0
        resyncPacket.messageNumber = 0
        //充电器ID
        resyncPacket.chargerId = 0
        Log.e(TAG, "sync First")
        // The write listener is a fresh deferred that nothing awaits; whether the sync worked is
        // judged only by the ack below.
        context.fireMessageWrite(resyncPacket, CompletableDeferred())
        //写入等待
        launch {
            try {
                // If ackDeferred returns null, the await is skipped and "sync success" is logged
                // without any ack having arrived.
                val ack = resyncPacket.ackDeferred()
                ack?.await()

                Log.e(TAG, "sync success")
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so the coroutine ends as cancelled when the channel
                // deactivates instead of logging a failure.
                throw e
            } catch (e: TimeoutException) {
                // A timeout is only logged; the sync is not retried.
                Log.e(TAG, "sync timeout")
            } catch (e: Exception) {
                Log.e(TAG, "sync exception", e)
            }
        }
    }
}
