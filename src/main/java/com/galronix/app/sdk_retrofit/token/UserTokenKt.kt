/*
 * Reads and writes the user's id, name, tokens and roles in the same package-named preferences
 * file that the device tokens use, with separate keys. Every function starts from
 * RetrofitConfig.application. When it is null, setters do nothing and getters return null. The
 * `return` statements inside `apply` exit the whole function, because `apply` is inline.
 */
@file:JvmName("UserTokenKt")

package com.galronix.app.sdk_retrofit.token

import android.content.Context
import com.galronix.app.sdk_retrofit.config.RetrofitConfig

/**
 * 获取用户Id
 */
fun getUserId(): Int? {
    RetrofitConfig.application?.apply {
        val sharedPreferences = this.getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // -1 marks "no id", since an Int preference cannot hold null.
        val userId = sharedPreferences.getInt("userId", -1)

        // A stored 42 reads back as 42, and a missing key defaults to -1 and becomes null. A
        // genuine id of -1 would also read as null.
        return if (userId == -1) {
            null
        } else {
            userId
        }
    }

    return null
}

/**
 * 持久化存储用户Id
 */
fun saveUserId(userId: Int?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences = this.getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // A null id writes -1 instead of removing the key, so the reader maps it back to null.
        sharedPreferences.edit().putInt("userId", userId ?: -1).apply()
    }
}

/**
 * 持久化存储用户名
 */
fun saveUser(user: String?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // Writes apply to memory immediately and reach disk asynchronously. A null name removes
        // the key.
        sharedPreferences.edit().putString("userName", user).apply()
    }
}

/**
 * 获取用户名
 */
fun getUser(): String? {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        return sharedPreferences.getString("userName", null)
    }

    return null
}

/**
 * 持久化存储用户Token
 */
fun saveToken(token: String?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // A null token removes the key, so a later read returns null.
        sharedPreferences.edit().putString("token", token).apply()
    }
}

/**
 * 获取用户Token
 */
fun getToken(): String? {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        return sharedPreferences.getString("token", null)
    }

    // Returned only when no application is configured.
    return null
}

/**
 * 持久化存储刷新用户Token的凭证
 */
fun saveRefreshToken(refreshToken: String?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // Logout passes null here, which removes the stored refresh credential.
        sharedPreferences.edit().putString("refreshToken", refreshToken).apply()
    }
}

/**
 * 获取刷新用户Token的凭证
 */
fun getRefreshToken(): String? {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        return sharedPreferences.getString("refreshToken", null)
    }

    return null
}


/**
 * 持久化存储用户权限
 */
fun saveRoleTypes(roleTypes: String?) {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // The roles are kept as a single string and are not parsed here.
        sharedPreferences.edit().putString("roleTypes", roleTypes).apply()
    }
}

/**
 * 获取用户权限
 */
fun getRoleTypes(): String? {
    RetrofitConfig.application?.apply {
        val sharedPreferences = getSharedPreferences(this.packageName + "_preferences", Context.MODE_MULTI_PROCESS)
        // Returns null when no roles have been saved or when they were cleared with null.
        return sharedPreferences.getString("roleTypes", null)
    }

    return null
}
