/*
 * Channel helpers: useScope runs a block and always cancels the channel afterwards, even if it
 * throws; filterReceive suspends and drops elements until one passes the predicate.
 */
package com.galronix.app.sdk_retrofit.coroutines

import kotlinx.coroutines.channels.ReceiveChannel

inline fun <T, R> ReceiveChannel<T>.useScope(func: (ReceiveChannel<T>) -> R): R {
    try {
        return func(this)
    } finally {
        this.cancel()
    }
}

suspend fun <T> ReceiveChannel<T>.filterReceive(func: (T) -> Boolean): T {
    var result = this.receive()
    while (!func(result))
        result = this.receive()
    return result
}
