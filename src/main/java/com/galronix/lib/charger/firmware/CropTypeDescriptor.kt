/*
 * Reads the 26-byte crop-type block at the current file position, a 2-byte head followed by 24 raw
 * bytes, and logs both the bytes and the parsed object.
 */
package com.galronix.lib.charger.firmware

import android.util.Log

import com.google.gson.GsonBuilder

import io.netty.buffer.ByteBufAllocator

import java.io.RandomAccessFile

/**
 * cropType描述符
 */
class CropTypeDescriptor {

    /**
     * 描述头
     */
    var head: ByteArray = ByteArray(2)

    /**
     * cropType最多8组，每组3Byte.
     */
    var cropType: ByteArray = ByteArray(24)

    fun parseDescriptor(raf: RandomAccessFile) {
        val allocator = ByteBufAllocator.DEFAULT
        //需要解析的数据
        val packageDescriptorDatas = ByteArray(26)
        raf.read(packageDescriptorDatas)
        Log.e("CropTypeDescriptor", "datas:"+packageDescriptorDatas.map { it.toUByte().toString(16) }.reduce {str,item-> "$str $item" })
        val packageBuffer = allocator.buffer()
        packageBuffer.writeBytes(packageDescriptorDatas)
        packageBuffer.readBytes(head)
        // The 24 bytes are copied unchanged. No split into the groups of 3 is done here, so each
        // group's meaning is up to whoever reads cropType.
        packageBuffer.readBytes(cropType)
        packageBuffer.release()
        Log.e("CropTypeDescriptor", GsonBuilder().setPrettyPrinting().create().toJson(this))
    }
}
