package com.galronix.app.sdk_retrofit.interceptor

import com.galronix.app.sdk_retrofit.UserManager
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.log.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit

/**
 * 在请求过程中刷新token
 * <pre>
 * @property refreshRetrofit Retrofit? 用于刷新token的retrofit
 * @property refreshTokenUrl String?
 * @property xrequester String
 * @constructor
 */
class TokenAuthenticator(
    val refreshTokenUrl: String?,
    val xrequester: String,
    val refreshRetrofit:Retrofit?) : Authenticator {

    /**
     * OkHttp calls this after a 401. Returning null hands the 401 to the caller; returning a
     * request retries with it.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val url = response.request().url().url().toString()
        Logger.e("url:$url")
        if(refreshTokenUrl==null){
            Logger.e("refurshTokenUrl is null give up")
            return null
        }
        if (!UserToken.isLogin ()) {
            //如果没有登录 那么直接不管
           return null
        } else{
            //如果当前header中有Authorization，那么是刷新token请求出现的401
            if(response.request().header("Authorization")!=null){
                //刷新token过期了那么直接退出登录
                UserToken.logout()
                return null
            }
            // A mismatch means the stored token changed after this request was sent, so it retries
            // with the stored one instead of refreshing again. A request sent without
            // X-Authorization also takes this path.
            if(UserToken.accessToken!=null && !isAccessTokenSameCurrentUser(response)){
                //不是当前用户的accessToken，那么使用当前用户的accessToken重新请求
                return response.request().newBuilder()
                    .header("X-Authorization", UserToken.getBearerAccessToken())
                    .header("X-Requester",xrequester)
                    .build();

            }

            //如果是当前用户token，那么刷新token
            return requestRefreshToken(route,response)
        }

    }

    /**
     * 刷新token
     * @param route Route?
     * @param response Response
     * @return Request?
     */
    private fun requestRefreshToken(route: Route?, response: Response):Request? {
       // Without a refresh token the 401 cannot be recovered and is passed through.
       if(UserToken.refreshToken ==null){
           Logger.e(" user refreshToken is null")
           return null
       }
        Logger.e("refursh token:${refreshTokenUrl}")
        var newAccessToken:String? =null
        var newRefreshToken:String? =null
        val bearerRefreshToken = UserToken.getBearerRefreshToken()
        if(refreshRetrofit!=null && refreshTokenUrl!=null) {
            // authenticate must return synchronously, so the OkHttp thread blocks until the
            // refresh call completes.
            runBlocking {
                // A failed refresh (refused or unreachable) gives up like one without a token.
                val refreshResponse = try {
                    UserManager.requestRefreshToken(refreshRetrofit, bearerRefreshToken, bearerRefreshToken, xrequester)
                } catch (e: Exception) {
                    Logger.e("refursh token failed", e)
                    null
                }
                newAccessToken = refreshResponse?.result?.access_token
                newRefreshToken = refreshResponse?.result?.refresh_token
            }
        }

        Logger.e("refursh token:finish")
        // A null refreshRetrofit or a refresh result without access_token both end here with null.
        if(newAccessToken==null){
            Logger.e("refursh token not get access give up")
           return null
        }

        Logger.e("refursh token success retry it")
        // The retry reads the stored token through UserToken, not newAccessToken.
        return response.request()?.newBuilder()
            ?.header("X-Authorization", UserToken.getBearerAccessToken())
            ?.header("X-Requester",xrequester)?.build()

    }

    /**
     * 是否是当前用户refreshToken
     * @param response Response
     * @return Boolean
     */
    private fun isRefreshTokenSameCurrentUser(response: Response):Boolean{
        val bearerRefreshToken = UserToken.getBearerRefreshToken()
        val requestBearerRefreshToken = response.request().header("Authorization")
        return bearerRefreshToken.equals(requestBearerRefreshToken)
    }

    /**
     * 是否是当前用户accessToken
     * @param response Response
     * @return Boolean
     */
    private fun isAccessTokenSameCurrentUser(response: Response):Boolean{
        return UserToken.getBearerAccessToken().equals(response.request().header("X-Authorization"))
    }
}
