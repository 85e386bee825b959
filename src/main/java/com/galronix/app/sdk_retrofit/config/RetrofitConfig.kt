/*
 * Response-code strings and an Application reference left null until a caller assigns it.
 */
package com.galronix.app.sdk_retrofit.config

import android.app.Application

object RetrofitConfig {

    val REQUEST_CODE_SUCCESS = "000000"

    val REQUEST_CODE_FAILED = "000001"

    val REQUEST_CODE_TOKEN_EFFECT = "000002"

    val REQUEST_CODE_TOKEN_INVALID = "-203"

    var application: Application? = null

}
