package com.galronix.sc.app.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.sc.app.bean.BatteryInfo
import com.galronix.app.sc.R

class BatteryAdapter(
    context: Context, data: List<BatteryInfo>, itemLayoutId: Int
) : BaseRecyclerAdapter<BatteryInfo>(
    context, data, itemLayoutId
) {
    private var data: List<BatteryInfo> = data
    private var infoColors: ColorStateList? = null

    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        val info = data[position]
        holder.getTextView(R.id.tvName).text = info.text
        holder.getTextView(R.id.tvInfo).text = info.value
        // Error values are red. The others get the layout's colour back, read from the first row
        // bound (before any row is red), since a recycled row may have shown an error.
        if (infoColors == null) infoColors = holder.getTextView(R.id.tvInfo).textColors
        if (info.error) {
            holder.getTextView(R.id.tvInfo).setTextColor(Color.RED)
        } else {
            holder.getTextView(R.id.tvInfo).setTextColor(infoColors)
        }
        // The arrow shows only when next is exactly true; null and false both hide it.
        holder.getImageView(R.id.ivNext).visibility = if (info.next == true) View.VISIBLE else View.GONE
        holder.getView(R.id.divide).visibility = View.GONE
    }
}
