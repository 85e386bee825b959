/*
 * Lets the user pick a start and end date and hands both to an OnRangeSelectListener. getInstance
 * puts gravity and cancelable into arguments, and the setters store the title, button label and
 * listener. initViews fills both date fields with today's date and then wires up the clicks.
 * Tapping a date field opens a date picker that writes its choice back into that field. The
 * confirm button reads both fields as text and passes them on, closing the dialog only when the
 * listener returns true.
 */
package com.galronix.app.lib_ui.dialog.tip

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.galronix.app.lib_ui.R
import com.galronix.app.lib_ui.base.BaseDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SelectDataIntervalDialogFragment : BaseDialogFragment() {
    companion object {
        fun getInstance(
            gravity: Int = Gravity.CENTER,
            cancelable: Boolean = true
        ): SelectDataIntervalDialogFragment {
            val selectDataIntervalDialogFragment = SelectDataIntervalDialogFragment()
            val bundle = Bundle()
            bundle.putInt("value1", gravity)
            bundle.putBoolean("value2", cancelable)
            selectDataIntervalDialogFragment.arguments = bundle
            return selectDataIntervalDialogFragment
        }
    }

    var mTitle = "提示"
    var mButtonName = "确定"
    var listener: OnRangeSelectListener? = null
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    fun setTitle(title: String): SelectDataIntervalDialogFragment {
        this.mTitle = title
        return this
    }

    fun setButtonName(buttonName: String): SelectDataIntervalDialogFragment {
        this.mButtonName = buttonName
        return this
    }

    fun setOnRangeSelectListener(listener: OnRangeSelectListener): SelectDataIntervalDialogFragment {
        this.listener = listener
        return this
    }

    override fun getContentViewId(): Int = R.layout.dialog_fragment_select_data_interval

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
        requireView().findViewById<Button>(R.id.btnConfirm).text = mButtonName
        // Both fields start at the current date, formatted as a four-digit year, month and day
        // joined by hyphens.
        requireView().findViewById<TextView>(R.id.tvStartTime).text = SimpleDateFormat("yyyy-MM-dd").format(Date())
        requireView().findViewById<TextView>(R.id.tvEndTime).text = SimpleDateFormat("yyyy-MM-dd").format(Date())
        initListener()
    }

    fun initListener() {
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            selectTime(true)
        }
        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            selectTime(false)
        }
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // The range is passed on only when neither field still shows its placeholder string.
            // If the listener is null, the tap does nothing.
            if (requireView().findViewById<TextView>(R.id.tvStartTime).text.toString() != getString(R.string.start_time)
                && requireView().findViewById<TextView>(R.id.tvEndTime).text.toString() != getString(R.string.end_time)) {
                listener?.apply {
                    // The dates are sent as the displayed strings, so the listener must parse them
                    // itself. Returning false keeps the dialog open with the chosen dates.
                    if (onRangeSelect(requireView().findViewById<TextView>(R.id.tvStartTime).text.toString(), requireView().findViewById<TextView>(
                            R.id.tvEndTime).text.toString())){
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        requireView().findViewById<ImageButton>(R.id.ibtnClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * isStartTime picks which field receives the result: true writes tvStartTime, false writes
     * tvEndTime.
     */
    private fun selectTime(isStartTime:Boolean) {
        val pvTime = TimePickerBuilder(activity,
            OnTimeSelectListener { date, v ->
                val dateStr = (SimpleDateFormat("yyyy-MM-dd")).format(date.time)
                if (isStartTime){
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = dateStr
                }else{
                    requireView().findViewById<TextView>(R.id.tvEndTime).text = dateStr
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .build()
        // The picker always opens at the current date, not at the date already shown in the field.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }
}
