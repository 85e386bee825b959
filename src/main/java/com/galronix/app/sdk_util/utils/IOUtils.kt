package com.galronix.app.sdk_util.utils

import java.io.Closeable

/**
 * Closes every closeable after block, whether or not block throws.
 */
inline fun withUse(vararg closeables: Closeable, block: () -> Unit) {
    try {
        block()
    } finally {
        closeables.forEach { IOUtils.closeQuietly(it) }
    }
}
