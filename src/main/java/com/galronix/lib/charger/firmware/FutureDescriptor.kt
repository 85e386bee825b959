/*
 * Reads the 18-byte reserved block at the current file position, a 2-byte head and 16 raw bytes,
 * and logs the bytes and the parsed object. The file pointer moves 18 bytes forward, so after the
 * 64-byte package block the next reader starts at offset 82.
 */
package com.galronix.lib.charger.firmware

import android.util.Log

import com.google.gson.GsonBuilder

import io.netty.buffer.ByteBufAllocator

import java.io.RandomAccessFile

/**
 * 预留描述信息
 */
class FutureDescriptor {
    /**
     * 描述头
     */
    var head: ByteArray = ByteArray(2)

    /**
     * 预留空间
     */
    var future: ByteArray = ByteArray(16)

    fun parseDescriptor(raf: RandomAccessFile) {
        val allocator = ByteBufAllocator.DEFAULT
        //需要解析的数据
        val packageDescriptorDatas = ByteArray(18)
        raf.read(packageDescriptorDatas)
        Log.e("FutureDescriptor", "datas:"+packageDescriptorDatas.map { it.toUByte().toString(16) }.reduce {str,item-> "$str $item" })
        val packageBuffer = allocator.buffer()
        packageBuffer.writeBytes(packageDescriptorDatas)
        packageBuffer.readBytes(head)
        packageBuffer.readBytes(future)
        Log.e("FutureDescriptor", GsonBuilder().setPrettyPrinting().create().toJson(this))
    }
}
