/*
 * Shows the current and latest firmware version for one charger channel's battery, and starts an
 * update when the two differ. When launched with from equal to FIRMWARE_UPDATE, initView starts
 * two coroutines. One collects the channel flow to fill the current version and batteryId. The
 * other asks the server for the latest firmware and enables the button only when the versions
 * differ and the current one is not "---". Pressing the button passes the cached
 * latestFirmwareInfo and channelIndex to the view module, whose listener updates the views on
 * success; with nothing cached it offers to query again. checkNewVersion fills the same views from
 * the app-version endpoint instead.
 */
package com.galronix.sc.app.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.utils.AndroidUtil
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.lib.charger.ChargerChannel
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.sc.app.activity.viewmodule.BatteryFirmwareUpdateViewModule
import com.galronix.sc.app.api.FirmwareService
import com.galronix.sc.app.api.VersionApi
import com.galronix.sc.app.bean.FirmwareInfo
import com.galronix.sc.app.bean.Version
import com.galronix.sc.app.listener.OnFirmwareUpdateResultListener
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 固件更新
 */
class BatteryFirmwareUpdateActivity : BaseActivity() {

    /**
     * Built at construction with this activity and its lifecycleScope, so the work it launches
     * follows this activity's lifecycle.
     */
    private val firmwareUpdateViewModule = BatteryFirmwareUpdateViewModule(this, lifecycleScope)

    companion object {
        /**
         * 固件升级
         */
        val FIRMWARE_UPDATE = 2

        // Writes the extras that initView reads back with defaults 0, 4 and -1. channelIndex has
        // no default, so every caller passes it; for example, launch(ctx, channelIndex = 3) sends
        // from 2 and type 4.
        fun launch(context: Context, from: Int = FIRMWARE_UPDATE, type: Int = 4, channelIndex: Int) {
            val intent = Intent(context, BatteryFirmwareUpdateActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("type", type)
            intent.putExtra("channelIndex", channelIndex)
            context.startActivity(intent)
        }
    }


    /**
     * Set only by checkNewVersion, and only from a non-null result.
     */
    private var version: Version? = null
    var from = 0//判断手机更新还是充电柜更新

    /**
     * Sent unchanged as the first argument of getLatestFirmwareInfo.
     */
    var type = 4

    /**
     * Passed as it stands to subscribeChargerChannel and firmwareUpdate; -1 is what a missing
     * extra gives.
     */
    var channelIndex = -1

    /**
     * Sent with each firmware query, holding whatever the channel flow last set, or the empty
     * string before the flow's first emission.
     */
    var batteryId = ""

    override fun initView() {

        from = intent.getIntExtra("from", 0)
        type = intent.getIntExtra("type", 4)
        channelIndex = intent.getIntExtra("channelIndex", -1)

        setToolBar(if (from == FIRMWARE_UPDATE) R.string.firmware_update else R.string.software_update)



        // Only firmware mode loads anything; for any other from value the views keep their layout
        // values and the click handler does nothing.
        if (from == FIRMWARE_UPDATE) {
            firmwareCheckUpdate()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_firmware_update
    }

    override fun initData() {
    }

    override fun initListener() {

        btnUpdate.setOnClickListener {
            if (from == FIRMWARE_UPDATE) {

                // latestFirmwareInfo is non-null only after a query has returned a result, so a
                // failed or pending query leads to the re-query dialog below.
                latestFirmwareInfo?.let {
                    firmwareUpdateViewModule.firmwareUpdate(
                        it,
                        channelIndex,
                        object : OnFirmwareUpdateResultListener {
                            override fun onSuccess() {
                                btnUpdate.isEnabled = false
                                // Copies the shown latest version into the current field and
                                // disables the button, so the page now reads as up to date without
                                // a new query.
                                tvCurrent.text = tvLatest.text.toString()
                                btnUpdate.setText(R.string.soft_update_no)
                                AlertDialog.Builder(this@BatteryFirmwareUpdateActivity).setMessage(
                                    R.string.update_finish
                                )
                                    .setPositiveButton(R.string.confirm) { dialog, which -> }
                                    .show()
                            }

                            override fun onFailed(msg: String) {
                                ToastUtil.showShort(msg)
                            }
                        })
                } ?: let {

                    // The action launches the query in lifecycleScope and dismisses this dialog at
                    // once; the query then shows its own TipDialog while it runs.
                    QMUIDialog.MessageDialogBuilder(this@BatteryFirmwareUpdateActivity)
                        .setTitle(R.string.firmware_reacquire_title)
                        .setMessage(R.string.firmware_reacquire_message)
                        .addAction(android.R.string.ok) { dialog, index ->
                            lifecycleScope.launch {
                                checkNewFirmware()
                            }
                            dialog.dismiss()
                        }
                        .show()
                }


            }

        }
    }

    /**
     * Replaced on every query that returns a non-null result; left unchanged when the request
     * throws.
     */
    private var latestFirmwareInfo: FirmwareInfo? = null

    private suspend fun checkNewFirmware() {

        val tipDialog = TipDialog.Builder(this).create()
        tipDialog.show()
        try {
            RetrofitManager.getManagerService(FirmwareService::class.java)
                .getLatestFirmwareInfo(type, batteryId)
                .await().let {
                    // Dismissed before checkCode, so a bad response code does not leave the dialog
                    // on screen; the dismiss after the try block covers the exception path.
                    tipDialog.dismiss()
                    it.checkCode()
                    it.result?.let {
                        latestFirmwareInfo = it
                        tvLatest.text = it.version
                        // For example, current "V1.0" and latest "V1.2" enable the button, while a
                        // current of "---" or an equal version disables it and shows a toast. A
                        // new description replaces the shown text only when it is non-empty.
                        if (tvCurrent.text != "---" && tvCurrent.text.toString() != it.version) {
                            btnUpdate.isEnabled = true
                            if (it.description.isNotEmpty()) {
                                tvUpdateContent.text = it.description
                            }
                        } else {
                            btnUpdate.isEnabled = false
                            btnUpdate.setText(R.string.soft_update_no)
                            ToastUtil.showShort(R.string.soft_update_no)
                        }
                    }
                }
        } catch (e: Exception) {
            // Every exception goes to checkKickOff first, and its stack trace is then printed.
            RequestException.checkKickOff(e)
            e.printStackTrace()
        }
        // Wrapped in its own try so that a failed dismiss, as on the path where it was already
        // dismissed, cannot escape the suspend call.
        try {
            tipDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 固件升级版本检查
     */
    private fun firmwareCheckUpdate() {

        // collect keeps running for as long as the flow emits, so it needs its own coroutine;
        // otherwise the query below would never start. launchWhenStarted suspends both while the
        // activity is stopped. A null current device or flow skips collection entirely.
        lifecycleScope.launchWhenStarted {

            ChargerDeviceManager.currentDevice.get()?.subscribeChargerChannel(
                channelIndex
            )
                ?.collect { channel: ChargerChannel ->

                    tvCurrent.text = channel.firmwareVersion

                    // Fallback battery id when the channel reports no SN
                    batteryId = if (channel.getSN() == 0) "JMUPH7BAA0007X" else channel.getChannelBatteryId()!!
                }
        }

        lifecycleScope.launchWhenStarted {

            checkNewFirmware()
        }
    }


    /**
     * APP版本检查
     */
    @SuppressLint("SetTextI18n")
    fun checkNewVersion() {
        // Runs on the main dispatcher because it writes views directly. A null userId is sent as
        // "", and a null result means no newer version exists.
        lifecycleScope.launch(Dispatchers.Main) {

            try {
                RetrofitManager.getManagerService(VersionApi::class.java)
                    .checkVersion(
                        AndroidUtil.getVersionCode(this@BatteryFirmwareUpdateActivity),
                        if (UserToken.userId == null) "" else UserToken.userId.toString(),
                        AppConfig.VERSION_TYPE
                    )
                    .await().let {
                        it.checkCode()
                        if (it.result == null) {
                            btnUpdate.isEnabled = false
                            tvLatest.text = "V" + AndroidUtil.getVersionName(this@BatteryFirmwareUpdateActivity)
                            btnUpdate.setText(R.string.soft_update_no)
                            ToastUtil.showShort(R.string.soft_update_no)
                        } else {
                            version = it.result
                            tvLatest.text = "V" + version!!.name
                            tvUpdateContent.text = version!!.content
                            btnUpdate.isEnabled = true
                        }

                    }
            } catch (e: Exception) {
                // The inner try keeps a failure in checkKickOff or in the message lookup from
                // escaping; its catch parameter shadows the outer e.
                e.run {
                    try {
                        RequestException.checkKickOff(this)
                        ToastUtil.showShort(RequestException.getMessage(e))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    printStackTrace()
                }
            }
        }
    }
}

// The views of activity_firmware_update that this page uses
private val BatteryFirmwareUpdateActivity.btnUpdate: android.widget.Button get() = findViewById(R.id.btnUpdate)
/**
 * Each access calls findViewById again, because these extension getters cache nothing.
 */
private val BatteryFirmwareUpdateActivity.tvCurrent: android.widget.TextView get() = findViewById(R.id.tvCurrent)
private val BatteryFirmwareUpdateActivity.tvLatest: android.widget.TextView get() = findViewById(R.id.tvLatest)
private val BatteryFirmwareUpdateActivity.tvUpdateContent: android.widget.TextView get() = findViewById(R.id.tvUpdateContent)
