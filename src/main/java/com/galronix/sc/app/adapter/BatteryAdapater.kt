package com.galronix.sc.app.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.sc.app.bean.BatteryInfo
import com.galronix.app.sc.R

class BatteryAdapater(
    context: Context, data: List<BatteryInfo>, itemLayoutId: Int
) : BaseRecyclerAdapter<BatteryInfo>(
    context, data, itemLayoutId
) {
    private var data: List<BatteryInfo> = data

    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        val info = data[position]
        holder.getTextView(R.id.tvName).text = info.text
        holder.getTextView(R.id.tvInfo).text = info.value
        // Only the error case sets a colour. Otherwise the text keeps whatever colour the layout
        // gives it.
        if (info.error) {
            holder.getTextView(R.id.tvInfo).setTextColor(Color.RED)
        }
        // The arrow shows only when next is exactly true; null and false both hide it.
        holder.getImageView(R.id.ivNext).visibility = if (info.next == true) View.VISIBLE else View.GONE
        holder.getView(R.id.divide).visibility = View.GONE
    }
}
