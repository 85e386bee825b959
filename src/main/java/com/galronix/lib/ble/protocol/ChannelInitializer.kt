/*
 * Callback that hands a channel of type T to setup code.
 */
package com.galronix.lib.ble.protocol

interface ChannelInitializer<T : BaseBLEChannel> {
    fun initChannel(ch: T)
}
