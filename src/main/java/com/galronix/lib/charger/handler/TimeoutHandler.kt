/*
 * Raises timeout events for a BLE channel when reads, writes or all traffic stop for too long. On
 * activation it starts one delay coroutine on the main dispatcher for each enabled limit. Each
 * read restarts the read and total timers, and each write restarts the write and total timers.
 * Deactivation cancels the whole scope, and all other calls pass through unchanged.
 */
package com.galronix.lib.charger.handler

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.BaseHandler

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Limits are milliseconds passed to delay. A negative value or Integer.MAX_VALUE disables that
 * timer, and write and total are disabled by default.
 */
class TimeoutHandler(
        val readTimeout: Long,
        val writeTimeout: Long = -1,
        val totalTimeout: Long = -1
) : BaseHandler(), CoroutineScope by CoroutineScope(Dispatchers.Main) {

    private var totalTimeoutJob: Job? = null
    private var readTimeoutJob: Job? = null
    private var writeTimeoutJob: Job? = null

    override fun channelActive(context: BLEContext) {
        context.fireChannelActive()
        // A limit of 0 passes this check, so that event fires as soon as the main thread runs the
        // coroutine.
        if (readTimeout != Integer.MAX_VALUE.toLong() && readTimeout >= 0) {
            readTimeoutJob = launch {
                delay(readTimeout)
                onReadTimeout(context)
            }
        }
        if (writeTimeout != Integer.MAX_VALUE.toLong() && writeTimeout >= 0) {
            writeTimeoutJob = launch {
                delay(writeTimeout)
                onWriteTimeout(context)
            }
        }
        if (totalTimeout != Integer.MAX_VALUE.toLong() && totalTimeout >= 0) {
            totalTimeoutJob = launch {
                delay(totalTimeout)
                onTotalTimeout(context)
            }
        }
    }

    override fun channelDeactive(context: BLEContext) {
        context.fireChannelDeactive()
        try {
            // Cancelling the scope stops all timers for good, and coroutines launched in it
            // afterwards never run, so one instance serves one activation.
            cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun handleMessageRead(context: BLEContext, msg: Any) {
        context.fireMessageRead(msg)
        // Only timers started in channelActive are restarted, and disabled ones stay null. For
        // example, with readTimeout 5000, a read at 3 s moves the read event from 5 s to 8 s.
        readTimeoutJob?.let {
            it.cancel()
            readTimeoutJob = launch {
                delay(readTimeout)
                onReadTimeout(context)
            }
        }
        // Both reads and writes restart this timer, so it fires only after totalTimeout with no
        // traffic at all.
        totalTimeoutJob?.let {
            it.cancel()
            totalTimeoutJob = launch {
                delay(totalTimeout)
                onTotalTimeout(context)
            }
        }
    }

    override fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>) {
        context.fireMessageWrite(msg, listener)
        // The timer resets once the write is handed on, without waiting for the listener to
        // complete.
        writeTimeoutJob?.let {
            it.cancel()
            writeTimeoutJob = launch {
                delay(writeTimeout)
                onWriteTimeout(context)
            }
        }
        totalTimeoutJob?.let {
            it.cancel()
            totalTimeoutJob = launch {
                delay(totalTimeout)
                onTotalTimeout(context)
            }
        }
    }

    override fun handleEvent(context: BLEContext, event: Any) {
        context.fireEvent(event)
    }

    override fun catchException(context: BLEContext, e: Throwable) {
        context.fireCatchException(e)
    }

    //// timeout
    fun onReadTimeout(ctx: BLEContext) {
        ctx.bleChannel().pipeline().handleEvent(TimeoutEvent(TimeoutAction.READ_TIMEOUT))
    }

    fun onWriteTimeout(ctx: BLEContext) {
        ctx.bleChannel().pipeline().handleEvent(TimeoutEvent(TimeoutAction.WRITE_TIMEOUT))
    }

    fun onTotalTimeout(ctx: BLEContext) {
        ctx.bleChannel().pipeline().handleEvent(TimeoutEvent(TimeoutAction.TOTAL_TIMEOUT))
    }
}
