package com.galronix.app.sdk_retrofit.bean

/**
 * Result of auth/login.
 */
data class LoginResult(
    val userId: Int? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null
)
