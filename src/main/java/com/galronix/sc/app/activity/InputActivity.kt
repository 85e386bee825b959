/*
 * Opens a one-field input screen. launch puts the title, the hint and the input type into the
 * extras "value1" to "value3", and initView reads them back to set the toolbar, the hint label and
 * the field type. It then focuses the field and asks for the soft keyboard. Confirm shows a
 * success result dialog and does not read the entered text.
 */
package com.galronix.sc.app.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.lib_ui.dialog.tip.ResultDialogFragment
import com.galronix.app.sc.R
import com.optimus.edittextfield.EditTextField

class InputActivity : BaseActivity() {

    companion object{
        /**
         * 启动该界面
         * @param context 上下文对象
         * @param title 标题内容
         * @param hint 提示内容
         * @param inputType 输入类型
         */
        fun launch(context: Context, title: String, hint: String = "", inputType: Int = InputType.TYPE_CLASS_TEXT){
            // These extra keys must match the ones read in initView.
            context.startActivity(Intent(context, InputActivity::class.java).apply {
                putExtra("value1", title)
                putExtra("value2", hint)
                putExtra("value3",inputType)
            })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_input
    }

    override fun initView() {
        intent.getStringExtra("value1")?.let {
            setToolBar(it)
        }
        intent.getStringExtra("value2")?.let {
            // An empty hint leaves the label with the text the layout gives it.
            if (it.isNotEmpty()){
                findViewById<TextView>(R.id.tvHint).text = intent.getStringExtra("value2")
            }
        }
        // The type falls back to plain text when the extra is missing, e.g. when the screen is
        // started without launch.
        findViewById<EditTextField>(R.id.etContent).inputType = intent.getIntExtra("value3", InputType.TYPE_CLASS_TEXT)
        showSoftInputFromWindow(findViewById<EditTextField>(R.id.etContent))
    }

    override fun initListener() {
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            ResultDialogFragment
                .getInstance()
                .setResultIcon(R.drawable.icon_success)
                .setResultTxt(getString(R.string.connect_success))
                .show(supportFragmentManager, null)
        }
    }

    override fun initData() {

    }

    /**
     * The field is focused first so that the keyboard, requested as visible for this window, opens
     * on it.
     */
    private fun showSoftInputFromWindow(editText: EditText) {
        editText.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
}
