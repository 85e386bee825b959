/*
 * Holds the user's name, id, roles and tokens as properties whose getters and setters read and
 * write storage through UserTokenKt. The login flag lives in an AtomicBoolean that is restored
 * from the "User" preferences of AppConfig.application when the object first loads. Login and
 * logout flip the flag only via compare-and-set. Each real transition is announced on a conflated
 * broadcast channel and saved back to the "User" preferences. Tokens and the flag therefore sit in
 * two different preference files and can disagree. For example, tokens written while
 * RetrofitConfig.application is null are lost, yet the flag is still stored.
 */
package com.galronix.app.sdk_retrofit.token

import android.content.Context
import android.util.Log
import com.galronix.app.sdk_util.config.AppConfig
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.consumeAsFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用户登陆状态信息
 */
object UserToken {

    private const val TAG = "UserToken"

    /**
     * Like the properties below, this getter ignores the backing field and always reads storage.
     */
    var userName: String? = null
        get() = getUser()
        set(value) {
            field = value
            saveUser(value)
        }

    /**
     * Token
     */
    var accessToken: String? = null
        get() = getToken()
        set(value) {
            field = value
            saveToken(value)
        }

    /**
     * 刷新Token的凭证
     */
    var refreshToken: String? = null
        get() = getRefreshToken()
        set(value) {
            field = value
            saveRefreshToken(value)
        }

    /**
     * A null id is saved as -1 and read back as null.
     */
    var userId: Int? = null
        get() = getUserId()
        set(value) {
            field = value
            saveUserId(value)
        }

    var roleTypes: String? = null
        get() = getRoleTypes()
        set(value) {
            field = value
            saveRoleTypes(value)
        }

    @Volatile
    private var loginState: AtomicBoolean = AtomicBoolean(false)

    /**
     * This init block runs before tokenChannel is created below. The restored flag is never
     * offered to the channel, so subscribers see nothing until the first transition.
     */
    init {
        val sp = AppConfig.application.getSharedPreferences("User", Context.MODE_PRIVATE)

        // AppConfig.application is used without a null check. It has to be set before UserToken is
        // first touched.
        loginState.set(sp.getBoolean("isLogin", false))
    }
    /**
     * 用户Token状态
     */
    private val tokenChannel = ConflatedBroadcastChannel<Boolean>()

    /**
     * 使用账号登陆
     */
    fun login(accessToken: String, refreshToken: String?) {
        this@UserToken.accessToken = accessToken
        this@UserToken.refreshToken = refreshToken
        // Calling login again while logged in only replaces the tokens and emits no event.
        if (loginState.compareAndSet(false, true)) {
            onLogin()
        }
    }

    /**
     * 退出登录
     */
    fun logout() {
        // The stored tokens are dropped before the flag changes. User name, id and roles stay in storage.
        accessToken = null
        refreshToken = null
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
        // Listeners are notified before the flag is written to storage.
        tokenChannel.offer(true)
        val sp = AppConfig.application.getSharedPreferences("User", Context.MODE_PRIVATE)

        sp.edit().putBoolean("isLogin", true).apply()
    }

    /**
     * 退出登录
     */
    private fun onLogout() {
        Log.e(TAG, "on logout")
        tokenChannel.offer(false)
        val sp = AppConfig.application.getSharedPreferences("User", Context.MODE_PRIVATE)
        sp.edit().putBoolean("isLogin", false).apply()
    }

    /**
     * Every call opens a new subscription. The resulting flow consumes its channel, so each flow
     * can be collected only once.
     */
    fun subscribeToken() = tokenChannel.openSubscription().consumeAsFlow()

    fun getBearerAccessToken() = generateBearerToken(accessToken)

    fun getBearerRefreshToken() = generateBearerToken(refreshToken)

    /**
     * 生成Bearer Token
     */
    fun generateBearerToken(token: String?): String {
        // For example, "abc" gives "Bearer abc", and a null token gives "Bearer null".
        return "Bearer $token"
    }
}
