/*
 * Uploads device records queued in the local database to a server in batches and deletes each
 * batch once the upload succeeds. Each of the four suspend loops has its own AtomicBoolean, so
 * only one copy of that loop runs at a time. Each round reads up to PER_COUNT rows, wraps them as
 * DeviceReportInfo with the user id and JSON data, and sends them through
 * DeviceReportService.reportBatch. A loop ends when there is no user id, when its table is empty
 * (after a final 30 s wait), or on HTTP 401. appDatabase and retrofit must be assigned before any
 * loop runs.
 */
package com.galronix.lib.charger.component.charger

import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.log.Logger
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.component.charger.model.DeviceReportInfo
import com.galronix.lib.charger.component.charger.model.SmartBatteryInfo
import com.galronix.lib.charger.component.charger.service.DeviceReportService
import com.galronix.lib.charger.db.AppDatabase
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Retrofit
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

object DBBgendService {

    /**
     * Batch size: the most rows read and sent in one round.
     */
    const val PER_COUNT = 20
    /**
     * Each loop enters only if compareAndSet(false, true) succeeds, so a second concurrent call
     * returns at once without doing anything; the flag is cleared in that loop's finally block.
     */
    var chargerConfigUpdating = AtomicBoolean(false)
    var chargerStatusUpdating = AtomicBoolean(false)
    var chargerModuleUpdating = AtomicBoolean(false)
    var chargerChannelUpdating = AtomicBoolean(false)
    var smartBatteryUpdating = AtomicBoolean(false)

    /**
     * Values sent as deviceType; charger tables use CHARGER_TYPE, the battery loop BATTERY_TYPE.
     */
    const val CHARGER_TYPE = "CHARGER"
    const val BATTERY_TYPE = "BATTERY"

    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var appDatabase: AppDatabase

    lateinit var retrofit: Retrofit

    /**
     * launch returns immediately, so startReport runs without waiting for the battery upload loop
     * to finish.
     */
    fun checkLocalInfoUpdate(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            checkAndUpdateSmartBatteryInfo()
        }
        DeviceUserStatusService.startReport()

    }

    suspend fun checkAndUpdateChargerConfig() {
        if (chargerConfigUpdating.compareAndSet(false, true)) {
            try {
                val gson = Gson()
                for (loop in 0 until Integer.MAX_VALUE) {
                    // Checked every round, so once the user id becomes null the loop stops at the
                    // start of its next round.
                    val userId = UserToken.userId ?: break

                    val userIdLong = userId.toLong()
                    val configs = appDatabase.chargerConfigDao().list(PER_COUNT)
                    // Nothing left to report: wait once more, then stop
                    if (configs.isEmpty()) {
                        // Because the flag is cleared only in finally, any call made during this
                        // 30 s wait returns without work.
                        delay(1000 * 30)
                        break
                    }
                    // Each row is serialized whole by Gson into data; deviceId is derived from
                    // chargerId and time is copied from the row.
                    val reportDatas = configs.map {
                        val jsonStr = gson.toJson(it)
                        DeviceReportInfo(
                            userId = userIdLong,
                            deviceId = ChargerDevice.getSerialNumberStr(it.chargerId),
                            deviceType = CHARGER_TYPE,
                            time = it.time,
                            source = "0",
                            data = jsonStr
                        )
                    }

                    try {
                        // Rows are deleted only if neither await nor checkCode throws, so a failed
                        // batch stays in the table and is sent again next round.
                        retrofit.create(DeviceReportService::class.java).reportBatch(reportDatas)
                            .await().checkCode()
                        // Deletes exactly the rows that were just sent, by their _id.
                        appDatabase.chargerConfigDao().delete(configs.map { it._id!! }.toMutableList())
                    } catch (e: Exception) {
                        RequestException.checkKickOff(e)
                        e.printStackTrace()
                        // Only a 401 ends the loop; any other error keeps it running and retries
                        // the same rows after the delay.
                        if (e is HttpException && e.code() == 401) {
                            break
                        }
                    }
                    // This loop waits 30 s after both success and failure.
                    delay(1000 * 30)
                }
            } finally {
                // Runs on break, exception or cancellation alike, so the flag cannot stay set.
                chargerConfigUpdating.set(false)
            }
        }
    }

    suspend fun checkAndUpdateChargerStatus() {
        if (chargerStatusUpdating.compareAndSet(false, true)) {
            try {
                val gson = Gson()
                for (loop in 0 until Integer.MAX_VALUE) {
                    val userId = UserToken.userId ?: break

                    val userIdLong = userId.toLong()
                    val configs = appDatabase.chargerStatusDao().list(PER_COUNT)
                    var sleepTime = 1000L * 30
                    // Nothing left to report: wait once more, then stop
                    if (configs.isEmpty()) {
                        delay(1000L * 30)
                        break
                    }
                    val reportDatas = configs.map {
                        val jsonStr = gson.toJson(it)
                        DeviceReportInfo(
                            userId = userIdLong,
                            deviceId = ChargerDevice.getSerialNumberStr(it.chargerId),
                            deviceType = CHARGER_TYPE,
                            time = it.time,
                            source = "0",
                            data = jsonStr
                        )
                    }

                    try {
                        retrofit.create(DeviceReportService::class.java).reportBatch(reportDatas)
                            .await().checkCode()
                        appDatabase.chargerStatusDao().delete(configs.map { it._id!! }.toMutableList())
                        sleepTime = 10 * 1000
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        RequestException.checkKickOff(e)
                        e.printStackTrace()
                        if (e is HttpException && e.code() == 401) {
                            break
                        }
                    }
                    delay(sleepTime)
                }
            } finally {
                // Has the same effect as set(false), because this coroutine is the one that set
                // the flag to true.
                chargerStatusUpdating.compareAndSet(true, false)
            }
        }
    }

    suspend fun checkAndUpdateChargerModuleInfo() {
        if (chargerModuleUpdating.compareAndSet(false, true)) {
            try {
                val gson = Gson()
                for (loop in 0 until Integer.MAX_VALUE) {
                    val userId = UserToken.userId ?: break

                    val userIdLong = userId.toLong()
                    // Same batching, retry and stop rules as the status loop, applied to the
                    // module info table.
                    val moduleInfo = appDatabase.chargerModuleInfoDao().list(PER_COUNT)
                    var sleepTime = 1000L * 30
                    // Nothing left to report: wait once more, then stop
                    if (moduleInfo.isEmpty()) {
                        delay(1000L * 30)
                        break
                    }
                    val reportDatas = moduleInfo.map {
                        val jsonStr = gson.toJson(it)
                        DeviceReportInfo(
                            userId = userIdLong,
                            deviceId = ChargerDevice.getSerialNumberStr(it.chargerId),
                            deviceType = CHARGER_TYPE,
                            time = it.time,
                            source = "0",
                            data = jsonStr
                        )
                    }

                    try {
                        retrofit.create(DeviceReportService::class.java).reportBatch(reportDatas)
                            .await().checkCode()
                        appDatabase.chargerModuleInfoDao().delete(moduleInfo.map { it._id!! }.toMutableList())
                        sleepTime = 10 * 1000
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        RequestException.checkKickOff(e)
                        e.printStackTrace()
                        if (e is HttpException && e.code() == 401) {
                            break
                        }
                    }
                    delay(sleepTime)
                }
            } finally {
                chargerModuleUpdating.set(false)
            }
        }
    }

    suspend fun checkAndUpdateSmartBatteryInfo() {
        if (smartBatteryUpdating.compareAndSet(false, true)) {
            try {
                val gson = Gson()
                for (loop in 0 until Integer.MAX_VALUE) {
                    val userId = UserToken.userId ?: break
                    val userIdLong = userId.toLong()
                    // Rows come from chargeChannelDao, but each one is converted by
                    // SmartBatteryInfo.buildFromChannelInfo before it is sent.
                    val configs = appDatabase.chargeChannelDao().list(PER_COUNT)
                    var sleepTime = 1000L * 30
                    // Nothing left to report: wait once more, then stop
                    if (configs.isEmpty()) {
                        delay(1000L * 30)
                        break
                    }
                    // Logs each batch's size at error level before the upload.
                    Logger.e("===================================")
                    Logger.e("configs size:" + configs.size)
                    val reportDatas = configs.map {
                        val batteryInfo = SmartBatteryInfo.buildFromChannelInfo(it)
                        val jsonStr = gson.toJson(batteryInfo)
                        // deviceId is the converted batteryId rather than a charger serial, and
                        // deviceType is BATTERY_TYPE. time still comes from the channel row.
                        DeviceReportInfo(
                            userId = userIdLong,
                            deviceId = batteryInfo.batteryId,
                            deviceType = BATTERY_TYPE,
                            time = it.time,
                            source = "0",
                            data = jsonStr
                        )
                    }

                    try {
                        retrofit.create(DeviceReportService::class.java).reportBatch(reportDatas)
                            .await().checkCode()
                        // Deletes the source channel rows, not battery records, once the server
                        // has accepted the batch.
                        appDatabase.chargeChannelDao().delete(configs.map { it._id!! }.toMutableList())
                        sleepTime = 10 * 1000
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        RequestException.checkKickOff(e)
                        e.printStackTrace()
                        // Unlike the other loops, this one also writes the failure to Logger.
                        Logger.e("error", e)
                        if (e is HttpException && e.code() == 401) {
                            break
                        }
                    }
                    delay(sleepTime)
                }
            } finally {
                // Clears the guard so the next checkLocalInfoUpdate call can start the battery
                // loop again.
                smartBatteryUpdating.set(false)
            }
        }
    }
}
