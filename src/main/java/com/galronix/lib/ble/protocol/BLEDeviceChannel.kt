/*
 * Connects to one BLE device through FastBle, then prepares the link by setting the MTU and
 * enabling notifications before handing it to a BLEPipeline. Incoming notification bytes go to the
 * pipeline's handleRead, and outgoing data goes through write() to handleWrite. The connect
 * callbacks update a private state field, which gates disconnectChannel and the
 * isConnecting/isConnected checks. connectChannel must come first, and its future completes true
 * only after both setup steps succeed within their timeouts.
 */
package com.galronix.lib.ble.protocol

import android.bluetooth.BluetoothGatt
import android.util.Log

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanAndConnectCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.galronix.app.agriculture.ble.BLEConfig

import kotlin.coroutines.resume

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Bridges FastBle connection callbacks to a BLEPipeline for one device. Launched work runs on the
 * main thread. Both futures complete only once and the scope is cancelled after disconnect, so
 * each instance serves a single connection.
 */
class BLEDeviceChannel(val bleDevice: BleDevice) : BleScanAndConnectCallback(), BaseBLEChannel,
    CoroutineScope by CoroutineScope(Dispatchers.Main) {
    override fun pipeline() = mPipeline
    override fun bleDevice(): BleDevice = bleDevice

    /**
     * The state moves from idle to connecting in onStartConnect, then to success or fail, and
     * finally to disconnect in onDisConnected.
     */
    val STATE_IDLE = 0
    val STATE_CONNECTING = 1
    val STATE_CONNECT_SUCCESS = 2
    val STATE_CONNECT_FAIL = 3
    val STATE_DISCONNECT = 4
    private var state = STATE_IDLE
    val TAG = "BLEDeviceChannel"

    val mPipeline = BLEPipeline(this, this)
    internal val connectFuture = CompletableDeferred<Boolean>()
    private val disconnectFuture = CompletableDeferred<Boolean>()

    /**
     * Every call returns the same connectFuture, so a second call starts another connect attempt
     * but cannot change a result that has already completed.
     */
    override fun connectChannel(): CompletableDeferred<Boolean> {
        Log.e(TAG, "connectChannel state:$state hashCode:${hashCode()}")
        // The connection is always started from the main thread
        if (Thread.currentThread().name != "main") launch(Dispatchers.Main) {
            BleManager.getInstance().enableBluetooth()
            BleManager.getInstance().connect(bleDevice, this@BLEDeviceChannel)
        }
        else {
            BleManager.getInstance().enableBluetooth()
            BleManager.getInstance().connect(bleDevice, this@BLEDeviceChannel)
        }
        return connectFuture
    }

    override fun disconnectChannel(): CompletableDeferred<Boolean> {
        Log.e(TAG, "disconnectChannel state:$state hashCode:${hashCode()}")
        // A disconnect is requested only while connecting or connected. In any other state the
        // caller gets a fresh future that is already true, not disconnectFuture.
        return if (state == STATE_CONNECTING || state == STATE_CONNECT_SUCCESS) {
            BleManager.getInstance().disconnectAllDevice()
            disconnectFuture
        } else CompletableDeferred(true)
    }

    fun isConnecting(): Boolean {
        return state == STATE_CONNECTING
    }

    fun isConnected(): Boolean {
        return state == STATE_CONNECT_SUCCESS
    }

    override fun write(data: Any): CompletableDeferred<Boolean> {
        // The pipeline becomes active only in onConnectSuccess after setup, so a write before that
        // point, or after onDisConnected, throws NotImplementedError.
        if (mPipeline.active) return mPipeline.handleWrite(data)
        else throw NotImplementedError()
    }

    /**
     * This future completes true about one second after onDisConnected runs.
     */
    override fun closeFuture(): CompletableDeferred<Boolean> {
        return disconnectFuture
    }

    /**
     * The scan callbacks are left empty; only the connect and disconnect callbacks drive the
     * channel.
     */
    override fun onScanFinished(scanResult: BleDevice?) {
    }

    override fun onScanStarted(success: Boolean) {
    }

    override fun onScanning(result: BleDevice?) {
    }

    override fun onStartConnect() {
        state = STATE_CONNECTING
    }

    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
        Log.e(TAG, "onConnectFail exception:${exception?.description}")
        state = STATE_CONNECT_FAIL
        // Any later complete(false) from onDisConnected has no further effect on this future.
        connectFuture.complete(false)
    }

    override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt?, status: Int) {
        state = STATE_CONNECT_SUCCESS
        Log.e(TAG, "onConnectSuccess status:$status hashCode:${hashCode()}")
        // Setup runs as a fixed sequence: wait 600 ms, set the MTU, then enable notify. Each step
        // may take up to 10 s, and a timeout yields null. For example, if the MTU succeeds but
        // notify times out, notify is null and the channel disconnects, and connectFuture becomes
        // false through onDisConnected.
        launch {
            delay(600)
            val setMtu = withTimeoutOrNull(10 * 1000L) { setBluetoothMTU(bleDevice, BLEConfig.MTU) }
            Log.e(TAG, "set mtu:$setMtu")

            val notify = withTimeoutOrNull(10 * 1000L) { notifyBle() }
            Log.e(TAG, "notifyBLE:$notify")

            // The state is still STATE_CONNECT_SUCCESS here, so disconnectChannel really issues
            // the disconnect.
            if (setMtu != true || notify != true) disconnectChannel()
            else {
                delay(500)
                // The pipeline is activated before connectFuture completes, so a caller awaiting
                // it can write at once.
                mPipeline.handleChannelActive()
                connectFuture.complete(true)
                Log.e(TAG, "connectFuture complet true")

            }
        }


    }

    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int) {
        Log.e(TAG, "onDisConnected isActiveDisConnected:$isActiveDisConnected status:$status hashCode:${hashCode()}")
        state = STATE_DISCONNECT
        // Deactivating the pipeline first makes any write from this point on throw.
        mPipeline.handleChannelDeactive()

        // Failures in stopping notify are only printed, so the gatt cleanup below still runs.
        try {
            BleManager.getInstance().stopNotify(bleDevice, BLEConfig.UUID_SERVICE, BLEConfig.UUID_NOTIFY)
            BleManager.getInstance().removeNotifyCallback(bleDevice, BLEConfig.UUID_NOTIFY)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The gatt held by BleManager is closed, and then the one passed to the callback; the two
        // may be the same object.
        releaseGatt(device)
        gatt?.close()
        // The job runs in GlobalScope because its last step cancels this channel's own scope.
        // completing connectFuture with false has no effect if it already completed with true.
        GlobalScope.launch {
            delay(1000)
            disconnectFuture.complete(true)
            connectFuture.complete(false)
            this@BLEDeviceChannel.cancel()
        }
        Log.e(TAG, "connectFuture complet false disconnectFuture complete true")
    }

    /**
     * The isActive guard ignores a callback that arrives after the timeout has cancelled the wait,
     * or a second callback. Any MTU change reports true, whatever value the device settles on.
     */
    internal suspend fun setBluetoothMTU(bleDevice: BleDevice, mtu: Int) =
        suspendCancellableCoroutine<Boolean> { continuation ->
            BleManager.getInstance().setMtu(bleDevice, mtu, object : BleMtuChangedCallback() {
                override fun onSetMTUFailure(exception: BleException) {
                    if (continuation.isActive) continuation.resume(false)
                }

                override fun onMtuChanged(mtu: Int) {
                    if (continuation.isActive) continuation.resume(true)
                }
            })
        }

    internal suspend fun notifyBle(): Boolean {
        try {
            // Any callback already registered for UUID_NOTIFY is removed before a new one is
            // added; errors here are printed and ignored.
            BleManager.getInstance().removeNotifyCallback(bleDevice, BLEConfig.UUID_NOTIFY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return suspendCancellableCoroutine { continuation ->
            BleManager.getInstance().notify(bleDevice, BLEConfig.UUID_SERVICE, BLEConfig.UUID_NOTIFY,
                object : BleNotifyCallback() {
                    // This callback stays registered after the continuation resumes, so each
                    // non-null payload reaches handleRead for the life of the connection, and null
                    // payloads are dropped.
                    override fun onCharacteristicChanged(data: ByteArray?) {
                        if (data != null) mPipeline.handleRead(data)
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                        if (continuation.isActive) continuation.resume(false)
                    }

                    override fun onNotifySuccess() {
                        if (continuation.isActive) continuation.resume(true)
                    }
                })
        }
    }

    fun releaseGatt(bleDevice: BleDevice) {
        // If BleManager holds no gatt for the device, nothing is closed.
        BleManager.getInstance().getBluetoothGatt(bleDevice)?.close()
    }


}
