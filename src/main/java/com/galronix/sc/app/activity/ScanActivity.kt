/*
 * A screen with a back button that finishes it and a link that opens InputActivity for manual
 * entry; initView and initData do nothing.
 */
package com.galronix.sc.app.activity

import android.content.Context
import android.content.Intent
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sc.R

class ScanActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_scan

    override fun initView() {
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        tvInputNum.setOnClickListener {
            // Passes this activity as the context along with the manual_input string from
            // resources.
            InputActivity.launch(this, getString(R.string.manual_input))
        }
    }

    override fun initData() {

    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ScanActivity::class.java))
        }
    }
}

// The views of activity_scan that this page uses
private val ScanActivity.ivBack: android.view.View get() = findViewById(R.id.ivBack)
private val ScanActivity.tvInputNum: android.view.View get() = findViewById(R.id.tvInputNum)
