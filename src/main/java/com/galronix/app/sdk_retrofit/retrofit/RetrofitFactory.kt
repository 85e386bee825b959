/*
 * Creates a Retrofit client whose OkHttpClient has the given timeouts, then lets the caller's
 * config change the builder before it is built.
 */
package com.galronix.app.sdk_retrofit.retrofit

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit clients of RetrofitManager: Gson bodies and Deferred calls; config adds each
 * client's own interceptors and authenticator.
 */
object RetrofitFactory {

    fun createRetrofit(
        context: Context,
        baseUrl: String,
        connectTimeout: Long,
        readTimeout: Long,
        writeTimeout: Long,
        config: (url: String, builder: OkHttpClient.Builder) -> Unit
    ): Retrofit {
        // All three timeouts are read as milliseconds, so 15000 means 15 seconds.
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
        // Runs after the timeouts are set, so config may add interceptors or override those
        // timeouts; its url argument is baseUrl.
        config(baseUrl, builder)
        // Retrofit rejects a baseUrl whose path does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }
}
