/*
 * Declares the Retrofit endpoints for logging in, sending verification codes, logging out and
 * fetching the person's profile. Each method returns a Deferred of BaseResponse, so callers await
 * it inside a coroutine. This requires a call adapter that produces Deferred to be registered on
 * the Retrofit builder. The form-encoded calls send their parameters as form fields. Logout and
 * the profile call send no parameters at all.
 */
package com.galronix.app.sdk_retrofit.service

import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.app.sdk_retrofit.bean.LoginResult
import com.galronix.app.sdk_retrofit.bean.UserInfo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Kotlin default arguments are filled in on the caller side. A login without an authcode therefore
 * still sends an authcode field, with an empty value.
 */
interface LoginService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("auth/login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("imei") imei: String,
        @Field("authcode") authcode: String = ""
    ): Deferred<BaseResponse<LoginResult>>

    /**
     * 发送登录验证码
     */
    @FormUrlEncoded
    @POST("v2/common/sendLoginVerCode")
    fun sendAuthCode(
        @Field("telephone") telephone: String,
        @Field("type") type: String = "8"
    ): Deferred<BaseResponse<String>>

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("gs/common/sendVerificationCode")
    fun sendSMS(
        @Field("passwd") passwd: String,
        @Field("oldPasswd") oldPasswd: String
    ): Deferred<BaseResponse<String>>

    /**
     * 退出登录
     */
    @POST("auth/logout")
    fun logout(): Deferred<BaseResponse<String>>

    /**
     * 获取个人信息
     */
    @GET("cha/getPersonInfo")
    fun getPersonInfo(): Deferred<BaseResponse<UserInfo>>
}
