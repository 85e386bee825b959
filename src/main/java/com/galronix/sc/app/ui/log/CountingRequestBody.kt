/*
 * Wraps a request body so each chunk the delegate writes passes through a forwarding sink, which
 * adds its byte count to a running total and reports that total with the full length.
 */
package com.galronix.sc.app.ui.log

import com.galronix.app.sdk_retrofit.listeners.UploadListener
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * Sends delegate's bytes and reports each written count against the whole length to listener.
 */
class CountingRequestBody(private val delegate: RequestBody, private val listener: UploadListener) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        var written = 0L
        val counting = Okio.buffer(object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener.onRequestProgress(written, contentLength())
            }
        })
        delegate.writeTo(counting)
        // Pushes out bytes still held in the buffer, so the last chunk reaches sink and is
        // reported too.
        counting.flush()
    }
}
