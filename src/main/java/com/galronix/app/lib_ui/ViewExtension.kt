/*
 * Supplies click listeners that filter taps: one ignores taps until a delayed post re-enables it,
 * the other counts taps, reports each to a callback and resets after a quiet interval.
 */
package com.galronix.app.lib_ui

import android.view.View

class ViewExtension {

    class NoDoubleClickListener(val listener: (v: View)->Unit) : View.OnClickListener {
        var enableClick = true

        override fun onClick(v: View) {
            if (enableClick) {
                enableClick = false
                listener.invoke(v)
                // Clicks come back on 1000 ms after this tap; taps before then are dropped, not
                // queued.
                v.postDelayed({enableClick = true},1000)
            }
        }
    }

    class MultipleClickListener(
        val totalCount: Int,
        val intervalMill: Long,
        val onMultipleClick: (view: View, clickedCount : Int, clickTotalCount: Int, isFinish: Boolean)-> Unit) : View.OnClickListener {

        @Volatile  private var clickCount = 0
        @Volatile  private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            lastClickTime = System.currentTimeMillis()
            clickCount ++
            if (clickCount >= totalCount) {
                onMultipleClick(v, clickCount, totalCount, true)
            }else {
                onMultipleClick(v, clickCount, totalCount, false)
            }
            // reset the count once no further click arrives within the interval
            v.postDelayed(object : Runnable{
                override fun run() {
                    // A check posted by an earlier tap sees the newer lastClickTime and does
                    // nothing, so the reset needs intervalMill without taps.
                    if (System.currentTimeMillis() - lastClickTime >= intervalMill) {
                        clickCount = 0
                        onMultipleClick.invoke(v, clickCount, totalCount, false)
                    }
                }
            }, intervalMill)

        }
    }

}
