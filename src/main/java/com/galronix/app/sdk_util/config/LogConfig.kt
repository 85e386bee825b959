/*
 * Builds the nested external-storage paths for the eav and smartcharger log folders. It also
 * provides a recursive delete helper and date formats for naming log files.
 */
package com.galronix.app.sdk_util.config

import android.os.Build
import com.blankj.utilcode.util.PathUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

object LogConfig {
    /**
     * On API 29 (Q) and above the base is the external documents directory; below that it is the
     * external storage root.
     */
    val EAV_PATH = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        PathUtils.getExternalDocumentsPath()
    } else {
        PathUtils.getExternalStoragePath()
    }) +  File.separator+"eav"

    val SMART_CHARGER_PATH = EAV_PATH + File.separator + "smartcharger"

    val SMART_CHARGER_LOG_PATH = SMART_CHARGER_PATH + File.separator + "logger"

    val SMART_CHARGER_LOG_TMP_PATH = SMART_CHARGER_LOG_PATH + File.separator + "tmp"

    /**
     * This is 524,288,000 bytes, which fits in an Int.
     */
    val MAX_UPDATE_FILE_SIZE = 500 * 1024 * 1024

    fun deleteFileOrDirectory(file: File?): Boolean {
        // 判断删除的文件是否为空，是不是个目录。
        if (file != null && file.exists()) {
            if (file.isFile) {
                return file.delete()
            } else {
                val files = file.listFiles() // 如果是个目录则递归删除。
                for (f in files) {
                    if (f.isFile) {
                        f.delete()
                    } else if (f.isDirectory) {
                        deleteFileOrDirectory(f)
                    }
                }
            }
            return true
        }
        return false
    }

    val LOGFILE_FORMAT_STR = "yyyyMMdd"
    /**
     * Each access builds a new SimpleDateFormat, which is not thread-safe, so callers on different
     * threads need not share one. The pattern yields eight digits.
     */
    val logFileFormat: SimpleDateFormat
        get() = SimpleDateFormat(LOGFILE_FORMAT_STR, Locale.getDefault())

    val tmpLogFormat: SimpleDateFormat
        get() = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
}
