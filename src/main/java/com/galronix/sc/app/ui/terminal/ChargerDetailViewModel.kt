/*
 * Builds the rows of a charger detail screen, fills them from three device subscriptions and emits
 * the rows through a channel-backed flow, and also wires row click handlers. The handlers can open
 * a data interval dialog, start FirmwareUpdateActivity, or open a device programming dialog. That
 * dialog checks an entered code and sends it to the current device under a six-second timeout. The
 * row objects are mutable fields shared by every collector and handler, so each update overwrites
 * whatever an earlier one wrote. All coroutines start in the scope passed to the constructor.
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
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Delegating CoroutineScope to the constructor's scope means every launch here runs in that
 * scope's context and dispatcher.
 */
class ChargerDetailViewModel(val context: Context, val fragmentManager: FragmentManager, coroutineScope: CoroutineScope) : CoroutineScope by coroutineScope {

    private val equipmentModelInfo = DetailInfo(context.getString(R.string.model_number))
    val serialNumberInfo = DetailInfo(context.getString(R.string.serial_number))
    private val firmwareInfo = DetailInfo(context.getString(R.string.firmware_version))
    private val errorInfo = DetailInfo(context.getString(R.string.error_info))
    private val chargeModeInfo = DetailInfo(context.getString(R.string.charge_mode))
    private val chargeVoltageInfo = DetailInfo(context.getString(R.string.charge_voltage))
    private val chargeCurrentInfo = DetailInfo(context.getString(R.string.charge_current))
    private val temperatureInfo = DetailInfo(context.getString(R.string.temperature))

    private val dataUploadInfo = DetailInfo(context.getString(R.string.data_upload))
    private val firmwareUpdateInfo = DetailInfo(context.getString(R.string.firmware_update))
    private var firmwareInfoRecorder: String = ""
    private val programSetting =  DetailInfo(context.getString(R.string.setting))

    private val TAG = "ChargerDetailVieModel_Tmp"

    lateinit var chargerModuleStatusData: ChargerModuleStatusData
    /**
     * Clears the text of every row, including the current, data upload and settings rows that
     * listChargerDetail does not emit. It runs at the start of each listing so values from an
     * earlier device are not shown before fresh readings arrive.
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

    val dataUploadClickListener =object: View.OnClickListener {
        override fun onClick(v: View?) {
            // A new dialog instance is fetched and shown with a null tag on every click.
            SelectDataIntervalDialogFragment.getInstance()
                    .setTitle(context.getString(R.string.data_upload))
                    .setButtonName(context.getString(R.string.upload))
                    .setOnRangeSelectListener(object: OnRangeSelectListener {
                        override fun onRangeSelect(startTime: String, endTime: String): Boolean {
                            return true
                        }
                    })
                    .show(fragmentManager, null)
        }
    }

    val firmwareUpdateClickListener =object: View.OnClickListener {
        override fun onClick(v: View?) {
            FirmwareUpdateActivity.launch(context, FirmwareUpdateActivity.FIRMWARE_UPDATE)
        }
    }

    val serialNumberListener = object:View.OnClickListener {
        override fun onClick(v: View?) {
            // The init block never turns on showIcon for this row, so clicks do nothing until
            // other code sets it.
            if (serialNumberInfo.showIcon) {
                showProgramDeviceDialog()
            }
        }
    }

    /**
     * This block must stay below the three listener properties, because Kotlin runs initializers
     * in declaration order; moved above them, it would assign listeners that are still null.
     */
    init {
        dataUploadInfo.showIcon = true
        dataUploadInfo.listener = dataUploadClickListener

        firmwareUpdateInfo.showIcon = true
        firmwareUpdateInfo.listener = firmwareUpdateClickListener

        serialNumberInfo.listener = serialNumberListener
    }

    /**
     * Builds the dialog first and only then fills its spinner, because the spinner view exists
     * only after create().
     */
    fun showProgramDeviceDialog() {
        val dialog = QMUIDialog.CustomDialogBuilder(context)
                .setLayout(R.layout.dialog_programe_device)
                .setTitle(R.string.settings_device)
                .addAction(android.R.string.cancel) {dialog, index ->
                    dialog.dismiss()
                }
                .addAction(android.R.string.ok) { dialog, index ->
                    val spinner = dialog.findViewById<Spinner>(R.id.spDeviceType)!!
                    val editText = dialog.findViewById<EditText>(R.id.etDeviceCode)!!
                    val deviceCodeString = editText.text.toString()

                    // Checks run in order: blank, then shorter than five characters, then not a
                    // number that fits an Int, then the leading digit.
                    if (deviceCodeString.isBlank()) {
                        editText.error = context.getString(R.string.please_input_device_code)
                        // Returning without dismiss keeps the dialog open with the error shown, so
                        // the user can correct the code.
                        return@addAction
                    }
                    // The length check comes before parsing. For example, "1234" is rejected here,
                    // while "99999999999" passes here and then fails toIntOrNull because it
                    // overflows Int.
                    if (deviceCodeString.length <5) {
                        editText.error = context.getString(R.string.device_code_rules)
                        return@addAction
                    }
                    if (deviceCodeString.toIntOrNull() == null) {
                        editText.error = context.getString(R.string.please_input_correct_device_code)
                        return@addAction
                    }

                    // The type code is taken from the first digit of the entered text. For
                    // example, "12345" gives 0x01 and "00042" gives 0x02. "-1234" parses but
                    // matches no branch, so it gets an error.
                    val deviceType = when {
                        deviceCodeString.startsWith("0") ->0x02
                        deviceCodeString.startsWith("1") ->0x01
                        deviceCodeString.startsWith("6") ->0x08
                        deviceCodeString.startsWith("7") ->0x10
                        else -> {
                            editText.error = context.getString(R.string.please_input_correct_device_code)
                            return@addAction
                        }
                    }
                    // The dialog closes only after every check has passed. A missing device is
                    // therefore reported by a toast after the dialog is gone.
                    dialog.dismiss()

                    // Leading zeros drop out here, so "00042" is sent as 42.
                    val deviceCode = deviceCodeString.toInt()
                    val chargerDevice = ChargerDeviceManager.currentDevice.get()
                    if (chargerDevice == null) {
                        Toast.makeText(context, R.string.device_not_connected, Toast.LENGTH_LONG).show()
                        return@addAction
                    }
                    launch {
                        val tipDialog = TipDialog.Builder(context)
                                .create()
                        tipDialog.show()
                        try {
                            // If programDevice has not returned within 6000 ms, withTimeout
                            // cancels it and throws TimeoutCancellationException. A
                            // TimeoutException raised by the device call itself is caught
                            // separately, with the same message. Any other exception is not caught
                            // and passes to the scope.
                            withTimeout(6_000) {
                                chargerDevice.programDevice(deviceType, deviceCode)
                            }
                            Toast.makeText(context, R.string.set_successfully, Toast.LENGTH_LONG).show()
                        } catch (e: TimeoutCancellationException) {
                            Toast.makeText(context, R.string.set_timeout, Toast.LENGTH_LONG).show()
                        } catch (e: TimeoutException) {
                            Toast.makeText(context, R.string.set_timeout, Toast.LENGTH_LONG).show()
                        } finally {
                            try {
                                tipDialog.dismiss()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                .create()

        val spinner = dialog.findViewById<Spinner>(R.id.spDeviceType)!!
        // The spinner's entries come from the device_types array resource.
        val adapter = ArrayAdapter.createFromResource(context, R.array.device_types, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinner.adapter = adapter

        dialog.show()
    }



    /**
     * Resets the rows, then starts three collectors under one Job that all write into the same row
     * objects. Each collector pushes the same list instance into the channel, so a consumer sees
     * the values current when it reads them, not a snapshot. If detailJob is null, a fresh Job
     * replaces the scope's own Job for these coroutines, so they stop only when that Job is
     * cancelled.
     */
    fun listChargerDetail(chargerDevice: ChargerDevice, detailJob: Job? = null) : Flow<List<DetailInfo>> {

        resetData()
        // Eight rows are emitted. The current row and the data upload row are updated or reset,
        // but they are not in this list.
        val list = listOf(equipmentModelInfo, serialNumberInfo,
                firmwareInfo, errorInfo, chargeModeInfo, chargeVoltageInfo, temperatureInfo,
                firmwareUpdateInfo)

        // This local is shared by the configuration and module-status collectors. The
        // module-status collector reads it to choose how the mode row is shown.
        var equipmentModelInfoString:String = ""

        // An unlimited buffer means offer never fails for lack of space. A flow from consumeAsFlow
        // can be collected only once.
        val channel  = Channel<List<DetailInfo>>(Channel.UNLIMITED)
        val flow = channel.consumeAsFlow()

        val job = detailJob ?: Job()

        launch(job){
            chargerDevice.subscribeChargerConfiguration().collect{
                chargeVoltageInfo.info = ""
                // Voltage is cleared first, so a null reading shows blank rather than an old
                // value. Readings are tenths: 485 becomes "48.5 V".
                it.chargerVoltage?.let {  chargeVoltageInfo.info = "${it/10.0f} V" }


                chargeCurrentInfo.info = ""
                it.chargerCurrent?.let { chargeCurrentInfo.info = "${it/10.0f} A" }

                //温度显示
                it.temperature?.let { temperatureInfo.info = "${it/10.0f} ℃" }

                equipmentModelInfo.info = chargerDevice.chargerTypeString
                equipmentModelInfoString = equipmentModelInfo.info
                // Zero-pads to five digits: serial 42 becomes "00042".
                serialNumberInfo.info =  String.format("%05d", chargerDevice.serialNumber)
                firmwareInfo.info = chargerDevice.firmwareVersion()!!
                Log.e(TAG,"firmwareInfo.info "+firmwareInfo.info)
                firmwareInfoRecorder = firmwareInfo.info

                // Mode 0 and mode 1 map to strings. Any other value is shown in hex, so 5 becomes
                // "chargeMode:0x5", and a null mode prints "chargeMode:0xnull".
                chargeModeInfo.info =  when(chargerDevice.chargeMode) {
                    0 -> context.getString(R.string.fast_charge)
                    1 -> context.getString(R.string.slow_charge)
                   else -> "chargeMode:0x${chargerDevice.chargeMode?.let { Integer.toString(it, 16) }}"
                }
                // Sending on a closed channel throws, so each send first checks that the channel
                // is still open.
                if (!channel.isClosedForSend) {
                    channel.offer(list)
                }
            }
        }

        launch(job) {
            // Status updates refresh only voltage, current and temperature.
            chargerDevice.subscribeChargerStatus().collect{
                chargeVoltageInfo.info = ""
                it.chargerVoltage?.let {  chargeVoltageInfo.info = "${it/10.0f} V" }


                chargeCurrentInfo.info = ""
                it.chargerCurrent?.let { chargeCurrentInfo.info = "${it/10.0f} A" }

                //温度显示
                it.temperature?.let { temperatureInfo.info = "${it/10.0f} ℃" }

                if (!channel.isClosedForSend) {
                    channel.offer(list)
                }
            }
        }

        launch(job) {
            chargerDevice.subscribeChargerModuleStatus().collect {
                // The fault code is shown in hex: 18 becomes "0x12".
                errorInfo.info = "0x${ Integer.toString(chargerDevice.chargerSystemFault.currentValue, 16)}"

                equipmentModelInfo.info = chargerDevice.chargerTypeString
                equipmentModelInfoString = equipmentModelInfo.info
                serialNumberInfo.info =  String.format("%05d", chargerDevice.serialNumber)

                chargeVoltageInfo.info = ""
                // Only module 1's output is shown, scaled by tenths like the other readings.
                chargeVoltageInfo.info = "${it.chargerModule1.outputVoltage/10.0f} V"

                chargeCurrentInfo.info = ""
                chargeCurrentInfo.info = "${it.chargerModule1.outputCurrent/10.0f} A"
                // JM-C2-3000 shows the charger status in place of the charge mode
                    if (equipmentModelInfoString == "JM-C2-3000"){
                        // The status path uses the same hex fallback as the mode path for unknown
                        // or null values.
                        chargeModeInfo.info =  when(chargerDevice.chargerStatus) {
                            ChargerStatus.IDLE ->context.getString(R.string.idle)
                            ChargerStatus.CHARGING ->context.getString(R.string.charging)
                            ChargerStatus.CHARGING_PENDING ->context.getString(R.string.charging_pending)
                            ChargerStatus.CHARGING_COMPLETE ->context.getString(R.string.charging_complete)
                            ChargerStatus.CHARGING_MAINTENANCE ->context.getString(R.string.maintenance)
                            ChargerStatus.CHARGING_FAULT ->context.getString(R.string.charging_fault)
                            else -> "chargerStatus:0x${chargerDevice.chargerStatus?.let { Integer.toString(it, 16) }}"
                        }
                    }else {
                        chargeModeInfo.info =  when(chargerDevice.chargeMode) {
                            0 ->context.getString(R.string.fast_charge)
                            1 ->context.getString(R.string.slow_charge)
                            else -> "chargeMode:0x${chargerDevice.chargeMode?.let { Integer.toString(it, 16) }}"
                        }
                    }
                channel.offer(list)
            }
        }


        // The producers never close the channel, so completion comes from the collector stopping
        // or failing. Cancelling the job then stops all three subscriptions.
        return flow.onCompletion {
            job.cancel()
        }
    }
}
