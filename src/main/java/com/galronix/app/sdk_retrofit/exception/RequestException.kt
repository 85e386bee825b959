/*
 * Turns request failures into user-facing strings and forces a re-login when the server reports
 * certain auth errors. The companion holds a Context that setContext must supply before getMessage
 * or getString run, since mContext is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException. For an HTTP 401, both getMessage and checkKickOff read the
 * whole error body, decode it with Gson into BaseResponse and branch on its string code. Other
 * HTTP statuses and known exception types map to fixed string resources. checkKickOff acts only on
 * 401 bodies whose code is a token error or a login elsewhere, clearing the token and opening the
 * login screen on the main thread.
 */
package com.galronix.app.sdk_retrofit.exception

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galronix.app.sdk_retrofit.R
import com.galronix.app.sdk_retrofit.bean.BadCodeException
import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.ActivityStackManager
import com.galronix.app.sdk_util.config.AppConfig
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import retrofit2.HttpException

class RequestException {
    /**
     * Local numeric categories, kept as Int values separate from the string server codes in the
     * companion.
     */
    object ERROR {
        /**
         * 未知错误
         */
        val UNKNOWN = 1000

        /**
         * 解析错误
         */
        val PARSE_ERROR = 1001

        /**
         * 网络错误
         */
        val NETWORK_ERROR = 1002

        /**
         * 协议出错
         */
        val HTTP_ERROR = 1003

        /**
         * 证书出错
         */
        val SSL_ERROR = 1005
    }

    /**
     * Inner, so creating one needs a RequestException instance; getMessage matches it by type and
     * ignores its message and code.
     */
    inner class ServerException : RuntimeException() {
        override var message: String? = null
        var code: Int = 0
    }

    companion object {
        /**
         * Set by setContext and read by getString, so every message lookup depends on that call
         * having run first.
         */
        private lateinit var mContext: Context

        /**
         * 未知错误
         */
        const val UNKNOWN_ERROR = "-99"

        /**
         * Plain HTTP status codes compared with HttpException.code() in getMessage; only 401 leads
         * to parsing the body.
         */
        const val FORBIDDEN = 403// 拒绝访问

        const val UNAUTHORIZED = 401// 未授权

        const val BAD_GATEWAY = 502// 错误网关

        const val NOT_FOUND = 404// 不存在

        const val INTERNAL_SERVER_ERROR = 500// 内部服务器错误

        const val REQUEST_TIMEOUT = 408// 请求超时

        const val GATEWAY_TIMEOUT = 504// 网关超时

        const val SERVICE_UNAVAILABLE = 503// 服务不可用

        /**
         * 请求方法错误
         */
        const val LOGIN_AUTH_REQUEST_METHOD_ERROR = "-100"

        /**
         * 用户名或密码空
         */
        const val LOGIN_AUTH_USERNAME_OR_PWD_EMPTY = "-101"

        /**
         * 用户不存在
         */
        const val LOGIN_AUTH_USER_NOT_FOUND = "-102"

        /**
         * 用户密码无效
         */
        const val LOGIN_AUTH_PASSWORD_INVALID = "-103"

        /**
         * 用户已登录
         */
        const val LOGIN_AUTH_USER_LOGGED_IN = "-104"

        /**
         * 用户已在其他设备登录
         */
        const val LOGIN_AUTH_USER_LOGGED_IN_AT_OTHER = "-105"

        /**
         * 密码尝试次数达到限制
         */
        const val PWD_EXCEED_FREQUENCY_LIMIT = "-107"

        /**
         * 登录验证码错误
         */
        const val LOGIN_AUTH_FAIL_VERIFY_CODE = "-108"

        /**
         * 无法登陆
         */
        const val LOGIN_AUTH_FAIL_WORKING = "-109"

        /**
         * Token验证错误
         * Header中没有Authorization字段
         */
        const val JWT_AUTH_HEADER_EMPTY = "-200"

        /**
         * Authorization字段不以Bearer开头
         */
        const val JWT_AUTH_HEADER_INVALID = "-201"

        /**
         * token字符串为空
         */
        const val JWT_AUTH_TOKEN_EMPTY = "-202"

        /**
         * token字符串不合法
         */
        const val JWT_AUTH_TOKEN_INVALID = "-203"

        /**
         * Token已经过期
         */
        const val JWT_AUTH_TOKEN_EXPIRED = "-204"

        /**
         * 非法的access_token
         */
        const val JWT_AUTH_ILLEGAL_ACCESS_TOKEN = "-205"

        /**
         * 非法的refresh_token
         */
        const val JWT_AUTH_ILLEGAL_REFRESH_TOKEN = "-206"

        /**
         * 用户注销
         */
        const val JWT_AUTH_USER_LOGOUT = "-207"

        /**
         * 用户没有访问权限
         */
        const val JWT_AUTH_NO_PERMISSION = "-208"

        /**
         * Must be called before getMessage, which resolves every message through getString and so
         * through the Context stored here.
         */
        fun setContext(context: Context) {
            mContext = context
        }

        fun getString(strResId: Int): String {
            return mContext.getString(strResId)
        }

        /**
         * Returns an empty string for any Throwable that matches none of the branches, since msg
         * starts empty and only the branches assign it; a 401 returns early from inside the nested
         * when instead.
         */
        fun getMessage(e: Throwable): String {
            var msg = ""
            // printStackTrace writes the trace to standard error; the log line then records the
            // exception's simple class name and localized message.
            val stackTrace = e.printStackTrace()
            Log.e(
                    "RequestException", "stackTrace: $stackTrace className:${e.javaClass.simpleName} msg:${e.localizedMessage} ")
            if (e is HttpException) {
                when (e.code()) {
                    REQUEST_TIMEOUT -> msg = getString(R.string.http_error_408)
                    BAD_GATEWAY -> msg = getString(R.string.http_error_502)
                    FORBIDDEN -> msg = getString(R.string.http_error_403)
                    NOT_FOUND -> msg = getString(R.string.http_error_404)
                    SERVICE_UNAVAILABLE -> msg = getString(R.string.http_error_503)
                    GATEWAY_TIMEOUT -> msg = getString(R.string.http_error_504)
                    INTERNAL_SERVER_ERROR -> msg = getString(R.string.http_error_500)
                    // The body is parsed to choose a message tied to the server's code, e.g. a
                    // body whose code is "-204" returns the jwt_auth_token_expired string.
                    UNAUTHORIZED -> {
                        val errorBody = e.response()?.errorBody()
                        // errorBody!! throws NullPointerException when the response or its error
                        // body is null, and that exception leaves getMessage.
                        val source = errorBody!!.source()
                        try {
                            // Requesting Long.MAX_VALUE makes the source buffer the whole body; a
                            // failure here is only printed, and whatever was already buffered is
                            // still read below.
                            source.request(Long.MAX_VALUE) // request the entire body.
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        val buffer = source.buffer()
                        // The charset falls back to UTF-8 when the content type names none;
                        // contentType()!! throws if the body has no Content-Type.
                        val charset = errorBody.contentType()!!.charset(Charset.forName("UTF-8"))
                        // Reading from a clone leaves the source buffer unconsumed, so the same
                        // bytes are still there when checkKickOff reads the body.
                        val responseBodyString = buffer.clone().readString(charset!!)
                        val baseResponse =
                                Gson().fromJson(responseBodyString, BaseResponse::class.java)
                        // Codes are matched as exact strings; a code that is not listed, including
                        // null, returns unknown_error.
                        when (baseResponse.code) {
                            LOGIN_AUTH_REQUEST_METHOD_ERROR -> return getString(R.string.login_auth_request_method_error)
                            LOGIN_AUTH_USERNAME_OR_PWD_EMPTY -> return getString(R.string.login_auth_username_or_pwd_empty)
                            LOGIN_AUTH_USER_NOT_FOUND -> return getString(R.string.login_auth_user_not_found)
                            LOGIN_AUTH_PASSWORD_INVALID -> return getString(R.string.login_auth_password_invalid)
                            LOGIN_AUTH_USER_LOGGED_IN -> return getString(R.string.login_auth_user_logged_in)
                            LOGIN_AUTH_USER_LOGGED_IN_AT_OTHER -> return getString(R.string.login_auth_user_logged_in_at_other)
                            PWD_EXCEED_FREQUENCY_LIMIT -> return getString(R.string.login_auth_user_logged_many_error)
                            LOGIN_AUTH_FAIL_VERIFY_CODE -> return getString(R.string.verification_code_error)
                            LOGIN_AUTH_FAIL_WORKING -> return getString(R.string.can_not_login)
                            JWT_AUTH_HEADER_EMPTY -> return getString(R.string.jwt_auth_header_empty)
                            JWT_AUTH_HEADER_INVALID -> return getString(R.string.jwt_auth_header_invalid)
                            JWT_AUTH_TOKEN_EMPTY -> return getString(R.string.jwt_auth_token_empty)
                            JWT_AUTH_TOKEN_INVALID -> return getString(R.string.jwt_auth_token_invalid)
                            JWT_AUTH_TOKEN_EXPIRED -> return getString(R.string.jwt_auth_token_expired)
                            JWT_AUTH_ILLEGAL_ACCESS_TOKEN -> return getString(R.string.jwt_auth_illegal_access_token)
                            JWT_AUTH_ILLEGAL_REFRESH_TOKEN -> return getString(R.string.jwt_auth_illegal_refresh_token)
                            JWT_AUTH_USER_LOGOUT -> return getString(R.string.jwt_auth_user_logout)
                            JWT_AUTH_NO_PERMISSION -> return getString(R.string.jwt_auth_no_permission)
                            else -> return getString(R.string.unknown_error)
                        }
                    }
                    else -> msg = getString(R.string.network_error)
                }
            } else if (e is ServerException) {
                // Every ServerException gets the same generic string; its own message is not used.
                msg = getString(R.string.server_exception)
            } else if (e is JsonParseException || e is JSONException) {
                // Gson and org.json parse failures share one message.
                msg = getString(R.string.json_parse_exception)
            } else if (e is ConnectException) {
                msg = getString(R.string.connect_exception)
            } else if (e is SSLHandshakeException) {
                msg = getString(R.string.ssl_handshake_exception)
            } else if (e is UnknownHostException) {
                msg = getString(R.string.unknown_host_exception)
            } else if (e is SocketTimeoutException) {
                msg = getString(R.string.socket_timeout_exception)
            } else if (e is BadCodeException) {
                // BadCodeException shows its own message to the user and falls back to
                // unknown_error only when that message is null.
                msg = if (e.message != null) e.message!! else getString(R.string.unknown_error)
            }
            return msg
        }

        /**
         * Has an effect only for an HTTP 401. Any other error returns without doing anything. The
         * body is read through a buffer clone, just as getMessage reads it, so the buffered bytes
         * stay in place for the other method.
         */
        fun checkKickOff(e: Throwable) {
            if (e is HttpException) {
                when (e.code()) {
                    UNAUTHORIZED -> {
                        val responseBodyString: String?
                        val errorBody = e.response()?.errorBody()
                        val source = errorBody!!.source()
                        try {
                            source.request(Long.MAX_VALUE) // request the entire body.
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        val buffer = source.buffer()
                        val charset = errorBody.contentType()!!.charset(Charset.forName("UTF-8"))
                        responseBodyString = buffer.clone().readString(charset!!)
                        // code?.toInt() gives null for a missing code, which matches no branch,
                        // and a non-numeric code throws NumberFormatException. The range covers
                        // all eight JWT codes, and -105 is added to it, e.g. "-204" becomes -204,
                        // inside -207..-200, so the user is logged out.
                        val baseResponse =
                                Gson().fromJson(responseBodyString, BaseResponse::class.java)
                        // Token errors (-207..-200) or a login on another device force a re-login
                        when (baseResponse.code?.toInt()) {
                            in JWT_AUTH_USER_LOGOUT.toInt()..JWT_AUTH_HEADER_EMPTY.toInt(), LOGIN_AUTH_USER_LOGGED_IN_AT_OTHER.toInt() -> {
                                // Launched on the main dispatcher, so the logout, the activity
                                // teardown and the new start all run on the main thread;
                                // checkKickOff returns before they run.
                                GlobalScope.launch(Dispatchers.Main) {
                                    UserToken.logout()
                                    UserToken.userId = null
                                    // Existing activities are finished before the login screen is
                                    // opened by its action string.
                                    ActivityStackManager.finishAllActivity()
                                    val intent = Intent("com.galronix.sc.app.LOGIN")
                                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                    // called on the application rather than on an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    AppConfig.application.startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a cause with a numeric code; message is a separate mutable field that starts null
     * instead of taking the cause's message.
     */
    class ResponseThrowable(throwable: Throwable,
            // 异常对应的错误码
            var code: Int) : Exception(throwable) {
        override var message: String? = null
    }
}
