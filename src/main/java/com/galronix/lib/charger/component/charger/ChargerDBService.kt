/*
 * Mirrors the current charger's live data into the local database and hands each write to
 * DBBgendService for a follow-up check. initService must run first: it stores the database and
 * follows the device stream. For each device, setCurrentDevice opens one collector per data
 * stream, which are configuration, status, module status and four channels, and tags every record
 * with the user id. Each save then runs in its own coroutine on the object's IO scope.
 */
package com.galronix.lib.charger.component.charger

import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.component.charger.extensions.toChargerConfig
import com.galronix.lib.charger.component.charger.extensions.toChargerModuleInfo
import com.galronix.lib.charger.component.charger.extensions.toChargerStatus
import com.galronix.lib.charger.component.charger.extensions.toSmartBatteryInfo
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.db.AppDatabase
import com.galronix.lib.charger.db.ChargeChannelInfo
import com.galronix.lib.charger.db.ChargerConfig
import com.galronix.lib.charger.db.ChargerModuleInfo
import com.galronix.lib.charger.db.ChargerStatus
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

object ChargerDBService : CoroutineScope by CoroutineScope(Dispatchers.IO) {
    /**
     * Set only by initService; any save that runs before it throws, since the property is
     * lateinit.
     */
    lateinit var appDatabase: AppDatabase

    val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .create()

    fun initService(appDatabase: AppDatabase) {
        this.appDatabase = appDatabase

        launch {
            // The user id is read at each device emission; a device emitted while no user is set
            // is never subscribed. Each emission cancels the collectors of the one before.
            ChargerDeviceManager.subscribeCurrentDevice().collectLatest { device ->
                if (UserToken.userId != null) {
                    // coroutineScope keeps this block suspended while the device's collectors run,
                    // so collectLatest can cancel them all when the next device arrives.
                    coroutineScope { setCurrentDevice(device, UserToken.userId!!) }
                }
            }
        }
    }

    /**
     * After a 20 000 ms (20 s) delay, passes this object as the scope for DBBgendService's
     * local-info check.
     */
    fun checkUpdateLocalInfo() {
        launch {
            delay(20_000)
            DBBgendService.checkLocalInfoUpdate(this@ChargerDBService)
        }
    }

    /**
     * Written as an extension on CoroutineScope so its launches are children of the caller's scope
     * and stop with that device, not with the object's scope.
     */
    private fun CoroutineScope.setCurrentDevice(chargerDevice: ChargerDevice, userId: Int) {
        launch {
            chargerDevice.subscribeChargerConfiguration().collect {
                val config = it.toChargerConfig()
                config.userId = userId
                saveChargerConfig(config)
            }
        }

        launch {
            chargerDevice.subscribeChargerStatus().collect {
                val status = it.toChargerStatus()
                status.userId = userId
                saveChargerStatus(status)
            }
        }

        launch {
            chargerDevice.subscribeChargerModuleStatus().collect {
                // One module-status emission is split into two records, for indexes 0 and 1, each
                // saved separately.
                val module1 = it.toChargerModuleInfo(0)
                module1.userId = userId
                saveChargerModuleInfo(module1)

                val module2 = it.toChargerModuleInfo(1)
                module2.userId = userId
                saveChargerModuleInfo(module2)
            }
        }

        // Channels 0..3; only channels holding a battery are stored
        repeat(4) {
            launch {
                chargerDevice.subscribeChargerChannel(it)
                    .filter {
                        it.batteryId != null
                    }
                    .collect {
                    val batteryInfo = it.toSmartBatteryInfo()
                    batteryInfo.userId = userId
                    saveSmartBatteryInfo(batteryInfo)
                }
            }
        }
    }


    /**
     * Launches on the object's own scope, so a write already started is not cancelled by a device
     * change. The DBBgendService check runs only after the insert returns.
     */
    private fun saveChargerConfig(chargerConfig: ChargerConfig) {
        launch {
            appDatabase.chargerConfigDao().insert(chargerConfig)
            DBBgendService.checkAndUpdateChargerConfig()
        }
    }

    private fun saveChargerStatus(chargerStatus: ChargerStatus) {
        launch {
            appDatabase.chargerStatusDao().insert(chargerStatus)
            DBBgendService.checkAndUpdateChargerStatus()
        }
    }

    private fun saveChargerModuleInfo(chargerModuleInfo: ChargerModuleInfo) {
        launch {
            appDatabase.chargerModuleInfoDao().insert(chargerModuleInfo)
            DBBgendService.checkAndUpdateChargerModuleInfo()
        }
    }

    private fun saveSmartBatteryInfo(smartBatteryInfo: ChargeChannelInfo) {
        launch {
            appDatabase.chargeChannelDao().insert(smartBatteryInfo)
            DBBgendService.checkAndUpdateSmartBatteryInfo()
        }
    }
}
