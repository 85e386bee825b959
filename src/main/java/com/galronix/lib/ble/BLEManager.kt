/*
 * Turns the callback-based FastBle scanner into coroutine types: one scanBLE streams every device
 * found as a Flow, and the other resolves a deferred with the first device whose name matches.
 * Both use the shared BleManager singleton, so each call cancels any scan already running,
 * including one started by the other function. Each also cancels the scan again once its consumer
 * is done, whether the flow completes or the deferred does.
 */
package com.galronix.lib.ble

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion

object BLEManager {

    //扫描BLE
    fun scanBLE(): Flow<BleDevice> {
        // Unlimited capacity means offer never fails because the buffer is full; it can only fail
        // because the channel is closed.
        val channel = Channel<BleDevice>(capacity = Channel.UNLIMITED)
        try {
            BleManager.getInstance().cancelScan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                // A scan that fails to start never finishes: closing here ends the flow
                if (!success) channel.close()
            }

            override fun onScanning(result: BleDevice?) {
                // Offering to a closed channel throws, so devices reported after the scan start
                // fails or the scan finishes are dropped.
                if (result == null || channel.isClosedForSend) {
                    return
                }
                channel.offer(result)
            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                channel.close()
            }
        })
        // The flow from consumeAsFlow can be collected only once, and it is closed when scanning
        // finishes.
        val flow = channel.consumeAsFlow()
        // This runs on normal end, on error and on collector cancellation, so an abandoned
        // collection still stops the radio scan.
        return flow.onCompletion {
            try {
                BleManager.getInstance().cancelScan()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //扫描匹配名称的BLE
    fun scanBLE(bleName: String): CompletableDeferred<BleDevice> {
        val defer = CompletableDeferred<BleDevice>()
        try {
            BleManager.getInstance().cancelScan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This fires on a match, on failure, or when the caller cancels the deferred, and in each
        // case it stops the scan.
        defer.invokeOnCompletion {
            try {
                BleManager.getInstance().cancelScan()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                // A scan that fails to start never finishes, so nothing is found
                if (!success) defer.completeExceptionally(BleNotFoundException())
            }

            override fun onScanning(result: BleDevice?) {
                if (result == null) {
                    return
                }
                // The match is exact and case-sensitive, and a device with a null name never
                // matches.
                if (result.name == bleName) {
                    defer.complete(result)
                }
            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                // After a match has completed the deferred, this call is a no-op because a
                // deferred completes only once.
                defer.completeExceptionally(BleNotFoundException())
            }
        })
        return defer
    }
}
