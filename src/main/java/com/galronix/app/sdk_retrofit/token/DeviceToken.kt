/*
 * Keeps the device's access and refresh tokens and a process-local login flag. The token
 * properties read and write through to the persistence functions in DeviceTokenKt. The flag starts
 * false on every process start and is not restored from storage, unlike UserToken's flag. Login
 * and logout change the flag only through compare-and-set, so subscribers get one event per real
 * transition.
 */
package com.galronix.app.sdk_retrofit.token

import android.util.Log
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 设备Token及其登录状态
 */
object DeviceToken {

    private const val TAG = "DeviceToken"

    /**
     * 设备Token
     */
    var accessToken: String? = null
        get() = getDeviceToken()
        set(value) {
            // The getter never reads this backing field; every read goes back to storage.
            field = value
            saveDeviceToken(value)
        }

    /**
     * 刷新设备Token的凭证
     */
    var refreshToken: String? = null
        get() = getDeviceRefreshToken()
        set(value) {
            field = value
            saveDeviceRefreshToken(value)
        }

    @Volatile
    private var loginState: AtomicBoolean = AtomicBoolean(false)

    /**
     * 设备Token的状态
     */
    private val tokenChannel = ConflatedBroadcastChannel<Boolean>()

    /**
     * 使用账号登陆
     */
    fun login(accessToken: String, refreshToken: String?) {
        this@DeviceToken.accessToken = accessToken
        this@DeviceToken.refreshToken = refreshToken
        // A repeated login while already logged in still overwrites both tokens, but it does not
        // emit a second event.
        if (loginState.compareAndSet(false, true)) {
            onLogin()
        }
    }

    /**
     * 退出登录
     */
    fun logout() {
        this@DeviceToken.accessToken = null
        // Reads the stored refresh credential and saves the same value again, so logout leaves it
        // in storage.
        this@DeviceToken.refreshToken = this@DeviceToken.refreshToken
        if (loginState.compareAndSet(true, false)) {
            onLogout()
        }
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        return loginState.get()
    }

    /**
     * 登录后的处理
     */
    private fun onLogin() {
        Log.e(TAG, "on login")
        // The conflated channel keeps only the latest value. A later subscriber therefore receives
        // the current state at once.
        tokenChannel.offer(true)
    }

    /**
     * 退出登录
     */
    private fun onLogout() {
        Log.e(TAG, "on logout")
        tokenChannel.offer(false)
    }

    /**
     * Each call opens a separate subscription, which the caller has to cancel when finished.
     */
    fun subscribeToken() = tokenChannel.openSubscription()

    fun getBearerAccessToken() = generateBearerToken(accessToken)

    fun getBearerRefreshToken() = generateBearerToken(refreshToken)

    /**
     * 生成Bearer Token
     */
    fun generateBearerToken(token: String?): String {
        // Returns the token unchanged. A null token becomes the text "null".
        return "$token"
    }
}
