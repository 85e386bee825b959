package com.galronix.app.sdk_retrofit

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.app.sdk_retrofit.bean.RefreshToken
import com.galronix.app.sdk_retrofit.bean.UserInfo
import com.galronix.app.sdk_retrofit.service.TokenService
import com.galronix.app.sdk_retrofit.token.UserToken
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import retrofit2.Retrofit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the shared token refresh state and the login flag; login and logout emit on the channel
 * only when the flag changes.
 */
object UserManager {

    /**
     * Volatile so callers that lose the race see the Deferred stored by the caller that started
     * the refresh.
     */
    @Volatile
    private var tokenRefreshFuture: Deferred<BaseResponse<RefreshToken>>? = null

    private val tokenRefreshing = AtomicBoolean(false)

    var userInfo: UserInfo? = null

    private val userTokenAvailChannel: ConflatedBroadcastChannel<Boolean> =
        ConflatedBroadcastChannel()


    private val accountAvail = AtomicBoolean(false)

    init {
        // The starting state follows whether an access token is already stored.
        if (UserToken.accessToken != null) login()
        else logout()
    }

    /**
     * token 过期刷新操作全局只允许有一个有效的刷新请求
     */
    suspend fun requestRefreshToken(
        refreshRetrofit:Retrofit,
        refreshToken: String,
        authorization: String,
        xrequester: String
    ): BaseResponse<RefreshToken>? {
        // Only the caller that flips the flag from false to true sends a request; the others await
        // that same Deferred, which is stored under the same lock as the flip so they never miss it.
        return if (synchronized(this) {
                tokenRefreshing.compareAndSet(false, true).also {
                    if (it) tokenRefreshFuture = refreshRetrofit.create(TokenService::class.java)
                        .refreshToken(refreshToken, authorization, xrequester)
                }
            }
        ) {
            return try {
                tokenRefreshFuture!!.await().apply {
                    // A null result stores null tokens.
                    UserToken.accessToken = result?.access_token
                    UserToken.refreshToken = result?.refresh_token
                }
            } finally {
                // Cleared however the refresh ends, so a failed one does not block the next.
                tokenRefreshing.compareAndSet(true, false)
            }
        } else tokenRefreshFuture?.await()
    }

    fun login() {
        // Emits only on a real change, so repeated login calls send nothing more.
        if (accountAvail.compareAndSet(false, true)) {
            userTokenAvailChannel.offer(true)
        }
    }

    fun logout() {
        if (accountAvail.compareAndSet(true, false)) {
            userTokenAvailChannel.offer(false)
        }
    }

    fun isLogin(): Boolean {
        return accountAvail.get()
    }
}
