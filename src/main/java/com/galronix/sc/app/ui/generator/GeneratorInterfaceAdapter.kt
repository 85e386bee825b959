/*
 * Renders one row per generator charger module, showing a one-based interface number, the module
 * id or an idle label, and output current and voltage. Current and voltage go through html, which
 * scales the raw integer, adds the unit, wraps positive values in a red font tag and parses the
 * markup into a Spanned for the text view.
 */
package com.galronix.sc.app.ui.generator

import android.content.Context
import android.text.Spanned
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import com.blankj.utilcode.util.StringUtils
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder
import com.galronix.app.sc.R
import com.galronix.lib.charger.GeneratorChargerModule

class GeneratorInterfaceAdapter(
    context: Context,
    private val data: List<GeneratorChargerModule>,
    @LayoutRes itemLayoutId: Int
) : BaseRecyclerAdapter<GeneratorChargerModule>(context, data, itemLayoutId) {


    override fun bindData(holder: RecyclerViewHolder, position: Int) {
        val chargerModule = data[position]
        // Numbering is one-based, so position 0 shows as interface 1.
        holder.getTextView(R.id.tvChargingInterface).text =
            String.format(StringUtils.getString(R.string.charging_interface), position + 1)
        holder.getTextView(R.id.tvChangerName).text =
            String.format(
                StringUtils.getString(R.string.charger_name),
                chargerModule.id ?: StringUtils.getString(R.string.idle)
            )
        holder.getTextView(R.id.tvOutPutCurrent).text=
            html(StringUtils.getString(R.string.output_current), chargerModule.outputCurrent, "A")
        holder.getTextView(R.id.tvOutPutVoltage).text=
            html(StringUtils.getString(R.string.output_voltage), chargerModule.outputVoltage, "V")
    }

    private fun colorText(text: String, isColor: Boolean): String {
        return if (isColor) "<font color=red>$text</font>" else text
    }

    private fun html(desc: String, value: Int, unit: String): Spanned {
        // Raw values are tenths: 125 becomes "12.50" plus the unit, shown in red, while 0 and any
        // negative value show plain, for example "0.00".
        val string = "$desc${colorText(String.format("%.2f", value / 10F) + unit, value > 0)}"
        return HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
