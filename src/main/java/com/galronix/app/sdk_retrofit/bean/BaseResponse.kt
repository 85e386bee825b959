/*
 * Holds one server reply: a string status code, message, timestamp, typed result and a result
 * count. The isSuccess, isFailed and isTokenEffect flags are all read from code alone, and
 * checkCode turns any non-success reply into a BadCodeException.
 */
package com.galronix.app.sdk_retrofit.bean

class BaseResponse<T> {

    companion object{
        const val SUCCESS_CODE = "000000"
        const val GENERAL_ERROR_CODE = "000001"
        const val TOKEN_EFFECT = "000002"
        const val BUSINESS_ERROR_CODE = "010000"
        const val GENERAL_DEALER_CODE = "011000"
        const val INVALID_DEALER_CODE = "011001"
        const val INSUFFICIENT_DEALER_BALANCE = "011002" //可用余额不足
        const val INVALID_TOKEN = 401
    }

    var httpStatus:Int = 0
    var code: String? = null
    var message: String? = null
    var timestamp: String? = null
    var result: T? = null
    var resultNum: Int = 0

    val isSuccess: Boolean
        get() = code == SUCCESS_CODE

    val isFailed: Boolean
        get() = !isSuccess

    val isTokenEffect:Boolean
    get() = code == TOKEN_EFFECT

    /**
     * The thrown exception carries the reply's code and httpStatus. A null code also throws, and a
     * success code does not throw whatever httpStatus holds.
     */
    @Throws(BadCodeException::class)
    fun checkCode() {
        if (!isSuccess)
            throw BadCodeException(message).apply {
                badCode = code
                this.httpStatus = this@BaseResponse.httpStatus
            }
    }
}
