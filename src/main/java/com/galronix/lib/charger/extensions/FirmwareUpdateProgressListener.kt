/*
 * Single-method callback that receives a text message with a progress value.
 */
package com.galronix.lib.charger.extensions

interface FirmwareUpdateProgressListener {
    fun onProgress(message: String, progress: Float)
}
