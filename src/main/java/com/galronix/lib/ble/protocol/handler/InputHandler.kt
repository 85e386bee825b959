/*
 * Base for handlers that only process inbound reads: subclasses implement handleMessageRead, and
 * every other callback is passed on unchanged to the context's matching fire method. Writes keep
 * their completion deferred, so the handler further along the pipeline can complete it.
 */
package com.galronix.lib.ble.protocol.handler

import com.galronix.lib.ble.protocol.BLEContext
import kotlinx.coroutines.CompletableDeferred

abstract class InputHandler : BaseHandler() {
    override fun channelActive(context: BLEContext) {
        context.fireChannelActive()
    }

    override fun channelDeactive(context: BLEContext) {
        context.fireChannelDeactive()
    }

    override fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>) {
        context.fireMessageWrite(msg, listener)
    }

    override fun catchException(context: BLEContext, e: Throwable) {
        context.fireCatchException(e)
    }

    override fun handleEvent(context: BLEContext, event: Any) {
        context.fireEvent(event)
    }
}
