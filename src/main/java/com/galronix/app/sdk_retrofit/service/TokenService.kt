/*
 * Declares the token refresh call. It posts with no body and passes the refresh credential, the
 * current authorization and the requester identity only as request headers, returning a Deferred
 * result.
 */
package com.galronix.app.sdk_retrofit.service

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.app.sdk_retrofit.bean.RefreshToken
import kotlinx.coroutines.Deferred
import retrofit2.http.Header
import retrofit2.http.POST

interface TokenService {

    @POST("auth/refresh")
    fun refreshToken(
        @Header("X-Authorization") refreshToken: String,
        @Header("Authorization") authorization: String,
        @Header("X-Requester") requester: String
    ): Deferred<BaseResponse<RefreshToken>>

}
