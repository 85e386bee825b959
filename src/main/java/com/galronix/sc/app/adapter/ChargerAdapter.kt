/*
 * Binds each charger's serial number to a row and picks the row icon from the serial's prefix.
 */
package com.galronix.sc.app.adapter

import android.content.Context
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.sc.app.bean.ChargerInfo
import com.galronix.app.sc.R

class ChargerAdapter(
    context: Context, data: List<ChargerInfo>, itemLayoutId: Int
) : BaseRecyclerAdapter<ChargerInfo>(
    context, data, itemLayoutId
) {
    private var data: List<ChargerInfo> = data

    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        val info = data[position]
        // The prefix check is case-sensitive: a serial starting "EAVG" gets the generator icon,
        // and every other serial, including an empty one, gets the charging icon.
        if (info.serialNumber.startsWith("EAVG")) {
            holder.getImageView(R.id.ivIcon).setBackgroundResource(R.mipmap.ic_generator)
        } else {
            holder.getImageView(R.id.ivIcon).setBackgroundResource(R.mipmap.ic_charging)
        }
        holder.getTextView(R.id.tvName).text = info.serialNumber
    }
}
