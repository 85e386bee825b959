/*
 * Decodes one 26-byte component entry at the current file position into these fields, then logs
 * the raw bytes and the parsed object as pretty JSON. The caller positions the file first. Each
 * call moves the pointer 26 bytes forward, so repeated calls read consecutive entries.
 */
package com.galronix.lib.charger.firmware

import android.util.Log

import com.google.gson.GsonBuilder

import io.netty.buffer.ByteBufAllocator

import java.io.RandomAccessFile

/**
 * 组件描述
 */
class ComponentDescriptor {
    /**
     * 描述头
     */
    var head: ByteArray = ByteArray(2)

    /**
     * 组件类型
     */
    var componentType = 0

    /**
     * 版本号 0->主 1->次 2->宏
     */
    var major = 0
    var minor = 0
    var macro = 0

    /**
     * 该组件文件偏移
     */
    var binaryOffset = 0L

    /**
     * 该组件长度
     */
    var length = 0L

    /**
     * 该组件的CRC
     */
    var crc: ByteArray = ByteArray(4)

    /**
     * 保留
     */
    var reserved: ByteArray = ByteArray(6)

    /**
     * Byte layout: head 0-1, type 2, version 3-5, offset 6-9, length 10-13, CRC 14-17, reserved
     * 18-23. Bytes 24-25 are read from the file but not stored.
     */
    fun parseDescriptor(raf: RandomAccessFile) {
        val allocator = ByteBufAllocator.DEFAULT
        //需要解析的数据
        val componentDescriptorDatas = ByteArray(26)
        raf.read(componentDescriptorDatas)
        Log.e("ComponentDescriptor", "datas:"+componentDescriptorDatas.map { it.toUByte().toString(16) }.reduce {str,item-> "$str $item" })
        val packageBuffer = allocator.buffer()
        packageBuffer.writeBytes(componentDescriptorDatas)
        packageBuffer.readBytes(head)
        this.componentType = packageBuffer.readUnsignedByte().toInt()
        this.major = packageBuffer.readUnsignedByte().toInt()
        this.minor = packageBuffer.readUnsignedByte().toInt()
        this.macro = packageBuffer.readUnsignedByte().toInt()
        // Unsigned little-endian 32-bit values widen into Long, so bytes 00 10 00 00 give 4096.
        this.binaryOffset = packageBuffer.readUnsignedIntLE()
        this.length = packageBuffer.readUnsignedIntLE()
        packageBuffer.readBytes(crc)
        packageBuffer.readBytes(reserved)
        packageBuffer.release()
        Log.e(
                "ComponentDescriptor",
                GsonBuilder().setPrettyPrinting().create().toJson(this)
        )

    }
}
