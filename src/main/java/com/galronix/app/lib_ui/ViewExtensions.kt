package com.galronix.app.lib_ui

import android.view.View

/** Extensions functions of view */

fun View.setOnNoDoubleClickListener(listener: View.OnClickListener) {
    // This delegates to the lambda overload, so the wrapped listener gets the same one-second
    // lockout.
    setOnNoDoubleClickListener {
        listener.onClick(it)
    }
}

fun View.setOnNoDoubleClickListener(listener: (v : View) -> Unit) {
    setOnClickListener(ViewExtension.NoDoubleClickListener(listener))
}

/** onMultipleClick:  clickedCount: clicked count I got, clickTotalCount: the count you want to click */
fun View.setOnMultipleClickListener(totalCount : Int, intervalMill: Long, onMultipleClick: (view: View, clickedCount : Int, clickTotalCount: Int, isFinish: Boolean)-> Unit) {
    // This replaces any earlier click listener. The new listener starts its count at zero.
    setOnClickListener(ViewExtension.MultipleClickListener(totalCount, intervalMill, onMultipleClick))
}
