/*
 * Validates and parses a charger firmware package file. parseFirmwareDescriptor first compares a
 * CRC32 of the file body with the little-endian value in the last four bytes. It then rewinds and
 * reads the package, reserved and crop-type blocks, followed by one 26-byte entry per component,
 * all in sequence from one RandomAccessFile. The two other verify methods only log CRC values and
 * return nothing.
 */
package com.galronix.lib.charger.firmware

import android.util.Log

import com.galronix.app.sdk_util.log.Logger
import com.galronix.lib.charger.exception.FirmwareFileCRCException
import com.galronix.lib.charger.exception.FirmwareFileHeadErrorException
import com.galronix.lib.charger.util.CRC32Utils

import io.netty.buffer.ByteBufAllocator

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Expected first four bytes of a valid package, compared byte by byte in
 * PackageDescriptor.parseDescriptor.
 */
internal val PACKAGE_HEAD = byteArrayOf(0xAA.toByte(), 0xBB.toByte(), 0xAA.toByte(), 0xBB.toByte())

private const val TAG = "FirmwareDescriptor"

/**
 * 下位机固件结构描述
 */
class FirmwareDescriptor {
    val packageDescriptor: PackageDescriptor = PackageDescriptor()
    val futureDescriptor: FutureDescriptor = FutureDescriptor()
    val cropTypeDescriptor: CropTypeDescriptor = CropTypeDescriptor()
    var componentDescriptors: MutableList<ComponentDescriptor> = mutableListOf()
    var crc: Int = 0

    @Throws(FirmwareFileCRCException::class, FirmwareFileHeadErrorException::class, IOException::class)
    fun parseFirmwareDescriptor(file: File) {
        val fileLen = file.length()
        Logger.e("fileLen:$fileLen")
        RandomAccessFile(file, "r").use { raf ->

            //从文件结尾读取4Byte的CRC
            if (!verifyCRC(raf)) throw FirmwareFileCRCException("Package CRC error")
            //从文件开头读取64Byte数据
            raf.seek(0)
            // verifyCRC leaves the pointer near the end of the file, so the seek back to 0 is
            // required. The three blocks are then read back to back at offsets 0, 64 and 82.
            packageDescriptor.parseDescriptor(raf)
            futureDescriptor.parseDescriptor(raf)
            cropTypeDescriptor.parseDescriptor(raf)
            val numberOfComponents = packageDescriptor.numberOfComponents
            // Component entries start at offset 108 and take 26 bytes each, so 3 components occupy
            // 108-185. A count of 0 reads no entries.
            for (i in 0 until numberOfComponents) {
                ComponentDescriptor().apply {
                    //读取描述信息
                    parseDescriptor(raf)
                    componentDescriptors.add(this)
                }
            }
        }
    }

    /**
     * 校验固件包整体CRC
     */
    fun verifyPackageCRC(raf: RandomAccessFile) {
        raf.seek(0)
        val c = (raf.length().toInt()-4)
        val cal = ByteArray(c)
        raf.read(cal)
        Log.e(TAG, "packageCRC:0x${CRC32Utils.calculateBlockCRC32(cal, 0, c).toUInt().toString(16)}")
        val crcCal = ByteArray(4)
        raf.seek(raf.length()-4)
        raf.read(crcCal)
        Log.e(TAG, "originCRC:${ crcCal.map { it.toUByte().toString(16) }.reduce {str,item-> "$str $item" }}")
    }

    /**
     * 校验组件CRC
     */
    @Throws(IOException::class)
    fun verifyComponentCRC(raf: RandomAccessFile, componentDescriptor: ComponentDescriptor) {
        raf.seek(componentDescriptor.binaryOffset)
        val c = (componentDescriptor.length.toInt())
        val cal = ByteArray(c)
        raf.read(cal)
        Log.e(TAG, "componentCRC:0x${CRC32Utils.calculateBlockCRC32(cal, 0, c).toUInt().toString(16)}")
    }

    /**
     * 校验固件包CRC
     */
    @Throws(IOException::class)
    fun verifyCRC(raf: RandomAccessFile):Boolean {
        raf.seek(0)
        var readLens = 0
        var computedCRC = 0
        val fileLen = raf.length()
        // 文件末尾8Byte不参与计算
        val dataLen = fileLen - 8
        val cache = ByteArray(4096)
        do {
            // Reads in chunks of at most 4096 bytes. A 10000-byte file gives dataLen 9992, read as
            // 4096, 4096 and 1800. Each chunk's CRC is seeded with the running value, starting
            // from 0.
            var size = (dataLen - readLens)
            if (size > 4096) { size = 4096 }
            if(size<=0) break
            val len = raf.read(cache, 0, size.toInt())
            if (len == -1) break else readLens = (len + readLens)
            Log.e(TAG, "cache size:${cache.size} len:${len}")
            computedCRC = CRC32Utils.calculateBlockCRC32(computedCRC, cache, 0, len)
        } while (readLens != dataLen.toInt())
        Log.e(TAG, "fileLen:$fileLen  readerIndex:${raf.filePointer} readLens:$readLens")
        //crc
        raf.seek(fileLen-4)
        val bs = ByteArray(4)
        raf.read(bs)
        val allocator = ByteBufAllocator.DEFAULT
        val buffer = allocator.buffer()
        buffer.writeBytes(bs)
        // Read as a little-endian signed Int and kept in the crc field, so bytes 78 56 34 12 give
        // 0x12345678.
        crc = buffer.readIntLE()
        buffer.release()
        Log.e(TAG, "computerCRC:0x${computedCRC.toUInt().toString(16)} crc:0x${crc.toUInt().toString(16)}")
        return crc == computedCRC
    }
}
