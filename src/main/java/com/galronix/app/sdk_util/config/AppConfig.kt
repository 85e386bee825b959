/*
 * Holds process-wide settings in one singleton. The lateinit fields throw
 * UninitializedPropertyAccessException if read before startup code assigns them, while the others
 * start with fixed defaults.
 */
package com.galronix.app.sdk_util.config

import android.app.Application

object AppConfig {
    lateinit var application:Application

    lateinit var buildFlavor: String
    /**
     * 版本号
     */
    lateinit var VERSION_CODE: String

    /**
     * 版本名
     */
    lateinit var VERSION_NAME: String

    /**
     * 版本类型
     */
    var VERSION_TYPE = "5"

    var SERVER_TYPE = "eav"

    var debug = false


    lateinit var imei: String

    lateinit var BUILD_TYPE: String
}
