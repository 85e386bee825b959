/*
 * Base for handlers that only process outbound writes: subclasses implement handleMessageWrite.
 * Reads, channel lifecycle, exceptions and events are passed on unchanged to the context's
 * matching fire method.
 */
package com.galronix.lib.ble.protocol.handler

import com.galronix.lib.ble.protocol.BLEContext

abstract class OutputHandler : BaseHandler() {
    override fun handleMessageRead(context: BLEContext, msg: Any) {
        context.fireMessageRead(msg)
    }

    override fun channelActive(context: BLEContext) {
        context.fireChannelActive()
    }

    override fun catchException(context: BLEContext, e: Throwable) {
        context.fireCatchException(e)
    }

    override fun channelDeactive(context: BLEContext) {
        context.fireChannelDeactive()
    }

    override fun handleEvent(context: BLEContext, event: Any) {
        context.fireEvent(event)
    }
}
