/*
 * Shows toasts through the application context held in AppConfig. The short and long variants
 * share one mToast, changing its text and duration so that each message reuses the same toast.
 * cancel dismisses that toast and drops it, so the next call builds a new one. The centered
 * variants create a fresh toast on every call. Empty strings show nothing.
 */
package com.galronix.app.sdk_util.utils

import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

import com.galronix.app.sdk_util.config.AppConfig

object ToastUtil {

    /**
     * Shared by showShort and showLong; null before the first of them runs and again after cancel.
     */
    var mToast: Toast? = null

    fun showShort(strId: Int, isSpeak: Boolean = false) {
        showShort(
            AppConfig.application.getString(strId),
            isSpeak
        )
    }

    fun showShort(str: String, isSpeak: Boolean = false) {
        if (!TextUtils.isEmpty(str)) {
            // The first call creates the toast with this text. Later calls reuse it and reset the
            // duration, because showLong may have set it to long.
            if (mToast == null) {

                mToast = Toast.makeText(AppConfig.application, str, Toast.LENGTH_SHORT)
            } else {
                mToast!!.setText(str)
                mToast!!.duration = Toast.LENGTH_SHORT
            }
            mToast!!.show()
        }
    }

    /**
     * The resource is resolved through the application context, so an unknown id throws
     * Resources.NotFoundException before anything is shown.
     */
    fun showLong(strId: Int, isSpeak: Boolean = false) {
        showLong(
            AppConfig.application.getString(strId),
            isSpeak
        )
    }

    fun showLong(str: String, isSpeak: Boolean = false) {
        if (!TextUtils.isEmpty(str)) {
            if (mToast == null) {

                mToast = Toast.makeText(AppConfig.application, str, Toast.LENGTH_LONG)
            } else {
                // The duration is set again because showShort may have left it short.
                mToast!!.setText(str)
                mToast!!.duration = Toast.LENGTH_LONG
            }
            mToast!!.show()
        }
    }

    /**
     * 居中显示Toast
     */
    fun showShortCenter(strId: Int) {
        // Ids that are not positive are ignored. Centered toasts are separate instances, so
        // cancel does not affect them.
        if (strId > 0) {
            val toast = Toast.makeText(
                AppConfig.application,
                strId, Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /**
     * 居中显示Toast
     */
    fun showShortCenter(str: String) {
        if (!TextUtils.isEmpty(str)) {
            val toast = Toast.makeText(
                AppConfig.application,
                str, Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    fun cancel() {
        if (mToast != null) {
            mToast!!.cancel()
            // Dropping the reference makes the next show call build a new toast instead of reusing
            // the cancelled one.
            mToast = null
        }
    }
}
