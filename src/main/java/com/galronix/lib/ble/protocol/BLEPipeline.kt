/*
 * Routes BLE traffic through a doubly linked chain of BLEContext nodes between a fixed head and
 * tail. Reads, events, activation and exceptions enter at the head, whose handler passes them on
 * through its context. Writes enter at the tail, and the head handler sends the final ByteArray
 * through BleManager and completes the caller's deferred. Most entry points run in a coroutine
 * launched on the supplied scope, and handleChannelDeactive cancels that scope.
 */
package com.galronix.lib.ble.protocol

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.galronix.app.agriculture.ble.BLEConfig
import com.galronix.lib.ble.protocol.handler.BaseHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BLEPipeline(val channel: BLEDeviceChannel, coroutineScope: CoroutineScope) :
    CoroutineScope by coroutineScope {
    /**
     * Set to true by handleChannelActive and to false by handleChannelDeactive; nothing in this
     * class reads it.
     */
    var active = false

    lateinit var head: BLEContext
    lateinit var tail: BLEContext

    /**
     * Head and tail start linked only to each other, and handlers added later go between them.
     */
    init {
        head = BLEContext(HeadHandler(), channel);
        tail = BLEContext(TailHandler(), channel);

        head.next = tail;
        tail.pre = head;
    }

    /***读取数据***/
    fun handleRead(msg: Any) {
        launch {
            head.handler().handleMessageRead(head, msg);
        }
    }

    /**写数据**/
    fun handleWrite(
        msg: Any, listener: CompletableDeferred<Boolean>? = null
    ): CompletableDeferred<Boolean> {
        // The deferred is returned right away, before the launched write runs, so callers await it
        // for the outcome.
        var result = listener ?: CompletableDeferred()

        launch {
            tail.handler().handleMessageWrite(tail, msg, result)
        }

        return result;
    }

    fun handleChannelActive() {
        active = true;
        head.handler().channelActive(head);
    }

    fun handleChannelDeactive() {
        active = false;
        head.handler().channelDeactive(head);
        try {
            // Cancels the delegated scope itself, so later launches here start already cancelled;
            // cancel throws when the scope has no Job, and that is only printed.
            cancel();
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    fun handleCatchException(e: Throwable) {
        launch {
            head.handler().catchException(head, e);
        }
    }

    fun handleEvent(event: Any) {
        launch {
            head.handler().handleEvent(head, event);
        }
    }

    /**
     * Links the node between tail.pre and tail, so the list keeps insertion order; adding A then B
     * gives head, A, B, tail.
     */
    fun addLastHandler(handler: BaseHandler) {
        val node = BLEContext(handler, channel);
        node.pre = tail.pre;
        tail.pre.next = node;
        tail.pre = node;
        node.next = tail;
    }

    class HeadHandler : BaseHandler() {
        override fun channelActive(context: BLEContext) {
            context.fireChannelActive();
        }

        override fun channelDeactive(context: BLEContext) {
            context.fireChannelDeactive();
        }

        override fun handleMessageRead(context: BLEContext, msg: Any) {
            context.fireMessageRead(msg);
        }

        override fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>) {
            // Earlier handlers must already have encoded the message to a ByteArray; otherwise
            // require throws IllegalArgumentException.
            require(msg is ByteArray)
            BleManager.getInstance().write(
                context.bleChannel().bleDevice(),
                BLEConfig.UUID_SERVICE,
                BLEConfig.UUID_WRITE,
                msg,
                true,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                        // The library reports each packet it sends; with 3 packets, current goes
                        // 1, 2, 3 of total 3, and only the last completes with true.
                        if (current == total) {
                            listener.complete(true)
                        }
                    }

                    override fun onWriteFailure(exception: BleException) {
                        // Failure completes with false instead of an exception, so awaiting
                        // callers get a Boolean either way.
                        listener.complete(false);
                    }
                }
            )
        }

        override fun catchException(context: BLEContext, e: Throwable) {
            context.fireCatchException(e);
        }

        override fun handleEvent(context: BLEContext, event: Any) {
            context.fireEvent(event);
        }
    }

    /**
     * Inbound traffic that reaches this handler is dropped, while writes start here and are passed
     * on through its context.
     */
    private class TailHandler : BaseHandler() {
        override fun channelActive(context: BLEContext) {

        }

        override fun channelDeactive(context: BLEContext) {
        }

        override fun handleMessageRead(context: BLEContext, msg: Any) {

        }

        override fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>) {
            context.fireMessageWrite(msg, listener);
        }

        override fun catchException(context: BLEContext, e: Throwable) {

        }

        override fun handleEvent(context: BLEContext, event: Any) {
        }
    }
}
