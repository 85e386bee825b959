/*
 * A node in a doubly linked handler chain. Inbound signals (active, deactive, read, exception,
 * event) go to next's handler, and writes travel backward to pre's handler. Each dispatch runs at
 * once on a thread named "main" and otherwise is launched on Dispatchers.Main in this context's
 * own scope.
 */
package com.galronix.lib.ble.protocol

import com.galronix.lib.ble.protocol.handler.BaseHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BLEContext(private val handler: BaseHandler, private val bleChannel: BaseBLEChannel) :
    CoroutineScope by CoroutineScope(Dispatchers.Main){

    /**
     * Both links must be assigned before any fire call, because reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var next: BLEContext
    lateinit var pre: BLEContext

    fun handler(): BaseHandler {
        return handler
    }

    fun bleChannel(): BaseBLEChannel {
        return bleChannel
    }

    fun fireChannelActive() {
        if (isInMainExecutor()) {
            next.handler.channelActive(next)
        } else {
            launch(Dispatchers.Main) {
                next.handler.channelActive(next)
            }
        }
    }

    fun fireChannelDeactive() {
        if (isInMainExecutor()) {
            next.handler.channelDeactive(next)
            // The scope is cancelled only after the next handler has been notified. Later fire
            // calls from other threads then launch coroutines that never run, while calls made on
            // the main thread still dispatch directly.
            _onDestroy()
        } else {
            launch(Dispatchers.Main) {
                next.handler.channelDeactive(next)
                _onDestroy()
            }
        }
    }

    fun fireMessageRead(msg: Any) {
        if (isInMainExecutor()) {
            next.handler.handleMessageRead(next, msg)
        } else {
            launch(Dispatchers.Main) {
                next.handler.handleMessageRead(next, msg)
            }
        }
    }

    /**
     * The listener is passed along unchanged, so whichever handler performs the write can complete
     * it.
     */
    fun fireMessageWrite(msg: Any, listener: CompletableDeferred<Boolean>) {
        if (isInMainExecutor()) {
            pre.handler.handleMessageWrite(pre, msg, listener)
        } else {
            launch(Dispatchers.Main) {
                pre.handler.handleMessageWrite(pre, msg, listener)
            }
        }
    }

    fun fireCatchException(e: Throwable) {
        if (isInMainExecutor()) {
            next.handler.catchException(next, e)
        } else {
            launch(Dispatchers.Main) {
                next.handler.catchException(next, e)
            }
        }
    }

    fun fireEvent(event: Any) {
        if (isInMainExecutor()) {
            next.handler.handleEvent(next, event)
        } else {
            launch(Dispatchers.Main) {
                next.handler.handleEvent(next, event)
            }
        }
    }

    fun isInMainExecutor(): Boolean {
        // The check goes by thread name only, so any thread named "main" counts as the main
        // thread.
        return Thread.currentThread().name == "main"
    }

    private fun _onDestroy() {
        try {
            cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
