/*
 * Retrofit calls returning Deferred BaseResponse results: one checks the server for a newer app
 * version, the other posts the installed version as form fields.
 */
package com.galronix.sc.app.api

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.sc.app.bean.Version
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VersionApi {


    /**
     * Platform and channel are fixed in the query string; type defaults to "5" unless a caller
     * passes another.
     */
    @GET("cha/common/checkVersionNew?platform=android&channel=eavision")
    fun checkVersion(
            @Query("version") version: Int,
            @Query("userId") userId: String,
            @Query("type") type: String = "5"
    ): Deferred<BaseResponse<Version>>


    @FormUrlEncoded
    @POST("cha/common/reportVersionInfo")
    fun reportVersionInfo(@Field("type") type: String = "5",
                          @Field("userId") userId: String,
                          @Field("imei") imei: String,
                          @Field("currentVersion") currentVersion: String):
            Deferred<BaseResponse<Any>>


}
