package com.galronix.app.sdk_retrofit.bean

/**
 * Result of auth/refresh.
 */
data class RefreshToken(
    val access_token: String? = null,
    val refresh_token: String? = null
)
