/*
 * Shows a connected charger's details as a fixed set of DetailInfo rows and lets the user program
 * the device's type and code through a dialog. listChargerDetail clears the rows and starts three
 * collectors under one job. Each collector changes the shared rows in place and pushes the same
 * list into a channel, which is handed back as a flow. firmwareInfoRecorder passes the firmware
 * string from the configuration stream to the module-status stream. Collecting the returned flow
 * drives the updates, and when that collection ends the job is cancelled.
 */
package com.galronix.sc.app.ui.terminal

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.galronix.app.lib_ui.dialog.tip.OnRangeSelectListener
import com.galronix.app.lib_ui.dialog.tip.SelectDataIntervalDialogFragment
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.extensions.programDevice
import com.galronix.lib.charger.protocol.p0.charge.ChargerStatus
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.ui.terminal.bean.DetailInfo
import com.galronix.sc.app.ui.terminal.data.ChargerModuleStatusData
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import java.util.concurrent.TimeoutException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Delegates CoroutineScope to the given scope, so each bare launch here runs in the caller's
 * scope.
 */
class ChargerDetailViewModelLowCost(
    val context: Context,
    val fragmentManager: FragmentManager,
    coroutineScope: CoroutineScope
) : CoroutineScope by coroutineScope {

    private
    /**
     * Each DetailInfo is a row with a label and an info text; the rows are created once and then
     * only changed in place.
     */
    val equipmentModelInfo = DetailInfo(context.getString(R.string.model_number))
    val serialNumberInfo = DetailInfo(context.getString(R.string.serial_number))
    private
    val firmwareInfo = DetailInfo(context.getString(R.string.firmware_version))
    private
    val errorInfo = DetailInfo(context.getString(R.string.error_info))
    private
    val chargeModeInfo = DetailInfo(context.getString(R.string.charger_state))
    private
    val chargeVoltageInfo = DetailInfo(context.getString(R.string.charge_voltage))
    private
    val chargeCurrentInfo = DetailInfo(context.getString(R.string.charge_current))
    private
    val temperatureInfo = DetailInfo(context.getString(R.string.temperature))
    private
    val dataUploadInfo = DetailInfo(context.getString(R.string.data_upload))
    private
    val firmwareUpdateInfo = DetailInfo(context.getString(R.string.firmware_update))
    private
    val programSetting = DetailInfo(context.getString(R.string.setting))
    val dataUploadClickListener: View.OnClickListener
    val firmwareUpdateClickListener: View.OnClickListener
    val serialNumberListener: View.OnClickListener
    private
    /**
     * Starts as "", so until a configuration update arrives, the module-status collector shows an
     * empty firmware version.
     */
    var firmwareInfoRecorder: String? = ""

    /**
     * Blanks only the info texts; showIcon and listener keep the values set in init. Rows outside
     * the list in listChargerDetail, such as temperatureInfo, are cleared too.
     */
    fun resetData() {
        equipmentModelInfo.info = ""
        serialNumberInfo.info = ""
        firmwareInfo.info = ""
        errorInfo.info = ""
        chargeModeInfo.info = ""
        chargeVoltageInfo.info = ""
        chargeCurrentInfo.info = ""
        temperatureInfo.info = ""
        dataUploadInfo.info = ""
        firmwareUpdateInfo.info = ""
        programSetting.info = ""
    }

    /**
     * Property initializers and init blocks run in declaration order, so the rows above exist
     * here; TAG below is set only after this block and is not used in it.
     */
    init {

        dataUploadClickListener = View.OnClickListener {
            SelectDataIntervalDialogFragment.getInstance()
                .setTitle(context.getString(R.string.data_upload))
                .setButtonName(context.getString(R.string.upload))
                .setOnRangeSelectListener(object : OnRangeSelectListener {
                    override fun onRangeSelect(startTime: String, endTime: String): Boolean {
                        return true
                    }
                })
                .show(fragmentManager, null)
        }
        firmwareUpdateClickListener = View.OnClickListener {
            FirmwareUpdateActivity.launch(context, FirmwareUpdateActivity.FIRMWARE_UPDATE)
        }
        // Opens the programming dialog only while serialNumberInfo.showIcon is true; this class
        // never sets it, so that flag gates the feature from outside.
        serialNumberListener = View.OnClickListener {
            if (serialNumberInfo.showIcon) {
                showProgramDeviceDialog()
            }
        }
        // Only the data upload and firmware update rows get an icon and click listener here; the
        // serial number row has a listener but no icon.
        dataUploadInfo.showIcon = true
        dataUploadInfo.listener = dataUploadClickListener
        firmwareUpdateInfo.showIcon = true
        firmwareUpdateInfo.listener = firmwareUpdateClickListener

        serialNumberInfo.listener = serialNumberListener
    }

    private val TAG = "ChargerDetailViewModelowcost_tmp"

    lateinit var chargerModuleStatusData: ChargerModuleStatusData

    /**
     * The OK action checks the code in order: blank, shorter than five chars, not an Int, then
     * unknown first digit. Each failure sets an error on the field and returns without dismissing,
     * so the user can correct the input in place.
     */
    fun showProgramDeviceDialog() {
        QMUIDialog.CustomDialogBuilder(context).apply {
            setLayout(R.layout.dialog_programe_device)
            setTitle(R.string.settings_device)
            addAction(
                android.R.string.cancel,
                QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() }
            )
            addAction(android.R.string.ok) { dialog, _ ->
                val spDeviceType = dialog.findViewById<Spinner>(R.id.spDeviceType)!!
                val etDeviceCode = dialog.findViewById<EditText>(R.id.etDeviceCode)!!
                val deviceCodeStr = etDeviceCode.text.toString()
                if (deviceCodeStr.isBlank()) {
                    etDeviceCode.error = context.getString(R.string.please_input_device_code)
                    return@addAction
                }
                if (deviceCodeStr.length < 5) {
                    etDeviceCode.error = context.getString(R.string.device_code_rules)
                    return@addAction
                }
                // toIntOrNull also rejects codes past Int range: "99999999999" gives null, while
                // "-1234" passes here and is then rejected by the first-digit check.
                if (deviceCodeStr.toIntOrNull() == null) {
                    etDeviceCode.error = context.getString(R.string.please_input_correct_device_code)
                    return@addAction
                }
                // The first digit of the device code selects the device type
                val deviceType = when {
                    // The types are powers of two: "12345" gives type 1 and code 12345, and
                    // "01234" gives type 2 and code 1234, because toInt drops the leading zero.
                    deviceCodeStr.startsWith("0") -> 2
                    deviceCodeStr.startsWith("1") -> 1
                    deviceCodeStr.startsWith("3") -> 4
                    deviceCodeStr.startsWith("6") -> 8
                    deviceCodeStr.startsWith("7") -> 16
                    else -> {
                        Log.e(TAG, "进没进来？")
                        etDeviceCode.error = context.getString(R.string.please_input_correct_device_code)
                        return@addAction
                    }
                }
                // The dialog closes before the connection check, so with no device it is already
                // gone when the toast appears.
                dialog.dismiss()
                // Cannot throw here, because toIntOrNull has already succeeded on the same string.
                val deviceCode = deviceCodeStr.toInt()
                val chargerDevice = ChargerDeviceManager.currentDevice.get()
                if (chargerDevice == null) {
                    Toast.makeText(context, R.string.device_not_connected, Toast.LENGTH_LONG).show()
                    return@addAction
                }
                // The tip dialog stays up while programming runs. withTimeout(6000) cancels
                // programDevice after 6 s and throws TimeoutCancellationException; the
                // TimeoutException catch covers programDevice throwing that itself. Any other
                // exception passes through after finally.
                launch {
                    val tipDialog = TipDialog.Builder(context).create().also { it.show() }
                    try {
                        withTimeout(6000) {
                            chargerDevice.programDevice(deviceType, deviceCode)
                        }
                        Toast.makeText(context, R.string.set_successfully, Toast.LENGTH_LONG).show()
                    } catch (e: TimeoutException) {
                        Toast.makeText(context, R.string.set_timeout, Toast.LENGTH_LONG).show()
                    } catch (e: TimeoutCancellationException) {
                        Toast.makeText(context, R.string.set_timeout, Toast.LENGTH_LONG).show()
                    } finally {
                        try {
                            // Exceptions from dismiss are swallowed so that closing the progress
                            // dialog cannot replace the outcome of the try.
                            tipDialog.dismiss()
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        }.create().run {
            // The spinner is filled after create and before show; the layout must contain
            // spDeviceType, or the !! throws.
            findViewById<Spinner>(R.id.spDeviceType)!!.apply {

                // Create an ArrayAdapter using the string array and a default spinner layout.
                ArrayAdapter.createFromResource(
                    this@ChargerDetailViewModelLowCost.context,
                    R.array.device_types,
                    R.layout.spinner_item
                ).also { adapter ->
                    // Specify the layout to use when the list of choices appears.
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
                    // Apply the adapter to the spinner.
                    this.adapter = adapter
                }
            }
            show()
        }
    }

    /**
     * Collecting the result drives the updates: every emission is the same list whose entries have
     * changed. When collection ends normally, by error or by cancellation, job.cancel stops all
     * three subscriptions. A caller's detailJob is cancelled as well.
     */
    fun listChargerDetail(chargerDevice: ChargerDevice, detailJob: Job? = null): Flow<List<DetailInfo>> {
        resetData()
        var equipmentModelInfoString=""
        // This order is the emitted order; temperatureInfo is updated below but is not part of
        // this list.
        val detailInfoList = listOf(
            equipmentModelInfo,
            serialNumberInfo,
            firmwareInfo,
            errorInfo,
            chargeModeInfo,
            chargeVoltageInfo,
            chargeCurrentInfo,
            firmwareUpdateInfo
        )
        // UNLIMITED capacity means the buffer has no bound, so offer is never refused for
        // lack of space. Every send carries the same list instance, whose DetailInfo entries are
        // changed in place.
        val channel = Channel<List<DetailInfo>>(Channel.UNLIMITED)
        // A Job passed to launch becomes the parent in place of the scope's own job. With a fresh
        // Job() the collectors therefore stop through onCompletion, not when the scope is
        // cancelled.
        val job = detailJob ?: Job()
        launch(job) {
            chargerDevice.subscribeChargerConfiguration()
                .collect {
                    // Clearing first leaves the row empty when the reading is null instead of
                    // keeping an old value. Raw values are tenths: 2345 becomes "234.5 V".
                    // Temperature is not cleared, so it keeps its last value.
                    chargeVoltageInfo.info = ""
                    it.chargerVoltage?.run {
                        chargeVoltageInfo.info = "${this / 10f} V"
                    }
                    chargeCurrentInfo.info = ""
                    it.chargerCurrent?.run {
                        chargeCurrentInfo.info = "${this / 10f} A"
                    }
                    it.temperature?.run {
                        temperatureInfo.info = "${this / 10f} ℃"
                    }
                    equipmentModelInfo.info = chargerDevice.chargerTypeString
                    equipmentModelInfoString = equipmentModelInfo.info
                    // Pads the serial to five digits: 42 becomes "00042".
                    serialNumberInfo.info = String.format("%05d", chargerDevice.serialNumber)
                    firmwareInfo.info = chargerDevice.firmwareVersion()!!
                    // Saved because only this stream reads firmwareVersion(); the module-status
                    // collector restores the row from it.
                    firmwareInfoRecorder = firmwareInfo.info
                    // 0 is fast charge and 1 is slow; any other value shows in hex, so 10 gives
                    // "chargeMode:0xa" and null gives "chargeMode:0xnull".
                    chargeModeInfo.info= when(chargerDevice.chargeMode){
                        0
                        -> context.getString(R.string.fast_charge)
                        1
                        -> context.getString(R.string.slow_charge)
                        else -> "chargeMode:0x"+ chargerDevice.chargeMode?.toString(16)
                    }
                    // offer on a closed channel throws, hence the check; while open, UNLIMITED
                    // capacity lets offer succeed without suspending.
                    if (!channel.isClosedForSend) {
                        channel.offer(detailInfoList)
                    }
                }
        }

        launch(job) {
            // The status stream refreshes only voltage, current and temperature; the identity rows
            // come from the other two streams.
            chargerDevice.subscribeChargerStatus()
                .collect {
                    chargeVoltageInfo.info = ""
                    it.chargerVoltage?.run {
                        chargeVoltageInfo.info = "${this / 10f} V"
                    }
                    chargeCurrentInfo.info = ""
                    it.chargerCurrent?.run {
                        chargeCurrentInfo.info = "${this / 10f} A"
                    }
                    it.temperature?.run {
                        temperatureInfo.info = "${this / 10f} ℃"
                    }
                    if (!channel.isClosedForSend) {
                        channel.offer(detailInfoList)
                    }
                }
        }

        launch(job) {
            // Overwrites identity, voltage and current rows from whatever the other streams last
            // wrote, so the latest stream to emit wins. Voltage and current come from
            // chargerModule1 only.
            chargerDevice.subscribeChargerModuleStatus()
                .collect {
                    // The fault value shows as lowercase hex: 26 gives "0x1a".
                    errorInfo.info ="0x"+ chargerDevice.chargerSystemFault.currentValue.toString(
                        16
                    )
                    firmwareInfo.info = firmwareInfoRecorder ?: ""
                    equipmentModelInfo.info = chargerDevice.chargerTypeString
                    equipmentModelInfoString = equipmentModelInfo.info
                    serialNumberInfo.info =String.format("%05d", chargerDevice.serialNumber)
                    chargeVoltageInfo.info = ""
                    chargeVoltageInfo.info = "" + it.chargerModule1.outputVoltage / 10f + " V"
                    chargeCurrentInfo.info = ""
                    chargeCurrentInfo.info = "" + it.chargerModule1.outputCurrent / 10f + " A"
                    // Unlisted statuses show in hex, for example "chargerStatus:0x7".
                    chargeModeInfo.info= when(chargerDevice.chargerStatus){
                        ChargerStatus.IDLE
                        ->context.getString(R.string.idle)
                        ChargerStatus.CHARGING
                        -> context.getString(R.string.charging)
                        ChargerStatus.CHARGING_PENDING
                        -> context.getString(R.string.charging_pending)
                        ChargerStatus.CHARGING_COMPLETE
                        -> context.getString(R.string.charging_complete)
                        ChargerStatus.CHARGING_MAINTENANCE
                        -> context.getString(R.string.maintenance)
                        ChargerStatus.CHARGING_FAULT
                        -> context.getString(R.string.charging_fault)
                        else -> "chargerStatus:0x"+ chargerDevice.chargerStatus?.toString(16)
                    }
                    channel.offer(detailInfoList)
                }
        }
        // consumeAsFlow may be collected only once; a second collection throws
        // IllegalStateException. Cancelling the collector also cancels the channel.
        return channel.consumeAsFlow()
            .onCompletion {
                job.cancel()
            }
    }


}
