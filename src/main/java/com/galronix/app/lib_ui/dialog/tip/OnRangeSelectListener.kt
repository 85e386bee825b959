/*
 * Callback that receives a chosen start and end date; returning true asks the dialog to close.
 */
package com.galronix.app.lib_ui.dialog.tip

interface OnRangeSelectListener{
    fun onRangeSelect(startTime: String, endTime: String):Boolean
}
