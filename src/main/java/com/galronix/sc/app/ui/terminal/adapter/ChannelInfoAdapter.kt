/*
 * Binds one ChannelInfo per row: a status label from the numeric state, and for any state other
 * than 0 the name, an optional id, an optional voltage and a battery icon chosen by SOC. Holders
 * are recycled, so every branch sets or clears what it shows.
 */
package com.galronix.sc.app.ui.terminal.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.app.sc.R
import com.galronix.app.sdk_util.log.Logger
import com.galronix.sc.app.ui.terminal.bean.ChannelInfo

class ChannelInfoAdapter(
    var context: Context,
    private val data: List<ChannelInfo>,
    layoutId: Int
) : BaseRecyclerAdapter<ChannelInfo>(context, data, layoutId) {
    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        val channelInfo = data[position]
        // State codes map as 2 charging, 0 idle, 4 maintenance and 1 connected. Any other code,
        // such as 3, shows an empty label.
        holder.getTextView(R.id.tvChannelStatus).text =
            when (channelInfo.state) {
                2 -> {
                    context.getString(R.string.charging)
                }
                0 -> {
                    context.getString(R.string.idle)
                }
                4 -> {
                    context.getString(R.string.maintenance)
                }
                1 -> {
                    context.getString(R.string.connected)
                }
                else -> {
                    ""
                }
            }

        val ivBattery: ImageView = holder.getImageView(R.id.ivState)
        // Idle rows blank the text and show the unknown-battery icon, so that values from a row
        // bound earlier do not remain. Visibility is left as it was, which is harmless because the
        // text is empty.
        if (channelInfo.state == 0) {
            holder.getTextView(R.id.tvName).text = ""
            ivBattery.setImageResource(R.drawable.ic_battery_unknown_black_24dp_r20)
            holder.getTextView(R.id.tvId).text = ""
            holder.getTextView(R.id.tvVoltage).text = ""
        } else {
            holder.getTextView(R.id.tvName).text = channelInfo.name

            // INVISIBLE keeps the field's space in the layout. The else branch must restore
            // VISIBLE, because a recycled holder may still be hidden from an earlier row.
            if (null == channelInfo.id) {
                holder.getTextView(R.id.tvId).visibility = View.INVISIBLE
            } else {
                holder.getTextView(R.id.tvId).visibility = View.VISIBLE
                holder.getTextView(R.id.tvId).text = String.format(
                    context.getString(R.string.smart_battery_id),
                    channelInfo.id
                )
            }

            Logger.e("AH29BatteryStatusMessage  更新数据SOC " + channelInfo.voltage)
            if (null == channelInfo.voltage) {
                holder.getTextView(R.id.tvVoltage).visibility = View.INVISIBLE
            } else {
                holder.getTextView(R.id.tvVoltage).visibility = View.VISIBLE
                holder.getTextView(R.id.tvVoltage).text = String.format(
                    context.getString(R.string.voltage1),
                    channelInfo.voltage
                )
            }

            Logger.e("AH29BatteryStatusMessage  更新数据SOC " + channelInfo.soc)
            // The ranges overlap at their ends, and Kotlin takes the first match. So 20 picks the
            // 20 icon, 50 the 50 icon, 80 the 80 icon and 90 the 80..90 branch. A value below 0 or
            // above 100 matches nothing and leaves the icon as previously set.
            val soc = channelInfo.soc.toInt()
            when (soc) {
                in 0..20 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_20_red_24dp_r90)
                }
                in 20..30 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_30_red_24dp_r90)
                }
                in 30..50 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_50_red_24dp_r90)
                }
                in 50..60 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_60_orange_24dp_r90)
                }
                in 60..80 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_80_black_24dp_r90)
                }
                in 80..90 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_90_green_24dp_r90)
                }
                in 90..99 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_90_green_24dp_r90)
                }
                in 100..100 -> {
                    ivBattery.setImageResource(R.drawable.ic_battery_charging_full_black_24dp_r90)
                }
            }

        }

    }

}
