package com.galronix.sc.app.api

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.sc.app.bean.FirmwareInfo
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * @Description: 固件更新近口
 */
interface FirmwareService {


    /*** 获取最新固件版本*/
    @GET("v2/device/getLatestDeviceFirmware")
    fun getLatestFirmwareInfo(@Query("productType") productType: Int = 6, @Query("deviceId") deviceId: String):
            Deferred<BaseResponse<FirmwareInfo>>


    /**
     * 下载固件
     */
    @Streaming
    @GET
    fun firmwareDownload(@Url url: String): Deferred<ResponseBody>


}
