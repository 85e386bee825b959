/*
 * Returns a device ID that outlives the app's own data. get first checks a cached value, then
 * reads a hidden file on shared external storage, and otherwise takes the Android ID or a random
 * UUID and writes it to that file. The cache and file are shared across calls, and get is
 * synchronized so only one caller creates and saves an ID.
 */
package com.galronix.sc.app.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.blankj.utilcode.util.PathUtils
import java.io.File
import java.util.UUID

object UniqueID {
    @Volatile
    var uniqueID: String? = null

    // Hidden file holding the persisted ID
    var filePath: String? =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the file goes in the documents folder instead of the storage root.
            PathUtils.getExternalDocumentsPath()
        } else {
            PathUtils.getExternalStoragePath()
        }) + File.separator + ".0b92f98c7522963a"

    private fun uuid(): String {
        val uuid = UUID.randomUUID().toString()
        // Dropping the dashes leaves 32 hex characters.
        return uuid.replace("-", "")
    }

    private fun androidId(context: Context): String? {
        return try {
            val androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (TextUtils.isEmpty(androidId)) null else androidId
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Synchronized
    fun get(context: Context): String {
        if (uniqueID == null) {
            uniqueID = read()
        }
        if (uniqueID == null) {
            // The Android ID is used when it is non-empty. write returns its input even if saving
            // fails, so the ID still serves this process.
            uniqueID = write(androidId(context) ?: uuid())
        }
        return uniqueID!!
    }

    private fun read(): String? {
        return try {
            val filePath = filePath ?: return null
            val file = File(filePath)
            if (file.exists()) {
                // An empty file (its write failed) holds no ID, so a new one is made.
                file.readText().ifEmpty { null }
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun write(uniqueID: String): String {
        try {
            val filePath = filePath ?: return uniqueID
            val file = File(filePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            file.writeText(uniqueID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uniqueID
    }
}
