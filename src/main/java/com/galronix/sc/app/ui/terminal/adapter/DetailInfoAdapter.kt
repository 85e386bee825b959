/*
 * Shows a DetailInfo's title and info text in each row and shows the icon only when showIcon is
 * set. count tallies bind calls for the log line.
 */
package com.galronix.sc.app.ui.terminal.adapter

import android.content.Context
import android.util.Log
import android.view.View
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.app.sc.R
import com.galronix.sc.app.ui.terminal.bean.DetailInfo

class DetailInfoAdapter(
    context: Context, private val data: List<DetailInfo>,
    layoutId: Int
) :
    BaseRecyclerAdapter<DetailInfo>(context, data, layoutId) {

    /**
     * Increments on every bindData call, including rebinds during scrolling, and is never reset.
     */
    var count =0
    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        Log.e(
            "CrashHandler",
            "进来了嘛？第" + count + "次" + position.toString() + "数据：" + data[position].toString()
        )
        count++
        val info = data[position]
        holder.getTextView(R.id.tvName).text = info.title
        holder.getTextView(R.id.tvInfo).text = info.info
        if (info.showIcon) {
            holder.getImageView(R.id.ivIcon).visibility = View.VISIBLE
        } else {
            // GONE also removes the icon's space, unlike INVISIBLE.
            holder.getImageView(R.id.ivIcon).visibility = View.GONE
        }
    }


}
