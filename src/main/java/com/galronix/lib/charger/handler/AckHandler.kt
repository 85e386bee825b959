/*
 * A BLE pipeline handler that adds acknowledgement handling to charger packets, choosing what to
 * do by message type range. Inbound requests get an ack written back. Inbound requests and
 * notifications are passed down the pipeline and copied to every subscriber channel. Inbound acks
 * complete the matching pending deferred. Outbound packets that need an ack are resent until that
 * deferred completes. Pending acks and subscriber channels live in top-level collections shared by
 * all handler instances, while coroutines run in this handler's Main-dispatched scope.
 */
package com.galronix.lib.charger.handler

import com.galronix.lib.ble.protocol.BLEContext
import com.galronix.lib.ble.protocol.handler.BaseHandler
import com.galronix.lib.charger.protocol.AckPacket
import com.galronix.lib.charger.protocol.BasePacket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

class AckHandler : BaseHandler(), CoroutineScope by CoroutineScope(Dispatchers.Main) {

    override fun channelActive(context: BLEContext) {
        context.fireChannelActive()
    }

    override fun channelDeactive(context: BLEContext) {
        context.fireChannelDeactive()
        try {
            // Cancelling the scope stops pending resend and forwarding coroutines once the link is
            // down.
            this.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun handleMessageRead(context: BLEContext, msg: Any) {
        require(msg is BasePacket)
        when (msg.messageType) {
            in 0..0x3f -> {
                //需要回复确认包
                context.fireMessageWrite(AckPacket.ackFromPacket(msg), CompletableDeferred())
                context.fireMessageRead(msg)
                sendChannelPacket(msg)
            }
            in 0x80..0xbf -> {
                //需要发送给等待的订阅通道
                context.fireMessageRead(msg)
                sendChannelPacket(msg)
            }
            else -> {
                require(msg is AckPacket)
                // Anything outside the two inbound ranges must be an ack, or the require throws.
                ackPacket(msg)
            }
        }
    }

    private fun sendChannelPacket(packet: BasePacket) {
        launch {
            // Channels closed for send are pruned first, so the list does not keep subscribers
            // that have ended.
            waitSpecialPacketChannel.filter { it.isClosedForSend }.apply {
                waitSpecialPacketChannel.removeAll(this)
            }
            waitSpecialPacketChannel.filter { !it.isClosedForSend }.forEach {
                it.send(packet)
            }
        }
    }

    override fun handleMessageWrite(context: BLEContext, msg: Any, listener: CompletableDeferred<Boolean>) {
        require(msg is BasePacket)
        when (msg.messageType) {
            in 0x40..0x7f ->
                msg.ackDeferred()?.also { deferred ->
                    launch {
                        val sendTimes = 3
                        try {
                            repeat(sendTimes) {
                                context.fireMessageWrite(msg, listener)
                                // There are up to three writes, each followed by a one-second
                                // wait, so the caller sees a timeout after about three seconds
                                // without an ack.
                                if (withTimeoutOrNull(1000) { deferred.await() } != null) return@launch
                            }
                            // Completing exceptionally also fires the completion handler that
                            // removes the pending entry.
                            msg.ackDeferred()?.completeExceptionally(TimeoutException("wait ack timeout"))
                        } catch (e: Throwable) {
                            // Cancellation is rethrown so that scope cancellation propagates;
                            // other failures are dropped.
                            if (e is CancellationException) throw e
                        }
                    }
                }
            in 0xc0..0xfe -> context.fireMessageWrite(msg, listener)
            else -> context.fireMessageWrite(msg, listener)
        }
    }

    override fun catchException(context: BLEContext, e: Throwable) {
        context.fireCatchException(e)
    }

    override fun handleEvent(context: BLEContext, event: Any) {
        context.fireEvent(event)
    }
}

private val waitSpecialPacketChannel = CopyOnWriteArrayList<Channel<BasePacket>>()

private val waitAckPackets = ConcurrentHashMap<ChargerPacketKey, WaitAckPacket>()

private fun ackPacket(ackPacket: AckPacket) {
    // For example, an ack of type 0x41 completes the deferred registered for type 0x40; acks with
    // no pending entry are ignored.
    waitAckPackets[ackPacket.key()]?.ackDeferred?.complete(ackPacket)
}

// 确认包的类型比被确认的包大1
private fun AckPacket.key() = ChargerPacketKey(chargerId, messageNumber, messageType - 1)

private fun BasePacket.key() = ChargerPacketKey(chargerId, messageNumber, messageType)

/**
 * Types 0xC0 to 0xCF get no deferred. Otherwise one deferred per key is shared: it is created and
 * registered on the first call and unregistered when it completes.
 */
fun BasePacket.ackDeferred(): CompletableDeferred<AckPacket>? =
        if (messageType and 0xF0 == 0xC0) null else key().let { key ->
            (waitAckPackets[key]?.ackDeferred
                    ?: CompletableDeferred<AckPacket>().apply {
                        waitAckPackets[key] = WaitAckPacket(this, this@ackDeferred)
                        invokeOnCompletion { waitAckPackets.remove(key) }
                    })
        }


/**
 * Each call registers a new unbounded channel, so only packets received after subscribing are
 * delivered.
 */
fun subscribeReceiverPacket(): Flow<BasePacket> =
    Channel<BasePacket>(Channel.UNLIMITED).apply {
        waitSpecialPacketChannel.add(this)
    }.consumeAsFlow()
