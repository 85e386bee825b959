/*
 * Shows one screen that compares an installed version with the latest one a server offers and lets
 * the user update, in one of two modes picked by the "from" extra. In firmware mode it collects
 * the current charger's configuration to show its firmware version, asks a firmware service for
 * the newest release for the charger's serial number and "type", and hands that release to
 * FirmwareUpdateViewModule when the button is pressed. In app mode it shows the app's version
 * name, asks a version service for a newer build, and opens its link with a VIEW intent on press.
 * The check calls set the button state, latestFirmwareInfo and version, and the click handler
 * reads them, so a check must finish before a press does more than retry.
 */
package com.galronix.sc.app.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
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
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.sc.app.activity.viewmodule.FirmwareUpdateViewModule
import com.galronix.sc.app.api.FirmwareService
import com.galronix.sc.app.api.VersionApi
import com.galronix.sc.app.bean.FirmwareInfo
import com.galronix.sc.app.bean.Version
import com.galronix.sc.app.listener.OnFirmwareUpdateResultListener
import com.galronix.sc.app.update.UpdateActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class FirmwareUpdateActivity : BaseActivity() {

    companion object {
        val SOFTWARE_UPDATE = 1
        val FIRMWARE_UPDATE = 2

        /**
         * Defaults are app mode and type 6, so callers only pass "from" for firmware mode.
         */
        fun launch(context: Context, from: Int = SOFTWARE_UPDATE, type: Int = 6) {
            val intent = Intent(context, FirmwareUpdateActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    private val firmwareUpdateViewModule = FirmwareUpdateViewModule(this, lifecycleScope)

    var from = 0
    var type = 0
    private var latestFirmwareInfo: FirmwareInfo? = null
    private var version: Version? = null

    override fun getLayoutResId() = R.layout.activity_firmware_update

    override fun initData() {}

    override fun initView() {
        // A missing "from" extra reads as 0, which matches neither mode: the software title is
        // shown, no check runs, and the click handler does nothing.
        from = intent.getIntExtra("from", 0)
        type = intent.getIntExtra("type", 6)
        setToolBar(if (from == FIRMWARE_UPDATE) R.string.firmware_update else R.string.software_update)
        if (from == FIRMWARE_UPDATE) {
            firmwareCheckUpdate()
        } else if (from == SOFTWARE_UPDATE) {
            findViewById<TextView>(R.id.tvCurrent).text = "V${AndroidUtil.getVersionName(this)}"
            checkNewVersion()
        }
    }

    override fun initListener() {
        findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            if (from == FIRMWARE_UPDATE) {
                // latestFirmwareInfo stays null when the request fails, throws or returns no
                // result, so a press offers a dialog that runs the check again instead of
                // updating.
                if (latestFirmwareInfo == null) {
                    //重新获取
                    QMUIDialog.MessageDialogBuilder(this)
                            .setTitle(R.string.firmware_reacquire_title)
                            .setMessage(R.string.firmware_reacquire_message)
                            .addAction(android.R.string.ok) { dialog, _ ->
                                lifecycleScope.launch { checkNewFirmware() }
                                dialog.dismiss()
                            }.show()
                } else {
                    //升级
                    firmwareUpdateViewModule.firmwareUpdate(latestFirmwareInfo!!, object : OnFirmwareUpdateResultListener {
                        override fun onSuccess() {
                            findViewById<Button>(R.id.btnUpdate).isEnabled = false;
                            // After success the current field takes the latest text, so both read
                            // the same, for example "1.2" and "1.2".
                            findViewById<TextView>(R.id.tvCurrent).text = findViewById<TextView>(R.id.tvLatest).text.toString()
                            findViewById<Button>(R.id.btnUpdate).setText(R.string.soft_update_no);
                            AlertDialog.Builder(this@FirmwareUpdateActivity)
                                    .setMessage(R.string.update_finish)
                                    .setPositiveButton(R.string.confirm) { dialogInterface, i -> }
                                    .show()
                        }

                        override fun onFailed(msg: String) {
                            ToastUtil.showShort(msg)
                        }

                    })
                }
            } else if (from == SOFTWARE_UPDATE) {
                // version is null when the server reported no newer build, and in that case the
                // button was already disabled.
                version?.let {
                    downloadApkByOther(it.downloadUrl, String.format(getString(R.string.soft_update_force_content), it.name, it.size, it.content))
                }
            }

        }
    }

    private fun firmwareCheckUpdate() {
//        发起检查更新请求
        lifecycleScope.launchWhenStarted {
            // With no current device the safe calls skip the collection. Otherwise every
            // configuration emission rewrites the current version while the screen is started.
            ChargerDeviceManager.currentDevice.get()?.subscribeChargerConfiguration()?.collect {
                findViewById<TextView>(R.id.tvCurrent).text = it.firmwareVersion()
            }
        }
        // This runs in its own coroutine, so the comparison in checkNewFirmware can happen before
        // the first configuration arrives and see the current field's earlier text.
        lifecycleScope.launchWhenStarted {
            checkNewFirmware()
        }
    }

    @SuppressLint("SetTextI18n")
    private suspend fun checkNewFirmware() {
        val dialog = TipDialog.Builder(this).create()
        dialog.show()

        val chargerDevice: ChargerDevice? = ChargerDeviceManager.currentDevice.get()
        try {
            // With no current device chargerDevice!! throws, and the catch below handles it like a
            // failed request.
            val response = RetrofitManager.getManagerService(FirmwareService::class.java).getLatestFirmwareInfo(type, chargerDevice!!.serialNumberStr).await()
            dialog.dismiss()
            response.checkCode()
            response.result?.let {
                latestFirmwareInfo = it
                findViewById<TextView>(R.id.tvLatest).text = it.version
                // If the current field reads "---" or equals the latest text, the button is
                // disabled. With current "1.0.3" and latest "1.0.4" it is enabled.
                if (findViewById<TextView>(R.id.tvCurrent).text == "---" || findViewById<TextView>(R.id.tvCurrent).text.toString() == it.version) {
                    findViewById<Button>(R.id.btnUpdate).isEnabled = false;
                    findViewById<Button>(R.id.btnUpdate).setText(R.string.soft_update_no);
                    ToastUtil.showShort(R.string.soft_update_no);
                } else {
                    findViewById<Button>(R.id.btnUpdate).isEnabled = true;
                    // An empty description keeps whatever the content field already shows.
                    if (it.description.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvUpdateContent).text = it.description;
                    }
                }
            }
        } catch (e: Exception) {
            RequestException.checkKickOff(e)
            e.printStackTrace()
        }
        // This second dismiss covers the path where an exception skipped the one after the
        // request, and it runs on every path.
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取最新的软件版本信息
     */
    fun checkNewVersion() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val versionApi = RetrofitManager.getManagerService(VersionApi::class.java)
                // No logged-in user sends an empty string as the user id.
                val userId = UserToken.userId?.toString() ?: ""
                val response = versionApi.checkVersion(AndroidUtil.getVersionCode(this@FirmwareUpdateActivity), userId, AppConfig.VERSION_TYPE).await()
                response.checkCode()
                // A null result means no newer build. The latest field then repeats the installed
                // version name, and the button is disabled.
                if (response.result == null) {
                    findViewById<Button>(R.id.btnUpdate).isEnabled = false;
                    findViewById<TextView>(R.id.tvLatest).text = "V${AndroidUtil.getVersionName(this@FirmwareUpdateActivity)}"
                    findViewById<Button>(R.id.btnUpdate).setText(R.string.soft_update_no);
                    ToastUtil.showShort(R.string.soft_update_no);
                } else {
                    version = response.result!!
                    findViewById<TextView>(R.id.tvLatest).text = "V${version!!.name}"
                    findViewById<TextView>(R.id.tvUpdateContent).text = version!!.content
                    findViewById<Button>(R.id.btnUpdate).isEnabled = true
                }

            } catch (e: Exception) {
                // Reporting is wrapped separately, so an error while showing the message is only
                // logged.
                try {
                    RequestException.checkKickOff(e)
                    ToastUtil.showShort(RequestException.getMessage(e))
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * updateDetail is used only in the fallback, when starting the VIEW intent throws, for example
     * when no installed app handles the link. The fallback reads version!!, which is set whenever
     * the click handler calls this.
     */
    fun downloadApkByOther(apkURL: String, updateDetail: String) {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(apkURL)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            UpdateActivity.launch(this, version!!.name, apkURL, updateDetail)
        }
    }
}
