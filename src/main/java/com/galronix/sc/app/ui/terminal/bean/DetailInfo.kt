/*
 * Mutable row model: a title, optional info text, icon flag and click listener.
 */
package com.galronix.sc.app.ui.terminal.bean

import android.view.View

class DetailInfo(
        var title: String,
        var info: String = "",
        var showIcon: Boolean = false,
        var listener: View.OnClickListener? = null
)
