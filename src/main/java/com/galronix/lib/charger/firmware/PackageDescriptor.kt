/*
 * Decodes the fixed 64-byte package header at the start of the firmware file. It rejects the
 * header if the first four bytes differ from PACKAGE_HEAD; otherwise it fills in version, size,
 * date, component count, customer ID and serial range. numberOfComponents sets how many 26-byte
 * component entries FirmwareDescriptor reads after this block.
 */
package com.galronix.lib.charger.firmware

import android.util.Log

import com.galronix.lib.charger.exception.FirmwareFileHeadErrorException
import com.google.gson.GsonBuilder

import io.netty.buffer.ByteBufAllocator

import java.io.RandomAccessFile

class PackageDescriptor {
    /**
     * 头
     */
    var head: ByteArray = ByteArray(4)

    /**
     * 固件包通信协议类型
     */
    var protocolType = 0

    /**
     * 版本号 0->主 1->次 2->宏
     */
    var major = 0
    var minor = 0
    var macro = 0

    /**
     * 整包大小
     */
    var packageSize = 0L

    /**
     * 打包日期
     */
    var date: ByteArray = ByteArray(4)

    /**
     * 包含的组件个数
     */
    var numberOfComponents = 1

    /**
     * 客户ID
     */
    var customId = 0L

    /**
     * S/N起始
     */
    var snStart = 0L

    /**
     * S/N结束
     */
    var snEnd = 0L

    /**
     * 保留扩展
     */
    var reserved: ByteArray = ByteArray(35)

    /**
     * Expects the file pointer at 0. Byte layout: head 0-3, protocol 4, version 5-7, size 8-11,
     * date 12-15, component count 16, customer ID 17-20, S/N start 21-24, S/N end 25-28, reserved
     * 29-63.
     */
    fun parseDescriptor(raf: RandomAccessFile) {
        Log.e("PackageDescriptor", "parseDescriptor readerIndex:${raf.filePointer}")
        val allocator = ByteBufAllocator.DEFAULT
        //需要解析的数据
        val packageDescriptorDatas = ByteArray(64)
        raf.read(packageDescriptorDatas)
        Log.e("PackageDescriptor", "datas:"+packageDescriptorDatas.map { it.toUByte().toString(16) }.reduce {str,item-> "$str $item" })
        val packageBuffer = allocator.buffer()
        packageBuffer.writeBytes(packageDescriptorDatas)
        packageBuffer.readBytes(head)
        head.forEachIndexed { index, byte ->
            if (byte != PACKAGE_HEAD[index]) {
                // The buffer is released before the throw, so the mismatch path does not keep it.
                // The message lists the head bytes in hex with no zero padding, for example aa bb
                // aa bc.
                packageBuffer.release()
                throw FirmwareFileHeadErrorException("Head :${head.map { it.toUByte().toString(16) }.reduce {str,item-> "$str $item" }}")
            }
        }
        this.protocolType = packageBuffer.readUnsignedByte().toInt()
        this.major = packageBuffer.readUnsignedByte().toInt()
        this.minor = packageBuffer.readUnsignedByte().toInt()
        this.macro = packageBuffer.readUnsignedByte().toInt()
        this.packageSize = packageBuffer.readUnsignedIntLE()
        packageBuffer.readBytes(this.date)
        // A single unsigned byte, so the count ranges from 0 to 255. The default of 1 is replaced
        // on every parse that gets past the head check.
        this.numberOfComponents = packageBuffer.readUnsignedByte().toInt()
        this.customId = packageBuffer.readUnsignedIntLE()
        this.snStart = packageBuffer.readUnsignedIntLE()
        this.snEnd = packageBuffer.readUnsignedIntLE()
        packageBuffer.readBytes(reserved)
        packageBuffer.release()
        Log.e("PackageDescriptor", GsonBuilder().setPrettyPrinting().create().toJson(this))
    }
}
