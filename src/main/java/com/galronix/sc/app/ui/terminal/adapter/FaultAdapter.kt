/*
 * Fills each fault row with the description and time at its position in faultList.
 */
package com.galronix.sc.app.ui.terminal.adapter

import android.content.Context
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.app.sc.R
import com.galronix.sc.app.ui.terminal.bean.FaultInfo

/**
 * Reassigning faultList changes what bindData reads. The base class keeps the list it was given at
 * construction.
 */
class FaultAdapter(
    context: Context, var faultList: List<FaultInfo>,
    layoutId: Int
) :
    BaseRecyclerAdapter<FaultInfo>(context, faultList, layoutId) {
    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        holder.getTextView(R.id.tvFaultDes).text =
            faultList[position].faultDes
        holder.getTextView(R.id.tvTime).text = faultList[position].time
    }


}
