/*
 * Generic wrapper pairing an error code and message with a typed payload.
 */
package com.galronix.sc.app.base

data class VinciResponse<T>(
        val errorCode: Int,
        val errorMsg: String,
        val data: T
)
