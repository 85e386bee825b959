/*
 * Works out where firmware files are stored and derives file names from download URLs and File
 * objects. It also reads a whole file into a byte array. firmwareFileFromUrl builds a name from
 * the URL, and firmwareFile places that name in firmwareDir after creating the directory.
 */
package com.galronix.sc.app

import android.os.Build
import com.blankj.utilcode.util.PathUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Locale

object FileUtils {
    val ROOT_DIRECTORY = "eav/sc"
    val CRASH_PATH = "crash"
    val APK_UPDATE_PATH = "apk"
    val IMAGE_PATH = "image"
    val FILE_PATH = "file"
    val CACHE = "cache"
    val FIRMWARE = "firmware"
    val MAX_UPDATE_FILE_SIZE = 524_288_000
    val LOGFILE_FORMAT_STR = "yyyyMMdd"

    private val EMPTY_BYTE_ARRAY = ByteArray(0)

    /**
     * The getter builds a new SimpleDateFormat on every access, so callers never share an instance
     * of that non-thread-safe class.
     */
    val logFileFormat: SimpleDateFormat
        get() = SimpleDateFormat(LOGFILE_FORMAT_STR, Locale.getDefault())

    val tmpLogFormat: SimpleDateFormat
        get() = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    fun firmwareFile(fileName: String): File {
        File(firmwareDir()).also {
            if (!it.exists()) it.mkdirs()
        }
        // Only the directory is created; the returned file itself may not exist yet.
        return File(firmwareDir(), fileName)
    }

    fun firmwareFileFromUrl(url: String): File {
        return firmwareFile(getNameFromUrl(url))
    }

    fun firmwareDir(): String {
        // On Android 10 (Q) and later, the app's own external documents folder is used. Earlier
        // versions get a folder under shared external storage.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PathUtils.getExternalAppDocumentsPath()
        } else {
            PathUtils.getExternalStoragePath() + File.separator + ROOT_DIRECTORY + File.separator + FIRMWARE
        }
    }

    fun getNameFromUrl(url: String): String {
        // Drops everything from the last '?' onward, then joins the last two path segments with
        // '_'. For example, ".../fw/v2/app.bin?sig=x" gives "v2_app.bin".
        val str = url.substring(0, url.lastIndexOf("?"))
        val segments = str.split("/")
        return segments[segments.size - 2] + "_" + segments[segments.size - 1]
    }

    fun toByteArray(filename: String): ByteArray {
        var fs: FileChannel? = null
        var bytes = byteArrayOf()
        try {
            fs = RandomAccessFile(filename, "r").channel
            val byteBuffer =
                fs!!.map(FileChannel.MapMode.READ_ONLY, 0, fs.size()).load()
            bytes = ByteArray(fs.size().toInt())
            if (byteBuffer.remaining() > 0) byteBuffer[bytes, 0, byteBuffer.remaining()]
            return bytes
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fs?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bytes
    }

    private fun subArray(
        array: ByteArray?,
        startIndexInclusive: Int,
        endIndexExclusive: Int
    ): ByteArray? {
        var start = startIndexInclusive
        if (array == null) return null
        if (start < 0) start = 0
        val newSize = (if (endIndexExclusive > array.size) array.size else endIndexExclusive) - start
        return if (newSize <= 0) {
            EMPTY_BYTE_ARRAY
        } else {
            val subarray = ByteArray(newSize)
            System.arraycopy(array, start, subarray, 0, newSize)
            subarray
        }
    }

    @Throws(Exception::class)
    fun getFileWithoutSuffix(file: File): String {
        return if (file.isFile) {
            val fileName = file.name
            val index = fileName.lastIndexOf(".")
            // Because index must be above 0, a leading-dot name such as ".config" stays whole.
            // "fw.v2.bin" gives "fw.v2".
            if (index > 0) {
                fileName.substring(0, index)
            } else fileName
        } else {
            file.name
        }
    }
}
