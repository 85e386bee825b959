/*
 * Helpers for closing Closeables, either letting close errors propagate or swallowing them;
 * withUse runs a block and then quietly closes each given resource, even when the block throws.
 */
package com.galronix.app.sdk_util.utils

import java.io.Closeable

inline fun withUse(vararg closeables: Closeable, block: () -> Unit) {
    try {
        block()
    } finally {
        closeables.forEach { IOUtils.closeQuietly(it) }
    }
}

class IOUtils {
    companion object {
        /**
         * Closes c and swallows whatever close throws.
         */
        @JvmStatic
        fun closeQuietly(c: Closeable?) {
            try {
                c?.close()
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun close(c: Closeable?) {
            // Unlike closeQuietly, any exception from close reaches the caller.
            c?.close()
        }
    }
}
