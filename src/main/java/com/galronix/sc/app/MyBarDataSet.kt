/*
 * A bar data set whose entries are looked up in yVals and whose bars are colored by comparing
 * their y value with upLimit.
 */
package com.galronix.sc.app

import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class MyBarDataSet(
    var yVals: List<BarEntry>,
    label: String, var upLimit:Float
) : BarDataSet(yVals, label) {
    override fun getEntryIndex(e: BarEntry?): Int {
        return yVals.indexOf(e)
    }

    // Bars above the upper limit use the second color
    override fun getColor(index: Int): Int {
        // A bar exactly at upLimit keeps mColors[0]. With upLimit 50, y 60 uses mColors[1] and y
        // 50 uses mColors[0].
        return if (yVals[index].y > upLimit) {
            mColors[1]
        } else {
            mColors[0]
        }
    }
}
