/*
 * Hosts a tabbed pager of terminal pages for the connected charger and keeps its title and
 * lifetime tied to that charger connection. On each emission of the current-device flow the title
 * is reset from the "id" extra that the companion's launcher puts on the intent. When the charger
 * connection closes, the screen shows a toast, brings up the main screen and finishes. Leaving the
 * screen for good ends the BLE connection.
 */
package com.galronix.sc.app.ui.terminal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.adapter.SectionsPagerAdapter
import com.galronix.sc.app.bean.ChargerInfo
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class TerminalActivity : BaseActivity(), DetailFragment.OnFragmentInteractionListener,
    TerminalFragment.OnFragmentInteractionListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_terminal
    }

    override fun initData() {
    }

    override fun initView() {
        viewPager.adapter = SectionsPagerAdapter(this, supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)

        lifecycleScope.launch {
            // The emitted device is ignored; each emission only re-applies the "id" extra as the
            // toolbar title, and collection stops with the lifecycle scope.
            ChargerDeviceManager.subscribeCurrentDevice().collect {
                try {
                    val deviceName: String? = intent.getStringExtra("id")
                    deviceName?.let {
                        setToolBar(it)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        // Once the charger connection closes, return to the main screen
        lifecycleScope.launchWhenStarted {
            // Under launchWhenStarted the code after this await resumes only while the activity is
            // at least started, so the toast and navigation never run in the background.
            ChargerService.closeFuture().await()
            ToastUtils.showLong(R.string.bluetooth_disconnected)
            MainActivity.launchCleanTop(this@TerminalActivity)
            finish()
        }
    }

    override fun initListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving this screen ends the BLE connection; a configuration change, which recreates it,
        // keeps it.
        if (!isChangingConfigurations) ChargerService.disconnectBLE()
    }

    override fun onFragmentInteraction(uri: Uri) {
        // Fragment interactions are only logged, at error level.
        Log.e(TAG, uri.toString())
    }

    companion object {
        private const val TAG = "TerminalActivity"

        /**
         * "id" feeds the toolbar title in initView; "value" is put on the intent but not read in
         * this class.
         */
        fun launcher(context: Context, name: String, info: ChargerInfo) {
            val intent = Intent(context, TerminalActivity::class.java)
            intent.putExtra("id", name)
            intent.putExtra("value", info)
            context.startActivity(intent)
        }
    }
}

// The views of activity_terminal that this page uses
private val TerminalActivity.viewPager: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.viewPager)
/**
 * Like viewPager, each read calls findViewById again, so it resolves only after the layout is set.
 */
private val TerminalActivity.tabLayout: com.google.android.material.tabs.TabLayout get() = findViewById(R.id.tabLayout)
