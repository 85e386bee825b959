package com.galronix.sc.app

import java.io.EOFException
import java.io.InputStream
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.channels.ReadableByteChannel

fun FileChannel.write(inputStream: InputStream, size: Long) {
    val uploadChannel: ReadableByteChannel = Channels.newChannel(inputStream)
    uploadChannel.use {
        var offset = 0L
        // Each call may copy fewer bytes than asked, so repeat from the advanced offset until size
        // bytes are written; a call that copies nothing means the stream ended before size bytes.
        while (offset < size) {
            val count = transferFrom(it, offset, size - offset)
            if (count == 0L) throw EOFException("stream ended after $offset of $size bytes")
            offset += count
        }
    }
}
