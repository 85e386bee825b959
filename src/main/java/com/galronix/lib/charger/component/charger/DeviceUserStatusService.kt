/*
 * Reports usage status to a backend each time a charger becomes the current device: once for the
 * charger with its firmware version, and once per battery whenever a channel starts charging.
 * startReport feeds each device to reportChargerDevice, which launches one charger report plus one
 * watcher per channel 0 to 3. All coroutines run in GlobalScope, so none are cancelled when the
 * device changes.
 */
package com.galronix.lib.charger.component.charger

import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.lib.charger.ChargerChannel
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.component.charger.service.DeviceReportService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object DeviceUserStatusService {
    fun startReport() {
        GlobalScope.launch {
            // Every emitted device starts a fresh set of reports and watchers, while those of
            // earlier devices keep running.
            ChargerDeviceManager.subscribeCurrentDevice().collect { device -> reportChargerDevice(device) }
        }
    }

    // 充电器使用时 每次连接都上报
    private fun reportChargerDevice(chargerDevice: ChargerDevice) {
        //上报充电器的固件版本
        GlobalScope.launch(Dispatchers.IO) {
            // Suspends until the configuration stream yields a non-null firmware version, so the
            // report waits for that value.
            val firmwareVersion = chargerDevice.subscribeChargerConfiguration()
                    .map { it.firmwareVersion() }
                    .first { it != null }!!

            val component = "CHARGER"
            val appVersion = AppConfig.VERSION_NAME
            val serial = chargerDevice.serialNumberStr
            val connectedTime = System.currentTimeMillis()
            // Failures are only printed, so a failed upload is dropped and never retried.
            try {
                DBBgendService.retrofit.create(DeviceReportService::class.java)
                        .reportUserStatus(component, serial, appVersion, firmwareVersion, connectedTime)
                        .await()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        for (channelId in 0..3) {
            //上报电池的固件版本
            GlobalScope.launch(Dispatchers.IO) {
                //对于电池的插入事件关心即可
                var isChargingLatest = false;
                chargerDevice
                        .subscribeChargerChannel(channelId)
                        .filter {
                            // Only transitions of the charging state pass, starting from false;
                            // e.g. false, true, true, false, true lets the two changes to true
                            // through.
                            val changed = when (it.isCharging() == isChargingLatest) {
                                true -> false
                                false -> {
                                    isChargingLatest = it.isCharging()
                                    true
                                }
                            }
                            // A changed-to-charging state is reported only when the firmware
                            // version is not "0.0.0".
                            changed && it.isCharging() && it.firmwareVersion != "0.0.0"
                        }
                        .collect { chargerChannel ->
                            reportBatteryCharging(chargerChannel)
                        }
            }
        }
    }

    private fun reportBatteryCharging(chargerChannel: ChargerChannel) {
        val component = "BATTERY"
        val appVersion = AppConfig.VERSION_NAME
        val serial = chargerChannel.getChannelBatteryId().toString()
        // The timestamp is taken before launching, so it marks when charging was seen, not when
        // the upload ran.
        val connectedTime = System.currentTimeMillis()
        val version = chargerChannel.firmwareVersion
        GlobalScope.launch {
            try {
                DBBgendService.retrofit.create(DeviceReportService::class.java)
                        .reportUserStatus(component, serial, appVersion, version, connectedTime)
                        .await()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
