/*
 * Adds shared headers to each request before it proceeds: the locale as X-Language, X-Requester,
 * an encrypted IMEI for URLs containing "/open/", and a bearer access token when requestToken is
 * true.
 */
package com.galronix.app.sdk_retrofit.interceptor

import com.galronix.app.gs.general.encryption.RSA
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.log.Logger
import java.net.URLEncoder
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 统一header，设置语言，token统一过滤
 * @property xrequester String
 * @property requestToken Boolean
 * @constructor
 */
open class HeadInterceptor(val requestToken: Boolean,val xrequester: String) : Interceptor{
    val TAG:String="HeadInterceptor"
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        // Locale.toString gives forms such as "zh_CN"; header() replaces any X-Language the caller
        // set.
        val language = Locale.getDefault().toString()
        requestBuilder.header("X-Language", language)
        // A caller's own X-Requester is kept; addHeader runs only when it is absent.
        if(request.header("X-Requester")==null){
            requestBuilder.addHeader("X-Requester", xrequester)
        }
        val url = request.url().url().toString()
        // Substring match over the whole URL, query included.
        if(url.contains("/open/")){
            if(request.header("IMEI")==null){
                //IMEI 经 RSA 加密后再 URL 编码
                var imei:String=AppConfig.imei
                var imeiData = URLEncoder.encode(RSA.RSAEncodeStr(imei), "UTF-8")
                requestBuilder.addHeader("IMEI", imeiData)
            }
            Logger.e("request v3 url:${request.url().url()}")
        }
        if(!requestToken){//如果不设置token 那么直接请求
            return chain.proceed(requestBuilder.build())
        }

        // A request that already carries X-Authorization keeps it and skips the stored token.
        if(request.header("X-Authorization")!=null){
            return chain.proceed(requestBuilder.build())
        }

        // Without a stored token the request is still sent, just without X-Authorization.
        if(!UserToken.accessToken.isNullOrEmpty()){
            requestBuilder.addHeader("X-Authorization", UserToken.getBearerAccessToken())
        } else{
            if(UserToken.accessToken.isNullOrEmpty()){
                Logger.e("request url:${request.url().url()} token is null")
            }
        }

        return chain.proceed(requestBuilder.build())
    }
}
