/*
 * Runs the low-cost terminal screen: a tabbed ViewPager of sections, a toolbar titled from the
 * launch intent, and an exit back to MainActivity when the charger service connection closes.
 * initView builds the pager and tabs, then starts two coroutines, one tied to device updates and
 * one waiting for the close signal. launcher is the way in and supplies the "id" and "value"
 * extras. onDestroy ends the BLE link unless the activity is only being recreated.
 */
package com.galronix.sc.app.ui.terminal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.adapter.LowCostSectionsPagerAdapter
import com.galronix.sc.app.bean.ChargerInfo
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

class TerminalLowcostActivity : BaseActivity(), DetailFragmentLowCost.OnFragmentInteractionListener,
    TerminalLowCostFragment.OnFragmentInteractionListener {
    override fun getLayoutResId(): Int = R.layout.activity_terminal

    override fun initData() {

    }

    override fun initView() {

        // Create the adapter that will return a fragment for each primary
        // section of the activity.
        val sectionsPagerAdapter = LowCostSectionsPagerAdapter(this, supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabLayout)
        tabs.setupWithViewPager(viewPager)

        // Each emission of the current device re-reads the "id" extra and sets it as the toolbar
        // title. runCatching keeps an exception from cancelling the collection; it only prints the
        // stack trace.
        lifecycleScope.launch {
            ChargerDeviceManager.subscribeCurrentDevice()
                .collect {
                    kotlin.runCatching {
                        intent.getStringExtra("id")?.let {
                            setToolBar(it)
                        }
                    }.onFailure {
                        it.printStackTrace()
                    }
                }
        }

        // launchWhenStarted suspends the block while the activity is below STARTED. A close that
        // happens in the background therefore shows its toast and navigates only once the screen
        // is visible again.
        lifecycleScope.launchWhenStarted {
            ChargerService.closeFuture().await()
            ToastUtils.showLong(R.string.bluetooth_disconnected)
            MainActivity.launchCleanTop(this@TerminalLowcostActivity)
            finish()
        }


    }

    override fun initListener() {
    }

    override fun onFragmentInteraction(uri: Uri) {
        Log.e(TAG, uri.toString())
    }

    /**
     * Leaving this screen by any path drops the BLE link; a configuration change, which recreates
     * it, keeps the link.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) ChargerService.disconnectBLE()
    }

    companion object {
        /**
         * The "id" extra becomes the toolbar title in initView. ChargerInfo must be Parcelable or
         * Serializable for this putExtra call to compile.
         */
        fun launcher(context: Context, name: String, info: ChargerInfo) {
            val intent = Intent(context, TerminalLowcostActivity::class.java)
            intent.putExtra("id", name)
            intent.putExtra("value", info)
            context.startActivity(intent)
        }

        private const val TAG = "TerminalLowcostActivity"
    }
}
