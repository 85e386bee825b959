/*
 * Builds and holds the app's Retrofit clients, each made by RetrofitFactory.createRetrofit from a
 * base URL, three timeouts and a lambda that adds interceptors and an authenticator to the OkHttp
 * builder. init must run before any getter or lateinit field is used, or Kotlin throws
 * UninitializedPropertyAccessException. Inside init, gsManagerRetrofit is assigned first because
 * the device-report and file clients hand it to their TokenAuthenticator. getUrlRetrofit and
 * getFileRetrofit build a new client on every call and cache nothing.
 */
package com.galronix.app.sdk_retrofit.retrofit

import android.app.Application
import android.content.Context
import com.galronix.app.sdk_retrofit.config.UrlConfig
import com.galronix.app.sdk_retrofit.interceptor.HeadInterceptor
import com.galronix.app.sdk_retrofit.interceptor.TokenAuthenticator
import com.galronix.app.sdk_util.log.Logger
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * 类描述：retroft管理工具 <br></br>
 */
object RetrofitManager {
    //超时时间  单位毫秒
    private const val CONNECT_TIMEOUT = 15 * 1000L
    /**
     * All timeouts are in milliseconds, e.g. 30 * 1000L = 30000 ms for normal reads and writes.
     */
    private const val READ_TIMEOUT = 30 * 1000L
    private const val WRITE_TIMEOUT = 30 * 1000L
    /**
     * 10 * 60 * 1000L = 600000 ms, ten minutes, for slow file transfers; public, so other code can
     * reuse it.
     */
    const val FILE_WRITE_TIMEOUT = 10 * 60 * 1000L
    const val FILE_READ_TIMEOUT = 10 * 60 * 1000L
    /**
     * Assigned only in init; deviceReportRetrofit has no getter here and is read directly.
     */
    lateinit var loginRetrofit: Retrofit
    lateinit var gsManagerRetrofit: Retrofit
    lateinit var deviceReportRetrofit: Retrofit
    lateinit var fileRetrofit: Retrofit
    lateinit var oosRetrofit: Retrofit

    /**
     * The same value goes to every HeadInterceptor and TokenAuthenticator built in this object.
     */
    val XREQUESTER = "cha"

    /**
     * @param application    application
     */
    fun init(
        application: Application,
        loginUrl: String,
        controllerUrl: String,
        managerUrl: String,
        refreshTokenUrl: String
    ) {
        // The URLs are written at error level.
        Logger.e("loginUrl:$loginUrl")
        Logger.e("controllerUrl:$controllerUrl")
        Logger.e("managerUrl:$managerUrl")
        Logger.e("refurshToken:$refreshTokenUrl")
        //初始化工程化接口
        gsManagerRetrofit = RetrofitFactory.createRetrofit(
            application,
            managerUrl,
            CONNECT_TIMEOUT,
            READ_TIMEOUT,
            WRITE_TIMEOUT
        )
        { url, okHttpBuilder ->
            //使用拦截器设置请求头信息
            okHttpBuilder.addInterceptor(HeadInterceptor(true, XREQUESTER))
            // At Level.NONE this interceptor logs nothing; it only records traffic if the level is
            // changed.
            val loggingInterceptor =
                HttpLoggingInterceptor()
            loggingInterceptor.setLevel(
                HttpLoggingInterceptor.Level.NONE
            )
            okHttpBuilder.addInterceptor(loggingInterceptor)
            // OkHttp calls the authenticator when a response is 401; here the third argument is
            // null, since the manager client is still being built.
            okHttpBuilder.authenticator(
                TokenAuthenticator(
                    refreshTokenUrl,
                    XREQUESTER,
                    null
                )
            )
        }

        // Takes its base URL from UrlConfig rather than from init's parameters, and passes
        // gsManagerRetrofit, which must already be assigned above.
        deviceReportRetrofit = RetrofitFactory.createRetrofit(
            application,
            UrlConfig.deviceReportUrl,
            CONNECT_TIMEOUT,
            READ_TIMEOUT,
            WRITE_TIMEOUT
        )
        { url, okHttpBuilder ->
            //使用拦截器设置请求头信息
            okHttpBuilder.addInterceptor(HeadInterceptor(true, XREQUESTER))
            val loggingInterceptor =
                HttpLoggingInterceptor()
            loggingInterceptor.setLevel(
                HttpLoggingInterceptor.Level.NONE
            )
            okHttpBuilder.addInterceptor(loggingInterceptor)
            okHttpBuilder.authenticator(
                TokenAuthenticator(
                    refreshTokenUrl,
                    XREQUESTER,
                    gsManagerRetrofit
                )
            )
        }

        //初始化登录接口
        loginRetrofit = RetrofitFactory.createRetrofit(
            application,
            loginUrl,
            CONNECT_TIMEOUT,
            READ_TIMEOUT,
            WRITE_TIMEOUT
        ) { url, okHttpBuilder ->
            //使用拦截器设置请求头信息
            okHttpBuilder.addInterceptor(HeadInterceptor(false, XREQUESTER))

        }
        //初始化文件传输接口
        fileRetrofit = RetrofitFactory.createRetrofit(
            application,
            managerUrl,
            CONNECT_TIMEOUT,
            FILE_READ_TIMEOUT,
            FILE_WRITE_TIMEOUT
        ) { url, okHttpBuilder ->
            okHttpBuilder.addInterceptor(HeadInterceptor(true, XREQUESTER))
            // Same base URL as gsManagerRetrofit, but built with the ten-minute read and write
            // timeouts.
            val loggingInterceptor =
                HttpLoggingInterceptor()
            loggingInterceptor.setLevel(
                HttpLoggingInterceptor.Level.NONE
            )
            okHttpBuilder.addInterceptor(loggingInterceptor)
            // Like the device-report client, this uses gsManagerRetrofit in its authenticator.
            okHttpBuilder.authenticator(
                TokenAuthenticator(
                    refreshTokenUrl,
                    XREQUESTER,
                    gsManagerRetrofit
                )
            )
        }
        // Uses controllerUrl with file timeouts and sets no authenticator, so a 401 here gets no
        // token handling.
        oosRetrofit = RetrofitFactory.createRetrofit(
            application,
            controllerUrl,
            CONNECT_TIMEOUT,
            FILE_READ_TIMEOUT,
            FILE_WRITE_TIMEOUT
        ) { url, okHttpBuilder ->
            okHttpBuilder.addInterceptor(HeadInterceptor(true, XREQUESTER))
            val loggingInterceptor =
                HttpLoggingInterceptor()
            loggingInterceptor.setLevel(
                HttpLoggingInterceptor.Level.NONE
            )
            okHttpBuilder.addInterceptor(loggingInterceptor)
        }
    }

    // 通过登录获取service
    fun <T> getLoginService(service: Class<T>): T {
        // Retrofit.create returns a proxy for the interface; this fails if init has not run.
        return loginRetrofit.create(service)
    }

    // 通过管理接口获取service
    fun <T> getManagerService(service: Class<T>): T {
        // Calls go through the manager client's header interceptor and authenticator.
        return gsManagerRetrofit.create(service)
    }

    // 通过文件获取service
    fun <T> getFileService(service: Class<T>): T {
        // Suited to long uploads or downloads because of the file timeouts.
        return fileRetrofit.create(service)
    }

    // 通过文件获取service
    fun <T> getOOSService(service: Class<T>): T {
        // Calls get request headers but no authenticator.
        return oosRetrofit.create(service)
    }

    /**
     * 通过 ur 获取retrofit实例
     */
    fun getUrlRetrofit(context: Context, url: String): Retrofit {
        // The lambda is empty, so this client adds no headers and no authenticator; its url
        // parameter shadows the function's url.
        return RetrofitFactory.createRetrofit(
            context,
            url,
            CONNECT_TIMEOUT,
            READ_TIMEOUT,
            WRITE_TIMEOUT
        ) { url, okHttpBuilder ->
        }
    }

    /**
     * 通过 ur 获取retrofit实例
     */
    fun getFileRetrofit(context: Context, url: String): Retrofit {
        // Adds only the header interceptor, with file timeouts; a 401 is not retried.
        return RetrofitFactory.createRetrofit(
            context,
            url,
            CONNECT_TIMEOUT,
            FILE_READ_TIMEOUT,
            FILE_WRITE_TIMEOUT
        ) { url, okHttpBuilder ->
            //使用拦截器设置请求头信息
            okHttpBuilder.addInterceptor(HeadInterceptor(true, XREQUESTER))
        }
    }
}
