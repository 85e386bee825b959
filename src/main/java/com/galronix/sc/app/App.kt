/*
 * Sets up process-wide state when the app process starts. It fills the shared AppConfig fields and
 * hands the Application to the network and error helpers. It then configures BLE, the Retrofit
 * clients and the Room database, and starts saving logcat output. The Retrofit and database
 * instances built here are stored into static fields of DBBgendService and ChargerDBService, so
 * those services depend on onCreate having run. A coroutine started in initRetrofit watches the
 * token state for the life of the process and sends the user back to LoginActivity when it turns
 * false.
 */
package com.galronix.sc.app

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.room.Room
import com.clj.fastble.BleManager
import com.didichuxing.doraemonkit.DoraemonKit
import com.galronix.app.sdk_retrofit.config.RetrofitConfig
import com.galronix.app.sdk_retrofit.config.UrlConfig
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.ActivityStackManager
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.log.LogCatHelper
import com.galronix.lib.charger.component.charger.ChargerDBService
import com.galronix.lib.charger.component.charger.DBBgendService
import com.galronix.lib.charger.db.AppDatabase
import com.galronix.lib.charger.db.DBMigration
import com.galronix.lib.charger.protocol.ChargerProtocol
import com.galronix.lib.charger.protocol.PacketProtocols
import com.galronix.sc.app.activity.LoginActivity
import com.galronix.sc.app.util.CrashHandler
import com.galronix.sc.app.util.UniqueID
import com.facebook.stetho.Stetho
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager
import com.tencent.bugly.crashreport.CrashReport
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class App : Application(), CoroutineScope by CoroutineScope(Dispatchers.Main) {
    /**
     * Fixed at true, so onCreate always starts LogCatHelper.
     */
    private val isSaveLog = true
    companion object {
        private const val TAG = "App"
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("APP", "OnCreate: version:1.2.22")
        CrashHandler.getInstance().init(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        Stetho.initializeWithDefaults(this)
        // Application.onCreate runs before any activity is created, so these fields are set before
        // any screen can read them.
        AppConfig.also {
            it.imei = UniqueID.get(this)
            it.buildFlavor = "eav"
            it.VERSION_NAME = "1.2.22"
            it.VERSION_CODE = 102002107.toString()
            it.VERSION_TYPE = "5"
            it.SERVER_TYPE = "eav"
            it.BUILD_TYPE = "release"
            it.application = this
        }
        RetrofitConfig.application = this
        RequestException.setContext(this)

        // This is a static setting, assigned here before PacketProtocols.initProtocols runs.
        ChargerProtocol.ENDIAN_TYPE = ChargerProtocol.LITTLE_ENDIAN

        initBle()
        initRetrofit()
        initDB()
        if (isSaveLog)
            LogCatHelper.getInstance(this, null, null).start()
        PacketProtocols.initProtocols()
        //滑动返回
        QMUISwipeBackActivityManager.init(this)
        //实时性能指标
        DoraemonKit.install(this, "YOUR_DOKIT_PRODUCT_ID")
    }

    private fun initRetrofit() {
        UrlConfig.buildForType("eav")
        RetrofitManager.init(
            this, UrlConfig.managerUrl, UrlConfig.controllerUrl,
            UrlConfig.managerUrl, UrlConfig.managerUrl
        )
        // RetrofitManager.deviceReportRetrofit is read only after the init call above has run, so
        // this line must stay after that call.
        DBBgendService.retrofit = RetrofitManager.deviceReportRetrofit

        // Return to the login screen whenever the token becomes invalid
        GlobalScope.launch(Dispatchers.Main) {
            // Each false emission clears every activity held by ActivityStackManager and opens
            // LoginActivity. True emissions do nothing, and two false emissions in a row open the
            // login screen twice.
            UserToken.subscribeToken().collect {
                if (!it) {
                    ActivityStackManager.finishAllActivity()
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // Application context rather than from an activity.
                    startActivity(Intent(this@App, LoginActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                }
            }
        }
    }

    private fun initBle() {
        // init receives the Application before any other BleManager call. enableLog returns the
        // manager, so the reconnect, split-write and timeout settings chain on that same instance.
        BleManager.getInstance().init(this)
        BleManager.getInstance().enableBluetooth()
        BleManager.getInstance().enableLog(true)
            .setReConnectCount(1, 5000)
            .setSplitWriteNum(200)
            .setConnectOverTime(10000)
            .setOperateTimeout(5000)
    }

    private fun initDB() {
        // Room file "db" has only the 1→2 migration registered. Room fails to open any other
        // version upgrade. One instance is shared by both services. Its queries and writes run on
        // one thread, in the order they are asked for.
        val database =
            Room.databaseBuilder(this, AppDatabase::class.java, "db")
                .addMigrations(DBMigration.MIGRATION_1_2)
                .setQueryExecutor(Executors.newSingleThreadExecutor())
                .build()
        ChargerDBService.initService(database)
        DBBgendService.appDatabase = database
    }
}
