/*
 * Converts dp to whole pixels with the context's density, cutting off any fraction.
 */
package com.galronix.app.lib_ui

import android.content.Context
import com.galronix.app.sdk_util.utils.AndroidUtil

object ScreenUtil {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = AndroidUtil.dp2px(context, dp).toInt()
}
