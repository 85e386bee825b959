/*
 * Main screen that keeps a two-column grid of chargers rebuilt from the local BLE connection
 * history table. On setup it loads the user's profile, reports the installed version, checks for a
 * newer one, and shows an update dialog when there is one. Tapping a card scans for that device by
 * name and connects; the scan button instead picks a device from a list. Each successful
 * connection is written to history before a screen chosen by the device-name prefix opens.
 * mChargerList is shared by the adapter and every handler, so each in-place change is followed by
 * notifyDataSetChanged.
 */
package com.galronix.sc.app.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.bean.BaseResponse
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.log.Logger
import com.galronix.app.sdk_util.utils.AndroidUtil
import com.galronix.app.sdk_util.utils.DbUtil
import com.galronix.app.sdk_util.utils.MobileUtil
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.lib.ble.BLEManager
import com.galronix.lib.ble.BleNotFoundException
import com.galronix.lib.charger.ChargerService
import com.galronix.lib.charger.component.charger.ChargerDBService
import com.galronix.lib.charger.component.charger.DBBgendService
import com.galronix.lib.charger.db.BLEDeviceHistory
import com.galronix.sc.app.adapter.ChargerAdapter
import com.galronix.sc.app.api.VersionApi
import com.galronix.sc.app.bean.ChargerInfo
import com.galronix.sc.app.bean.Version
import com.galronix.sc.app.ui.generator.GeneratorActivity
import com.galronix.sc.app.ui.terminal.TerminalActivity
import com.galronix.sc.app.ui.terminal.TerminalLowcostActivity
import com.galronix.sc.app.update.UpdateActivity
import com.galronix.sc.app.util.UniqueID
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The activity is itself a (View) -> Unit, so it can be passed directly as a button click
 * listener, and invoke routes each click by view id.
 */
class MainActivity : BaseActivity(), (View) -> Unit {

    /**
     * Built in initView around mChargerList; it stays nullable, so callers that may run before
     * then use ?. and simply skip the refresh.
     */
    var mAdapter: ChargerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same identity hash is logged here and in onDestroy, so the creation and destruction
        // lines of one instance can be paired.
        Logger.e("hashCode:" + hashCode())
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.e("hashCode:" + hashCode())
    }

    /**
     * Starts two independent coroutines in lifecycleScope, both cancelled with the activity. Then
     * it runs the local-info check at once, without waiting for either request.
     */
    override fun initData() {
        // 请求个人信息
        val loadDialog = TipDialog.Builder(this).setIconType(TipDialog.ICON_TYPE_LOADING).create()
        loadDialog.show()
        lifecycleScope.launch {
            try {
                val loginApi = RetrofitManager.getManagerService(LoginService::class.java)
                val response = loginApi.getPersonInfo().await()
                val data = response.result
                // Role types and real name are stored only when the code is the success code and
                // result is non-null; any other reply changes nothing and shows no message.
                if (BaseResponse.SUCCESS_CODE == response.code && data != null) {
                    UserToken.roleTypes = data.roleTypes
                    DbUtil.saveUserName(data.realName)
                }
            } catch (t: Throwable) {
                // Every failure is first checked for a forced logout, then its message is toasted;
                // finally closes the loading dialog on success, failure and cancellation alike.
                RequestException.checkKickOff(t)
                ToastUtil.showLong(RequestException.getMessage(t))
            } finally {
                loadDialog.dismiss()
            }
        }

        // 上报版本信息
        lifecycleScope.launch {
            try {
                val versionApi = RetrofitManager.getManagerService(VersionApi::class.java)
                // A missing user id is sent as an empty string here, whereas checkNewVersion sends
                // it through toString().
                val userId = UserToken.userId?.toString() ?: ""
                val response = versionApi.reportVersionInfo(
                    AppConfig.VERSION_TYPE,
                    userId,
                    UniqueID.get(this@MainActivity),
                    MobileUtil.getVersionCode(this@MainActivity)
                ).await()
                if (BaseResponse.SUCCESS_CODE == response.code) {
                } else {
                }
            } catch (t: Throwable) {
                // Version reporting failures are only checked for a forced logout; the user sees
                // nothing.
                RequestException.checkKickOff(t)
            }
        }

        ChargerDBService.checkUpdateLocalInfo()
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    /**
     * Starts the version check, binds the adapter, then loads the saved list and installs the tap
     * and long-press handlers.
     */
    override fun initView() {

        checkNewVersion()

        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // The adapter gets the same list instance, so later in-place edits to mChargerList
            // show after notifyDataSetChanged; assigning a new list to the field would leave the
            // adapter on the old one.
            mAdapter = ChargerAdapter(context, mChargerList, R.layout.charger_item)
            adapter = mAdapter
            layoutManager = GridLayoutManager(context, 2)
        }

        // The position indexes mChargerList directly; the snackbar removes that exact object only
        // if the user confirms.
        mAdapter?.setOnItemLongClickListener { view, position ->
            showDelete(mChargerList[position])
        }

        getChargeList()

        mAdapter?.setOnItemClickListener { _, position ->
            val serialNumber = mAdapter!!.getItem(position).serialNumber
            lifecycleScope.launch {

                val loadDialog = TipDialog.Builder(this@MainActivity).create()
                loadDialog.show()
                try {
                    // Scan and connect are awaited in sequence; the scan can throw
                    // BleNotFoundException, and connect returns false when the link is not made.
                    val device = BLEManager.scanBLE(serialNumber).await()
                    if (ChargerService.connectBLE(device).await()) {
                        ToastUtil.showLong(R.string.ble_connect_success, true)
                        // 保存连接过的设备
                        val bleDeviceHistoryDao = DBBgendService.appDatabase.bleDeviceHistoryDao()
                        val history = BLEDeviceHistory()
                        // The history row is filled and inserted only when a user id exists.
                        UserToken.userId?.let { userId ->
                            history.userId = userId.toInt()
                            history.bleName = device.name
                            history.lastConnectTime = System.currentTimeMillis()
                            bleDeviceHistoryDao.insert(history)
                        }
                        Log.e(TAG, "要进去咯" + 275)
                        launchActivity(device.name, mChargerList[position])
                    } else {
                        ToastUtil.showLong(R.string.ble_connect_fail, true)
                    }
                } catch (e: TimeoutCancellationException) {
                    Logger.e("connect BLE", e)
                    ToastUtil.showLong(R.string.ble_connect_error, true)
                } catch (e: CancellationException) {
                    Logger.e("connect BLE", e)
                    loadDialog.dismiss()
                    throw e
                } catch (e: BleNotFoundException) {
                    Logger.e("connect BLE", e)
                    ToastUtil.showLong(R.string.ble_not_found, true)
                } catch (e: Exception) {
                    Logger.e("connect BLE", e)
                    ToastUtil.showLong(R.string.ble_connect_error, true)
                }

                // The rethrow above dismisses before it leaves, so the dialog closes in every case.
                loadDialog.dismiss()
            }
        }
    }

    /**
     * Shows an indefinite snackbar that can be swiped away in any direction; only the confirm
     * action deletes. The card leaves the in-memory list at once, and the history row is deleted
     * in a coroutine by the card's serialNumber, which getChargeList filled from the row's
     * bleName.
     */
    private fun showDelete(chargerInfo: ChargerInfo) {
        val behavior = BaseTransientBottomBar.Behavior()
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY)

        Snackbar.make(
            findViewById<CoordinatorLayout>(R.id.container),
            getString(R.string.delete_warn),
            BaseTransientBottomBar.LENGTH_INDEFINITE
        ).setBehavior(behavior)
            .setAction(R.string.confirm) { view ->
                mChargerList.remove(chargerInfo)
                mAdapter?.notifyDataSetChanged()
                lifecycleScope.launch {
                    val dao = DBBgendService.appDatabase.bleDeviceHistoryDao()
                    dao.delete(chargerInfo.serialNumber)
                }
            }.show()
    }

    /**
     * Replaces the list contents with one card per history row, in the order the DAO returns them.
     * Only serialNumber is set, from bleName. Rows with the same bleName become duplicate cards,
     * since nothing here merges them.
     */
    internal fun getChargeList() {
        lifecycleScope.launch(Dispatchers.Main) {
            val list = async { DBBgendService.appDatabase.bleDeviceHistoryDao().all() }.await()
            mChargerList.clear()
            list.forEach {
                mChargerList.add(ChargerInfo().also { info -> info.serialNumber = it.bleName })
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun initListener() {
        // Both buttons use the activity as listener, so their clicks arrive in invoke.
        findViewById<Button>(R.id.btnPerson).setOnClickListener(this)
        findViewById<Button>(R.id.btnScan).setOnClickListener(this)

        // Collects connection-state changes for as long as the scope lives; each true reloads the
        // list from history, and false is ignored. map plus collect() serves as a for-each over
        // the flow.
        launch {
            // 蓝牙连接状态变化时刷新列表
            ChargerService.whenBLEConnectChanged().map {
                if (it) {
                    getChargeList()
                }
            }.collect()
        }
    }

    internal val TAG = "MainActivity"
    /**
     * Sends the installed version code, the user id as text (a null id becomes "null") and the
     * version type. checkCode runs before the result is read, and any exception from it or from
     * the request is toasted, checked for forced logout and printed. A null result shows no
     * dialog.
     */
    fun checkNewVersion() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val api = RetrofitManager.getManagerService(VersionApi::class.java)
                val response = api.checkVersion(
                    AndroidUtil.getVersionCode(this@MainActivity), UserToken.userId.toString(), AppConfig.VERSION_TYPE
                ).await()
                response.checkCode()
                response.result?.let { isNewestVersion(it) }
            } catch (e: Exception) {
                ToastUtil.showShort(RequestException.getMessage(e))
                RequestException.checkKickOff(e)
                e.printStackTrace()
            }
        }
    }


    /**
     * mustUpdate is parsed with Integer.valueOf, and 1 means forced: "1" gives a forced dialog
     * whose dismiss label is exit-app, while "0" gives an optional one labelled later. Both
     * branches format the same force-content text with name, size and content. A non-numeric
     * mustUpdate throws, is printed, no dialog appears, and true is returned. The caller ignores
     * the result.
     */
    private fun isNewestVersion(result: Version): Boolean {
        try {
            val size = result.size
            val downloadUrl = result.downloadUrl
            val updateStatus = result.mustUpdate
            val apkName = result.name
            val updateDetail = result.content
            val isForce = Integer.valueOf(updateStatus) == 1
            if (isForce) {
                val title = getString(R.string.soft_update_title)
                val content = String.format(
                    getString(R.string.soft_update_force_content), apkName, size, updateDetail
                )
                val pos = getString(R.string.soft_update)
                val neg = getString(R.string.exit_app)

                showUpdateDialog(true, title, content, pos, neg, downloadUrl, apkName)
            } else {
                val title = getString(R.string.soft_update_title)
                val content = String.format(
                    getString(R.string.soft_update_force_content), apkName, size, updateDetail
                )
                val pos = getString(R.string.soft_update)
                val neg = getString(R.string.soft_update_later)
                showUpdateDialog(false, title, content, pos, neg, downloadUrl, apkName)
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    private fun showUpdateDialog(
        isForce: Boolean, title: String, content: String, positive: String, negative: String, apkURL: String,
        versionName: String
    ) {
        // The button made with setNegativeButton shows the `positive` text and starts the
        // download. When forced, it then finishes and kills the process, so the app never stays
        // open on an outdated forced version.
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        builder.setTitle(title)
        builder.setMessage(content)
        // The button built with setPositiveButton shows the `negative` text. Pressing it only
        // closes the dialog, or ends the whole process when the update is forced.
        builder.setPositiveButton(negative) { dialog, which ->
            dialog.dismiss()
            if (isForce) {
                finish()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
        builder.setNegativeButton(positive) { dialog, which ->
            dialog.dismiss()
            if (isForce) {
                // 打开系统的浏览器
                downloadApkByOther(apkURL, content, versionName)
                finish()
                android.os.Process.killProcess(android.os.Process.myPid())
            } else {
                downloadApkByOther(apkURL, content, versionName)
            }
        }
        val dialog = builder.create()
        // A forced dialog cannot be closed by back or an outside touch. An optional one ignores
        // only outside touches, so back still closes it.
        if (isForce) {
            dialog.setCancelable(false)
        } else {
            dialog.setCanceledOnTouchOutside(false)
        }
        dialog.show()
    }

    /**
     * Opens the URL with a VIEW intent. If startActivity throws, for example when no installed app
     * handles the URL, it falls back to UpdateActivity with the version, URL and detail text.
     */
    fun downloadApkByOther(apkURL: String, updateDetail: String, version: String) {
        // 打开系统的浏览器
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(apkURL)
            startActivity(intent)
        } catch (e: Exception) {
            UpdateActivity.launch(this, version, apkURL, updateDetail)
        }

    }



    /**
     * For the scan button, the item listener is attached after show. A pick cancels the BLE scan
     * (errors are only printed), closes the list allowing state loss, then connects under a
     * loading dialog. Its catch order matches the card tap path.
     */
    override fun invoke(view: View) {
        when (view.id) {
            R.id.btnPerson -> {
                PersonalCenterActivity.launch(this)
            }
            R.id.btnScan -> {
                val dialog = DeviceListDialog()
                dialog.show(this.supportFragmentManager, null)
                dialog.setOnItemClickListener { parent, v, position, id ->
                    val bleDevice = dialog.item(position)
                    try {
                        BleManager.getInstance().cancelScan()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    dialog.dismissAllowingStateLoss()

                    val loadDialog = TipDialog.Builder(this).create()
                    loadDialog.show()
                    Log.e(TAG, "蓝牙输出" + bleDevice.toString())
                    lifecycleScope.launch {
                        val connect = ChargerService.connectBLE(bleDevice)
                        try {
                            val result = connect.await()
                            if (!result) {
                                ToastUtil.showLong(R.string.ble_connect_fail, true)
                            } else {
                                Log.e(TAG, "connect BLE success")
                                ToastUtil.showLong(R.string.ble_connect_success, true)
                                // 保存连接过的设备
                                val bleDeviceHistoryDao = DBBgendService.appDatabase.bleDeviceHistoryDao()
                                val history = BLEDeviceHistory()
                                UserToken.userId?.let { userId ->
                                    history.userId = userId.toInt()
                                    history.bleName = bleDevice.name
                                    history.lastConnectTime = System.currentTimeMillis()
                                    bleDeviceHistoryDao.insert(history)
                                }
                                // 删除同名的卡片
                                val sameNameCards: MutableList<ChargerInfo> = mutableListOf()
                                for (chargerInfo in mChargerList) {
                                    if (chargerInfo.serialNumber == bleDevice.name) {
                                        sameNameCards.add(chargerInfo)
                                    }
                                }
                                mChargerList.removeAll(sameNameCards)
                                mChargerList.add(ChargerInfo().also { chargerInfo -> chargerInfo.serialNumber = bleDevice.name })
                                mAdapter?.notifyDataSetChanged()

                                // last() is the card just appended above.
                                val charger = mChargerList.last()
                                charger.serialNumber = bleDevice.name
                                Log.e(TAG, "要进去咯490" + bleDevice.name)
                                launchActivity(bleDevice.name, charger)
                            }
                        } catch (e: TimeoutCancellationException) {
                            Logger.e("connect BLE", e)
                            ToastUtil.showLong(R.string.ble_connect_error, true)
                        } catch (e: CancellationException) {
                            Logger.e("connect BLE", e)
                            loadDialog.dismiss()
                            throw e
                        } catch (e: BleNotFoundException) {
                            Logger.e("connect BLE", e)
                            ToastUtil.showLong(R.string.ble_not_found, true)
                        } catch (e: Exception) {
                            Logger.e("connect BLE", e)
                            ToastUtil.showLong(R.string.ble_connect_error, true)
                        }
                        loadDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Picks the screen from the trimmed device name by case-sensitive prefix, taking the first
     * branch that matches. For example " EAVLCH01" trims to a match for TerminalLowcostActivity.
     * Names with the EAVCHG prefix and names matching no prefix both open TerminalActivity.
     */
    fun launchActivity(name: String, chargerInfo: ChargerInfo) {
        when {
            name.trim().startsWith("EAVGCHG", false) ||
                    name.trim().startsWith("EAVGHG", false)
            -> GeneratorActivity.launcher(this, chargerInfo.serialNumber, chargerInfo)

            name.trim().startsWith("EAVLCH", false) -> TerminalLowcostActivity.launcher(
                this,
                chargerInfo.serialNumber,
                chargerInfo
            )

            name.trim().startsWith("EAVCHG", false) -> TerminalActivity.launcher(
                this,
                chargerInfo.serialNumber,
                chargerInfo
            )

            else -> TerminalActivity.launcher(this, chargerInfo.serialNumber, chargerInfo)
        }
    }

    /**
     * 记录用户首次点击返回键的时间
     */
    private var firstTime: Long = 0

    /**
     * Two back presses within 2000 ms exit. Pressing at 10000 ms with firstTime 0 gives a gap over
     * 2000, so it toasts and stores 10000. A press at 11500 (gap 1500) finishes and calls
     * System.exit(0), while one at 12500 (gap 2500) toasts again. false is returned for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            if (secondTime - firstTime > 2000) {
                ToastUtil.showShort(R.string.exit_confirm)
                firstTime = secondTime
            } else {
                finish()
                System.exit(0)
            }
        }
        return false
    }

    companion object {

        fun launch(context: Activity) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }

        fun launchCleanTop(context: Activity) {
            val intent = Intent(context, MainActivity::class.java)
            // Assigning flags replaces any existing ones. With CLEAR_TOP, if MainActivity is
            // already in the task, the activities above it are closed.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    /**
     * The single backing list for the grid, edited in place by getChargeList, showDelete and the
     * scan handler.
     */
    internal var mChargerList: MutableList<ChargerInfo> = ArrayList()
}
