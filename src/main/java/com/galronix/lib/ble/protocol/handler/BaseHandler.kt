/*
 * Defines the callbacks a pipeline handler receives, each with the BLEContext it runs in: message
 * read, message write with a completion deferred, channel active and deactive, exceptions, and
 * generic events.
 */
package com.galronix.lib.ble.protocol.handler

import com.galronix.lib.ble.protocol.BLEContext
import kotlinx.coroutines.CompletableDeferred

abstract class BaseHandler {

    abstract fun handleMessageRead(context: BLEContext, msg: Any)

    abstract fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>)

    abstract fun channelActive(context: BLEContext)

    abstract fun channelDeactive(context: BLEContext)

    abstract fun catchException(context: BLEContext, e: Throwable)

    abstract fun handleEvent(context: BLEContext, event: Any)
}
