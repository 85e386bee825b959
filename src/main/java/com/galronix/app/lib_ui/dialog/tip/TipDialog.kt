/*
 * Builds a TipDialog through a chained builder, where the chosen icon type and tip string resource
 * decide which of the layout's icon and text views show.
 */
package com.galronix.app.lib_ui.dialog.tip

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.galronix.app.sc.R

/**
 * A small waiting box: an icon for its type and an optional tip word.
 */
class TipDialog(context: Context) : Dialog(context) {

    companion object {
        const val ICON_TYPE_NOTHING = 0
        const val ICON_TYPE_LOADING = 1
    }

    class Builder(private val context: Context) {
        /**
         * Any type other than ICON_TYPE_LOADING hides the icon.
         */
        private var iconType = ICON_TYPE_LOADING
        /**
         * Zero means no tip, and the text view is then hidden.
         */
        @StringRes
        private var tipWord = 0

        fun setIconType(iconType: Int) = apply { this.iconType = iconType }

        fun setTipWord(@StringRes tipWord: Int) = apply { this.tipWord = tipWord }

        /**
         * Java callers get both create() and create(boolean), and by default the dialog can be
         * cancelled.
         */
        @JvmOverloads
        fun create(cancelable: Boolean = true): TipDialog = TipDialog(context).apply {
            // The layout must be set first, or the findViewById calls below find no views.
            setContentView(R.layout.dialog_tip)
            setCancelable(cancelable)
            findViewById<ImageView>(R.id.ivIcon).apply {
                visibility = if (iconType == ICON_TYPE_LOADING) View.VISIBLE else View.GONE
                setImageResource(android.R.drawable.ic_popup_sync)
            }
            findViewById<TextView>(R.id.tvTip).apply {
                visibility = if (tipWord != 0) View.VISIBLE else View.GONE
                if (tipWord != 0) setText(tipWord)
            }
        }
    }
}
