/*
 * Dialog fragment showing an ArcProgress with a percentage drawn at its centre and an optional
 * message. getInstance stores gravity, cancelability, maximum and message in the arguments, and
 * onCreate reads them back into fields. setProgress, getProgress and setMessage_ use requireView,
 * so they work only while the dialog's view exists.
 */
package com.galronix.app.lib_ui.dialog

import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.czp.library.ArcProgress
import com.galronix.app.lib_ui.R
import com.galronix.app.lib_ui.base.BaseDialogFragment
import com.galronix.app.sdk_util.utils.AndroidUtil

class ProgressDialog : BaseDialogFragment() {
    var maxProgress = 0
    var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` calls throw if the fragment was created without arguments, so instances should
        // come from getInstance.
        mGravity = arguments!!.getInt(GRAVITY_FLAG)
        mIsCancelable = arguments!!.getBoolean(CANCELABLE)
        maxProgress = arguments!!.getInt(MAX_PROGRESS)
        message = arguments?.getString(MESSAGE)
    }

    override fun getContentViewId(): Int = R.layout.dialog_progress

    override fun initViews() {
        requireView().findViewById<ArcProgress>(R.id.progress)
            .setOnCenterDraw { canvas, _, x, y, _, progress ->
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.strokeWidth = 15F
                paint.textSize = AndroidUtil.dp2px(requireContext(), 16F)
                paint.color = ContextCompat.getColor(requireContext(), R.color.theme_green)

                // Integer percentage: maxProgress 200 with progress 50 gives 50*100/200 = 25,
                // shown as "25%". With maxProgress 0, the raw progress value is shown.
                val currProgress = if (maxProgress == 0) progress else progress * 100 / maxProgress
                val text = ("$currProgress%")
                val offset = paint.measureText(text) / 2

                // ascent is negative, so this sum halved gives the offset that puts the text's
                // vertical middle on y; `offset` does the same horizontally.
                val verticalOffset = (paint.descent() + paint.ascent()) / 2
                canvas.drawText(
                    text,
                    x - offset,
                    y - verticalOffset,
                    paint
                )
            }
        // The default message "" leaves the message view's layout text unchanged.
        if (!message.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvMessage)!!.run{
                text = message
            }
        }
    }

    /**
     * Updates the message after the dialog is shown; requireView throws if called before the view
     * is created.
     */
    fun setMessage_(msg: String){
        requireView().findViewById<TextView>(R.id.tvMessage)!!.run{
            text = msg
        }
    }

    fun setMessage_(msgResId: Int){
        requireView().findViewById<TextView>(R.id.tvMessage)!!.run{
            text = getString(msgResId)
        }
    }



    /**
     * The value is stored as given; the percentage against maxProgress is worked out only when the
     * centre is drawn.
     */
    fun setProgress(currProgress: Int) {
        requireView().findViewById<ArcProgress>(R.id.progress)?.run {
            progress = currProgress
        }
    }

    fun getProgress(): Int = requireView().findViewById<ArcProgress>(R.id.progress)!!.progress


    companion object {
        val GRAVITY_FLAG = "value1"
        val CANCELABLE = "value2"
        val MAX_PROGRESS = "maxProgress"
        val MESSAGE = "message"
        /**
         * Defaults give a centred, cancelable dialog with no maximum, which shows raw progress,
         * and no message.
         */
        fun getInstance(
            gravity: Int = Gravity.CENTER,
            cancelable: Boolean = true,
            maxProgress: Int = 0,
            message: String = "", //该字段若需要动态修改，外部可以自行调用setMessage_方法
        ): ProgressDialog {
            val dialog = ProgressDialog()
            val bundle = Bundle()
            bundle.putInt(GRAVITY_FLAG, gravity)
            bundle.putBoolean(CANCELABLE, cancelable)
            bundle.putInt(MAX_PROGRESS, maxProgress)
            bundle.putString(MESSAGE, message)
            dialog.arguments = bundle
            return dialog
        }
    }
}
