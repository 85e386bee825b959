/*
 * Converts dp to pixels from display metrics and passes on version data from MobileUtil.
 */
package com.galronix.app.sdk_util.utils

import android.content.Context
import android.content.res.Resources

/**
 * Screen sizes and the app's version, for the UI.
 */
object AndroidUtil {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * Uses the system density and rounds half up, so 10 dp at density 2.75 gives 27.5 + 0.5, which
     * is 28.
     */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    fun getDeviceWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getVersionCode(context: Context): Int = MobileUtil.getVersionCode(context).toInt()

    fun getVersionName(context: Context): String = MobileUtil.getVersionName(context)
}
