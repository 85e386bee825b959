/*
 * Tracks whether activity is ongoing. Each keepActive call marks the state active and restarts a
 * timer coroutine in the supplied scope; if no further call arrives within activeTime, the
 * listener is told the state is inactive. The AtomicBoolean makes onActive and onDeactive fire
 * only when the state changes, not on every call.
 */
package com.galronix.lib.charger.util

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KeepActiveUtil(
    val activeTime: Long,
    val listener: KeepActiveListener,
    coroutineScope: CoroutineScope
): CoroutineScope by coroutineScope {


    // 最后活跃时间
    var lastActiveTime : Long? = null

    // 最后一次保持活跃协程
    var lastDeactiveJob : Job? = null

    /** 是否活跃 */
    val active = AtomicBoolean(false)

    fun keepActive() {
        // 记录最后活跃时间
        lastActiveTime = System.currentTimeMillis()
        // 标记为活跃
        _onActive()
        // 最后一个协程取消
        lastDeactiveJob?.cancel()
        // 超时后标记为不活跃
        lastDeactiveJob = launch {
            delay(activeTime)
            // 当前时间
            val current = System.currentTimeMillis()
            // Example with activeTime 5000: calls at 0 and 3000 cancel the first timer. The second
            // timer wakes near 8000, sees at least 5000 elapsed and reports inactive.
            if (current - lastActiveTime!! >= activeTime) {
               _onDeactive();
            }
        }
    }

    private fun _onActive() {
        if(active.compareAndSet(false, true)) {
            listener.onActive();
        }
    }

    private fun _onDeactive() {
        if(active.compareAndSet(true, false)) {
            listener.onDeactive();
        }
    }

    interface KeepActiveListener {
        fun onActive()
        fun onDeactive()
    }
}
