/*
 * Plain RecyclerView adapter that shows KeyValue pairs through KeyValueViewHolder and draws a
 * divider under every row except the last.
 */
package com.galronix.sc.app.ui.terminal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.sc.app.ui.terminal.bean.KeyValue

class KeyValueAdapter(context: Context, val items: List<KeyValue>) :
    RecyclerView.Adapter<KeyValueViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyValueViewHolder {
        // With a null root, attachToRoot is ignored and the inflated view is returned unattached.
        // The root's layout params are therefore not resolved against the RecyclerView.
        val view = inflater.inflate(R.layout.item_key_value, null, true)
        return KeyValueViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: KeyValueViewHolder, position: Int) {
        holder.bind(items[position].key, items[position].value)
        // With 3 items, positions 0 and 1 show the line and position 2 hides it. Both cases are
        // set because holders are reused across positions.
        holder.itemView.findViewById<TextView>(R.id.tvLine).visibility =
            if (position == itemCount - 1) View.GONE else View.VISIBLE
    }
}
