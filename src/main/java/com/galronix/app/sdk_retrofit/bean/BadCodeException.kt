package com.galronix.app.sdk_retrofit.bean

/**
 * Thrown by BaseResponse.checkCode for an answer whose code is not the success code.
 */
class BadCodeException(message: String?) : Exception(message) {
    var badCode: String? = null
    var httpStatus: Int = 0
}
