package com.galronix.lib.ble.protocol

import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.CompletableDeferred

/**
 * Operations return Boolean deferreds instead of blocking; messages pass through pipeline().
 */
interface BaseBLEChannel {
    fun pipeline(): BLEPipeline

    fun connectChannel(): CompletableDeferred<Boolean>

    fun disconnectChannel(): CompletableDeferred<Boolean>
    fun closeFuture(): CompletableDeferred<Boolean>

    fun bleDevice(): BleDevice

    /**
     * 写入 返回值这个deferred会在写入结束后完成
     * 只发不收可以不调用await
     * */
    fun write(data: Any): CompletableDeferred<Boolean>
}
