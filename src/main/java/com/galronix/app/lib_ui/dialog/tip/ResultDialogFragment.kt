/*
 * Shows a result dialog with an optional icon and a line of text. Both are set through chained
 * setters before initViews copies them into the layout.
 */
package com.galronix.app.lib_ui.dialog.tip

import android.widget.ImageView
import android.widget.TextView
import com.galronix.app.lib_ui.R
import com.galronix.app.lib_ui.base.BaseDialogFragment

class ResultDialogFragment:BaseDialogFragment() {
    companion object {
        fun getInstance(): ResultDialogFragment {
            return ResultDialogFragment()
        }
    }
    var icon = 0
    var txt = ""
    override fun getContentViewId(): Int = R.layout.dialog_fragment_result

    fun setResultIcon(icon:Int):ResultDialogFragment{
        this.icon = icon
        return this
    }

    fun setResultTxt(txt:String):ResultDialogFragment{
        this.txt = txt
        return this
    }

    override fun initViews() {
        // Zero means no icon was set, so the image from the layout is left in place.
        if (icon!=0){
            requireView().findViewById<ImageView>(R.id.ivResult).setImageResource(icon)
        }
        requireView().findViewById<TextView>(R.id.tvResult).text = txt
    }

}
