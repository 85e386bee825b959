/*
 * Retrofit endpoints for log upload. uploadFile sends the file as multipart parts, and
 * reportOSSFile then registers the stored file as form fields, using the ossKey and fileSize from
 * the upload reply.
 */
package com.galronix.sc.app.ui.log

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FileService {

    @Multipart
    @POST("gs/uploadFile")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part storagePath: MultipartBody.Part
    ): Deferred<BaseResponse<UploadFileResponse>>


    /**
     * A null deviceCode is left out of the form body, because Retrofit skips null field values.
     */
    @FormUrlEncoded
    @POST("gs/uploadLog")
    fun reportOSSFile(
        @Field("type") type: String = "5",
        @Field("imei") imei: String,
        @Field("ossKey") ossKey: String,
        @Field("fileName") fileName: String,
        @Field("fileSize") fileSize: String = "0",
        @Field("deviceCode") deviceCode: Int? = null
    ): Deferred<BaseResponse<String>>
}
