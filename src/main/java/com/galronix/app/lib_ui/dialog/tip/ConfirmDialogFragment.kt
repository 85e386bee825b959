/*
 * Builds a simple confirm dialog. getInstance packs gravity and cancelable into the arguments
 * Bundle, and onCreate copies them into the base class fields. The chained setters store the title
 * and message, which initViews then writes into the layout. Both close buttons share the one
 * onClick handler, which dismisses the dialog.
 */
package com.galronix.app.lib_ui.dialog.tip

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.galronix.app.lib_ui.R
import com.galronix.app.lib_ui.base.BaseDialogFragment

class ConfirmDialogFragment : BaseDialogFragment(), View.OnClickListener {
    companion object {
        /**
         * The keys value1 and value2 must match the ones read back in onCreate. The defaults give
         * a centred, cancelable dialog.
         */
        fun getInstance(
            gravity: Int = Gravity.CENTER,
            cancelable: Boolean = true
        ): ConfirmDialogFragment {
            val confirmDialogFragment = ConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putInt("value1", gravity)
            bundle.putBoolean("value2", cancelable)
            confirmDialogFragment.arguments = bundle
            return confirmDialogFragment
        }
    }

    var mTitle = "提示"
    var mMessage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment was built without getInstance, because arguments is then
        // null.
        mGravity = arguments!!.getInt("value1")
        mIsCancelable = arguments!!.getBoolean("value2")
    }

    override fun getContentViewId(): Int = R.layout.dialog_fragment_confirm

    /**
     * This only stores the value. The text reaches the screen when initViews runs, so call it
     * before the dialog is shown.
     */
    fun setTitle(title: String):ConfirmDialogFragment {
        this.mTitle = title
        return this
    }

    fun setMessage(message: String):ConfirmDialogFragment {
        this.mMessage = message
        return this
    }

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
        requireView().findViewById<TextView>(R.id.tvMessage).text = mMessage
        requireView().findViewById<ImageButton>(R.id.ibtnClose).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnClose).setOnClickListener(this)
    }

    /**
     * A null view, or any id other than the two close buttons, is ignored.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.btnClose, R.id.ibtnClose -> this.dismiss()
            }
        }
    }

}
