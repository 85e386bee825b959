/*
 * Looks up the key and value TextViews once, when the holder is created, so bind only has to
 * assign text.
 */
package com.galronix.sc.app.ui.terminal.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R

class KeyValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvKey: TextView = view.findViewById(R.id.tvKey)
    val tvValue: TextView = view.findViewById(R.id.tvValue)
    internal fun bind(key: CharSequence, value: CharSequence) {
        tvKey.text = key
        tvValue.text = value
    }
}
