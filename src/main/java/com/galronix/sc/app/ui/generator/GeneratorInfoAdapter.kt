/*
 * Binds each FaultInfo in the list to a row, putting its fault description and time into two text
 * views, with rows in list order.
 */
package com.galronix.sc.app.ui.generator

import android.content.Context
import androidx.annotation.LayoutRes
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.app.sc.R
import com.galronix.sc.app.ui.terminal.bean.FaultInfo

class GeneratorInfoAdapter(
    context: Context,
    private val data: List<FaultInfo>,
    @LayoutRes itemLayoutId: Int
) : BaseRecyclerAdapter<FaultInfo>(context, data, itemLayoutId) {
    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        // Indexes the list passed to the constructor directly.
        val faultInfo = data[position]
        holder.getTextView(R.id.tvFaultDes).text = faultInfo.faultDes
        holder.getTextView(R.id.tvTime).text = faultInfo.time
    }
}
