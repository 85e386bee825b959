/*
 * Resolves and caches a device identifier and answers locale and app-version queries. getIMEI
 * fills the volatile IMEI field once, trying the value stored through DbUtil, then the telephony
 * IMEI, then the first line of imei.txt on external storage. When that file is missing, it creates
 * the file with a random id. The telephony id and a newly generated id are saved through
 * DbUtil.saveIMEI. The locale checks read the application configuration via AppConfig. The version
 * getters prefer AppConfig values over the package manager.
 */
package com.galronix.app.sdk_util.utils

import android.content.Context
import android.os.Environment
import android.telephony.TelephonyManager
import android.util.Log

import com.galronix.app.sdk_util.config.AppConfig

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.UUID

object MobileUtil {

    // 缓存的 IMEI
    @Volatile
    var IMEI: String? = null

    /**
     * 获取 IMEI
     */
    fun getIMEI(context: Context): String {

        // Once IMEI is set, later calls return the cached value without touching the database,
        // telephony or storage.
        if (IMEI == null) {
            var imei = DbUtil.getIMEI()

            // An empty string from DbUtil means no stored id, so the telephony service is tried
            // next.
            if (imei.isEmpty()) {
                imei = getSysIMEI(context)

                if (imei.isEmpty()) {
                    // getRandomUUID reads the id from imei.txt, or creates the file with a new id
                    // when it does not exist.
                    Log.e("IMEI", "IMEI FROM A FILE")
                    imei = getRandomUUID()
                } else {
                    Log.e("IMEI", "IMEI FROM THE SYS")
                }

            } else {
                Log.e("IMEI", "IMEI FROM THE SP")
            }

            IMEI = imei
        }
        // IMEI was assigned just above when it was null. An empty result is cached as "", so later
        // calls do not retry the lookup.
        return IMEI!!
    }

    /**
     * 读取系统 IMEI
     */
    private fun getSysIMEI(context: Context): String {
        var imei = ""

        try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // If the platform returns null, Kotlin's null check on assignment to this String
            // throws. That, like a SecurityException here, is caught by the outer catch and yields
            // "".
            imei = telephonyManager.imei
            try {
                // A failure to save is only printed, and the telephony IMEI is still returned.
                DbUtil.saveIMEI(imei)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            imei = ""
            e.printStackTrace()
        }

        return imei
    }

    /**
     * 获取 UUID
     */
    private fun getRandomUUID(): String {
        // getIMEI calls this only while IMEI is null; when IMEI is already set, the cached value
        // is returned unchanged.
        if (IMEI == null) {
            val file = File(Environment.getExternalStorageDirectory(), "imei.txt")
            if (file.exists()) {
                var fileReader: FileReader? = null
                var reader: BufferedReader? = null

                try {
                    fileReader = FileReader(file)
                    reader = BufferedReader(fileReader)
                    // Only the first line is used. An empty file leaves IMEI null, so the method
                    // returns "", and an id read from the file is not passed to DbUtil.
                    IMEI = reader.readLine()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    IOUtils.close(reader)
                    IOUtils.close(fileReader)
                }

            } else {
                // A UUID with its dashes removed gives a 32-character hex id.
                val random = UUID.randomUUID()
                    .toString()
                    .replace("-", "")

                try {
                    file.createNewFile()
                    var fileWriter: FileWriter? = null
                    var writer: BufferedWriter? = null
                    try {
                        fileWriter = FileWriter(file)
                        writer = BufferedWriter(fileWriter)
                        writer.write(random)
                        // The id is cached and saved to DbUtil once it is in the buffered writer.
                        // The file content is flushed when close runs in finally.
                        IMEI = random
                        DbUtil.saveIMEI(random)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        IOUtils.close(writer)
                        IOUtils.close(fileWriter)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return IMEI ?: ""
    }

    /**
     * 判断是否为中文环境
     */
    fun isChinese(): Boolean {
        val currentLocale = AppConfig.application.resources.configuration.locale
        // Only the language code's prefix is compared, so zh_CN and zh_TW both count as Chinese;
        // the same holds for the en and pt checks.
        return currentLocale.language.startsWith("zh")
    }

    /**
     * 判断是否为英文环境
     */
    fun isEnglish(): Boolean {
        val currentLocale = AppConfig.application.resources.configuration.locale
        return currentLocale.language.startsWith("en")
    }

    /**
     * 判断是否为葡萄牙文环境
     */
    fun isPortuguese(): Boolean {
        val currentLocale = AppConfig.application.resources.configuration.locale
        return currentLocale.language.startsWith("pt")
    }

    /**
     * 获取版本号
     */
    fun getVersionCode(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // A non-null AppConfig.VERSION_CODE overrides the package versionCode, but the package
        // lookup still runs first and can throw NameNotFoundException.
        return AppConfig.VERSION_CODE ?: packageInfo.versionCode.toString()
    }

    /**
     * 获取版本名
     */
    fun getVersionName(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Likewise, a non-null VERSION_NAME takes precedence over the package versionName.
        return AppConfig.VERSION_NAME ?: packageInfo.versionName
    }
}
