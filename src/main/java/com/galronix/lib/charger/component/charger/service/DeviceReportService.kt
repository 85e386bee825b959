/*
 * Retrofit endpoints that send device data to the server, each returning a Deferred to await in a
 * coroutine. report posts one DeviceReportInfo as a JSON body, and reportBatch posts a list in a
 * single request. reportUserStatus sends form-encoded fields instead of a body.
 */
package com.galronix.lib.charger.component.charger.service

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.lib.charger.component.charger.model.DeviceReportInfo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeviceReportService {

    @POST("common/v1/open/deviceReport/saveOne/")
    fun report(@Body body: DeviceReportInfo): Deferred<BaseResponse<Any>>

    @POST("common/v1/open/deviceReport/saveBatch/")
    fun reportBatch(@Body body: List<DeviceReportInfo>): Deferred<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("common/v1/deviceReport/useStatus")
    fun reportUserStatus(
        @Field("bizType")
        bizType: String,//项目code
        @Field("bizKey")
        bizKey: String, //用户手机MAC地址
        @Field("appVersion")
        appVersion: String, //手机APP版本
        @Field("firmwareVersion")
        firmwareVersion: String, //设备固件版本
        @Field("timestamp")
        timestamp: Long //客户端使用时间戳
    ): Deferred<BaseResponse<Any>>

}
