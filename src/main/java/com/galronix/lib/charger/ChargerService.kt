/*
 * Owns the single current BLE connection to a charger and broadcasts whether it is connected.
 * connectBLE cancels any earlier connect job and waits for the previous channel to disconnect. It
 * then builds a BLEDeviceChannel whose pipeline gets frame, message, timeout, ack and client
 * handlers in that order, and waits up to 10 seconds to connect. The returned deferred reports
 * that outcome, while bleConnectChannel carries true on success and false once the channel closes
 * or fails.
 */
package com.galronix.lib.charger

import android.util.Log

import com.clj.fastble.data.BleDevice
import com.galronix.lib.ble.protocol.BLEDeviceChannel
import com.galronix.lib.charger.handler.AckHandler
import com.galronix.lib.charger.handler.ClientHandler
import com.galronix.lib.charger.handler.FrameDecoder
import com.galronix.lib.charger.handler.FrameEncoder
import com.galronix.lib.charger.handler.MessageDecoder
import com.galronix.lib.charger.handler.MessageEncoder
import com.galronix.lib.charger.handler.TimeoutHandler

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object ChargerService {
    val TAG = "ChargerService"

    var connectBLEJob: Job? = null
    var bleDeviceChannel: BLEDeviceChannel? = null
    /**
     * Conflated, so each new subscriber first receives the latest state, which starts as false.
     */
    private val bleConnectChannel = ConflatedBroadcastChannel<Boolean>(false)


    fun connectBLE(bleDevice: BleDevice): CompletableDeferred<Boolean> {
        Log.e(TAG, "connectBLE")
        val result = CompletableDeferred<Boolean>()
        // Cancelling the earlier job makes its pending await throw CancellationException, which
        // its catch block handles by offering false and rethrowing.
        connectBLEJob?.cancel()
        connectBLEJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                Log.e(
                    TAG,
                    "connectBLE  bleDeviceChannel is null?${this@ChargerService.bleDeviceChannel == null} hashCode:${bleConnectChannel.hashCode()} "
                )
                this@ChargerService.bleDeviceChannel?.disconnectChannel()?.await()

                val bleDeviceChannel = BLEDeviceChannel(bleDevice)
                this@ChargerService.bleDeviceChannel = bleDeviceChannel
                val pipeline = bleDeviceChannel.mPipeline

                pipeline.addLastHandler(FrameEncoder())
                pipeline.addLastHandler(FrameDecoder())
                pipeline.addLastHandler(MessageEncoder())
                pipeline.addLastHandler(MessageDecoder())
                pipeline.addLastHandler(TimeoutHandler(15000L))
                pipeline.addLastHandler(AckHandler())
                pipeline.addLastHandler(ClientHandler())


                // Null on timeout, so connectSuccess == true treats both a timeout and a false
                // result as failure.
                val connectSuccess: Boolean? =
                    withTimeoutOrNull(10000L) { bleDeviceChannel.connectChannel().await() }

                Log.e(TAG, "connectBLE connectSuccess:${connectSuccess}")
                result.complete(connectSuccess == true)
                bleConnectChannel.offer(connectSuccess == true)
                if (connectSuccess == true) {
                    Log.e(TAG, "wait close future")
                    // Suspends for the whole life of a successful connection; the following lines
                    // run once the channel closes.
                    bleDeviceChannel.closeFuture().await()
                }
                Log.e(TAG, "on close")
                this@ChargerService.bleDeviceChannel = null
                bleConnectChannel.offer(false)
            } catch (e: Exception) {
                Log.e(TAG, "connectBLE error:", e)
                result.completeExceptionally(e)
                bleConnectChannel.offer(false)
                throw e
            }
        }
        return result
    }

    fun disconnectBLE() {
        bleDeviceChannel?.disconnectChannel()
    }

    /**
     * With no current channel it returns an already completed deferred, so callers waiting for
     * close resume at once.
     */
    fun closeFuture(): CompletableDeferred<Boolean> = bleDeviceChannel?.closeFuture() ?: CompletableDeferred(true)

    @ExperimentalCoroutinesApi
    fun whenBLEConnectChanged(): Flow<Boolean> {
        return bleConnectChannel.openSubscription().consumeAsFlow()
    }
}
