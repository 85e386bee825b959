/*
 * Persists the device tokens in the shared preferences file named after the package plus
 * "_preferences", under their own keys. When RetrofitConfig.application is null, each save is
 * skipped silently and each read returns null.
 */
@file:JvmName("DeviceTokenKt")

package com.galronix.app.sdk_retrofit.token

import android.content.Context
import com.galronix.app.sdk_retrofit.config.RetrofitConfig

/**
 * 持久化存储设备Device Token
 *
 */
fun saveDeviceToken(token: String?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences =
            getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        // Passing null removes the key.
        sharedPreferences.edit().putString("device_token", token).apply()
    }
}

/**
 * 获取设备Device Token
 */
fun getDeviceToken(): String? {
    RetrofitConfig.application?.apply {
        val sharedPreferences =
            getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // Because apply is inline, this return leaves getDeviceToken itself, not just the lambda.
        return sharedPreferences.getString("device_token", null)
    }
    // Reached only when no application is configured.
    return null
}

/**
 * 持久化存储刷新设备Device Token的凭证
 */
fun saveDeviceRefreshToken(refreshToken: String?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences =
            getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        sharedPreferences.edit().putString("device_refreshToken", refreshToken).apply()
    }
}

/**
 * 获取刷新设备Device Token的凭证
 */
fun getDeviceRefreshToken(): String? {
    RetrofitConfig.application?.apply {
        val sharedPreferences =
            getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        return sharedPreferences.getString("device_refreshToken", null)
    }
    return null
}
