/*
 * Shows a generator charger's two output modules and a running list of its faults, following
 * whichever device the charger manager currently reports. initListener subscribes to the
 * current-device flow, and each device it emits goes through attachDevice. attachDevice refills
 * the shared module list, cancels the previous device's collectors and starts new ones; these
 * refresh the module adapter and turn fault snapshots into timestamped entries through
 * generatorFault. The two lists are owned by this activity and handed to their adapters by
 * reference, so they are changed in place and the adapter is then notified. A separate coroutine
 * waits for the charger service to close and then opens MainActivity, and users with the developer
 * role get a dialog that programs a device code into the connected device.
 */
package com.galronix.sc.app.ui.generator

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.lib_ui.setOnNoDoubleClickListener
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.utils.AndroidUtil
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.lib.charger.GeneratorChargerModule
import com.galronix.lib.charger.GeneratorSystemFault
import com.galronix.lib.charger.extensions.programDevice
import com.galronix.sc.app.activity.BatteryActivity
import com.galronix.sc.app.activity.FirmwareUpdateActivity
import com.galronix.sc.app.activity.MainActivity
import com.galronix.sc.app.bean.ChargerInfo
import com.galronix.sc.app.ui.terminal.DivideItemDecoration
import com.galronix.sc.app.ui.terminal.bean.FaultInfo
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class GeneratorActivity : BaseActivity() {
    /**
     * Filled by attachDevice with exactly two entries, module 1 then module 2, so a row's position
     * (0 or 1) is the index passed to BatteryActivity.launch. The adapter keeps this same list, so
     * it must be cleared and refilled, never replaced.
     */
    private val interfaceList: MutableList<GeneratorChargerModule> = ArrayList()
    /**
     * Grows with each fault the current device newly reports and is cleared only when another
     * device is attached. It is also the input for the status text computed in attachDevice.
     */
    private val faultList: MutableList<FaultInfo> = ArrayList()
    private var interfaceAdapter: GeneratorInterfaceAdapter? = null
    private var faultAdapter: GeneratorInfoAdapter? = null
    /**
     * Parent of the collectors for the attached device; null until the first device arrives.
     */
    private var deviceJob: Job? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_generator
    }

    override fun initView() {
        // Without an "id" extra the toolbar title is not set here.
        intent.getStringExtra("id")?.let { setToolBar(it) }

        val ivNext: ImageView = findViewById(R.id.ivNext)
        val roleTypes = UserToken.roleTypes
        // Only a role list containing "chaDeveloper" shows the arrow and makes the serial row open
        // the programming dialog; for other users no click listener is set on that row here.
        if (roleTypes != null && roleTypes.indexOf("chaDeveloper") != -1) {
            ivNext.visibility = View.VISIBLE
            val layoutSerial = findViewById<LinearLayout>(R.id.layoutSerial)
            layoutSerial.setOnNoDoubleClickListener {
                showProgramDeviceDialog()
            }
        } else {
            ivNext.visibility = View.GONE
        }
        // If the view is absent the adapter stays null, and the later notify calls are skipped
        // through the safe calls.
        findViewById<RecyclerView>(R.id.rvInterface)?.apply {
            interfaceAdapter = GeneratorInterfaceAdapter(context, interfaceList, R.layout.generator_interface_item)
            adapter = interfaceAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DivideItemDecoration(AndroidUtil.dp2px(15)))
        }
        interfaceAdapter?.setOnItemClickListener() { view, position ->
            BatteryActivity.launch(this, position)
        }

        findViewById<RecyclerView>(R.id.rvInfo)?.apply {
            faultAdapter = GeneratorInfoAdapter(context, faultList, R.layout.generator_info_item)
            adapter = faultAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // launchWhenStarted keeps this coroutine suspended while the activity is stopped. When the
        // service's close future completes, the user is sent to MainActivity and this screen
        // finishes. If the await throws, the exception is only printed and the screen stays open.
        lifecycleScope.launchWhenStarted {
            try {
                ChargerService.closeFuture().await()
                ToastUtils.showLong(R.string.bluetooth_disconnected)
                MainActivity.launchCleanTop(this@GeneratorActivity)
                this@GeneratorActivity.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initListener() {
        subscribeChargerInfo()

        findViewById<TextView>(R.id.tvViewAll).setOnNoDoubleClickListener {
            // Both extras are put by launcher; the !! and the cast throw if the activity was
            // started without them.
            GeneratorInfoActivity.launcher(this@GeneratorActivity, intent.getStringExtra("id")!!, intent.getSerializableExtra("value") as ChargerInfo)
        }
        findViewById<LinearLayout>(R.id.layout_firmware_update).setOnNoDoubleClickListener {
            FirmwareUpdateActivity.launch(this@GeneratorActivity, FirmwareUpdateActivity.FIRMWARE_UPDATE, 8)
        }
    }

    override fun initData() {
    }

    /**
     * The collection lives in lifecycleScope until the activity is destroyed. Any exception ends
     * it and is printed, so the screen keeps showing the last device it received.
     */
    private fun subscribeChargerInfo() {
        lifecycleScope.launch {
            try {
                ChargerDeviceManager.subscribeCurrentDevice()
                    .collect {
                        attachDevice(it)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs for every emission of the current device. The status text follows the faults gathered
     * for this device.
     */
    fun attachDevice(chargerDevice: ChargerDevice) {
        findViewById<TextView>(R.id.tvSerial).setText(chargerDevice.serialNumberStr)

        // The adapter is not notified here; the rows change on screen when the status flow below
        // first emits.
        interfaceList.clear()
        interfaceList.add(chargerDevice.generatorChargerModule1)
        interfaceList.add(chargerDevice.generatorChargerModule2)
        // Each call cancels the previous device's collectors and starts this device's under a new
        // child Job of lifecycleScope; they end with the next device or when the activity is
        // destroyed.
        deviceJob?.cancel()
        deviceJob = Job(lifecycleScope.coroutineContext[Job])
        lifecycleScope.launch(deviceJob!!) {
            chargerDevice.subscribeChargerModuleStatus().collect {
                interfaceAdapter?.notifyDataSetChanged()
            }
        }

        // Dropping the previous device's entries means the status text and the list reflect only
        // faults reported by this device.
        faultList.clear()
        lifecycleScope.launch(deviceJob!!) {
            chargerDevice.subscribeGeneratorSystemFault().collect {
                // Appending first lets the status check below see the entries added by this
                // emission. Example: if the list holds only an A output open entry the status
                // reads normal, and once an oil alarm entry is added it reads malfunction.
                generatorFault(it)
                // Open outputs alone do not count as a malfunction
                findViewById<TextView>(R.id.tvStatus).setText(if (faultList.any { it.faultDes != getString(R.string.a_output_open) && it.faultDes != getString(R.string.b_output_open) }) R.string.malfunction else R.string.normal)
                faultAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The OK action validates the entered code, closes the dialog and sends the code to the
     * current device behind a progress dialog. The dialog is created before it is shown so the
     * spinner inside the custom layout can be looked up and filled.
     */
    fun showProgramDeviceDialog() {
        val builder = QMUIDialog.CustomDialogBuilder(this)
            .setLayout(R.layout.dialog_programe_device)
            .setTitle(R.string.settings_device)
        builder
            .addAction(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .addAction(android.R.string.ok) { dialog, _ ->
                val spDeviceType = dialog.findViewById<Spinner>(R.id.spDeviceType)!!
                val etDeviceCode = dialog.findViewById<EditText>(R.id.etDeviceCode)!!
                val deviceCodeStr = etDeviceCode.text.toString()
                // The checks run in order and each returns without dismissing, so the dialog stays
                // open with the error on the field. Examples: "" fails as blank, "3123" fails the
                // length rule, "41234" fails the leading-3 rule, and "3999999999" fails because it
                // overflows Int.
                if (deviceCodeStr.isBlank()) {
                    etDeviceCode.error = getString(R.string.please_input_device_code)
                    return@addAction
                }
                if (deviceCodeStr.length < 5) {
                    etDeviceCode.error = getString(R.string.device_code_rules)
                    return@addAction
                }
                if (!deviceCodeStr.startsWith("3") || deviceCodeStr.toIntOrNull() == null) {
                    etDeviceCode.error = getString(R.string.please_input_correct_device_code)
                    return@addAction
                }

                dialog.dismiss()
                val deviceType = 3
                // The checks above let through only codes that parse as an Int.
                val deviceCode = deviceCodeStr.toInt()

                // The device is read after the dialog closes. With no connected device only a
                // toast is shown and nothing is sent.
                val device = ChargerDeviceManager.currentDevice.get()
                if (device == null) {
                    Toast.makeText(this, R.string.device_not_connected, Toast.LENGTH_LONG).show()
                    return@addAction
                }
                // The progress dialog stays up for the whole call, and withTimeout bounds it to
                // 6000 ms. The coroutine timeout and a TimeoutException thrown by programDevice
                // both show the same timeout toast; other exceptions skip the toasts and propagate
                // after finally runs. The finally block dismisses the progress dialog, and any
                // exception from that dismiss is discarded.
                launch {
                    val dialog = TipDialog.Builder(this@GeneratorActivity).create()
                    dialog.show()
                    try {
                        withTimeout(6000L) {
                            device.programDevice(deviceType, deviceCode)
                        }
                        Toast.makeText(this@GeneratorActivity, R.string.set_successfully, Toast.LENGTH_LONG).show()
                    } catch (ce: TimeoutCancellationException) {
                        Toast.makeText(this@GeneratorActivity, R.string.set_timeout, Toast.LENGTH_LONG).show()
                    } catch (te: TimeoutException) {
                        Toast.makeText(this@GeneratorActivity, R.string.set_timeout, Toast.LENGTH_LONG).show()
                    } finally {
                        try {
                            dialog.dismiss()
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
        val dialog = builder.create()
        val spDeviceType = dialog.findViewById<Spinner>(R.id.spDeviceType)!!
        // The spinner's entries come from the device_types array resource, shown with the app's
        // own item and dropdown layouts.
        ArrayAdapter.createFromResource(this, R.array.device_types, R.layout.spinner_item).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            spDeviceType.adapter = adapter
        }
        dialog.show()
    }

    /**
     * An entry is added only when a flag's Changed bit and its value are both true, that is, on a
     * transition into the fault. Example: an emission with oil alarm changed and set adds one oil
     * alarm entry; a later emission where it is still set but unchanged adds nothing, and a
     * cleared fault removes nothing. Entries follow the order of the checks below, and all entries
     * from one call share one timestamp.
     */
    fun generatorFault(systemFault: GeneratorSystemFault) {
        // The timestamp uses the phone's clock in the default time zone and is precise to the
        // minute, so several emissions within one minute show the same time.
        val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm")
        val dateStr: String = sdf.format(Date(System.currentTimeMillis()))
        if (systemFault.isAOutPutOpenChanged && systemFault.isAOutPutOpen) {
            faultList.add(FaultInfo(getString(R.string.a_output_open), dateStr))
        }
        if (systemFault.isAOutPutLowVoltageChanged && systemFault.isAOutPutLowVoltage) {
            faultList.add(FaultInfo(getString(R.string.a_output_low_voltage), dateStr))
        }
        if (systemFault.isAOutPutHighVoltageChanged && systemFault.isAOutPutHighVoltage) {
            faultList.add(FaultInfo(getString(R.string.a_output_high_voltage), dateStr))
        }
        if (systemFault.isANoLoadCurrentAbnormalChanged && systemFault.isANoLoadCurrentAbnormal) {
            faultList.add(FaultInfo(getString(R.string.a_no_load_current_abnormal), dateStr))
        }
        if (systemFault.isBOutPutOpenChanged && systemFault.isBOutPutOpen) {
            faultList.add(FaultInfo(getString(R.string.b_output_open), dateStr))
        }
        if (systemFault.isBOutPutLowVoltageChanged && systemFault.isBOutPutLowVoltage) {
            faultList.add(FaultInfo(getString(R.string.b_output_low_voltage), dateStr))
        }
        if (systemFault.isBOutPutHighVoltageChanged && systemFault.isBOutPutHighVoltage) {
            faultList.add(FaultInfo(getString(R.string.b_output_high_voltage), dateStr))
        }
        if (systemFault.isBNoLoadCurrentAbnormalChanged && systemFault.isBNoLoadCurrentAbnormal) {
            faultList.add(FaultInfo(getString(R.string.b_no_load_current_abnormal), dateStr))
        }
        if (systemFault.isAShortCircuitChanged && systemFault.isAShortCircuit) {
            faultList.add(FaultInfo(getString(R.string.a_short_circuit), dateStr))
        }
        if (systemFault.isControllerHighTemperatureChanged && systemFault.isControllerHighTemperature) {
            faultList.add(FaultInfo(getString(R.string.controller_high_temperature), dateStr))
        }
        if (systemFault.isSubMcuCommunicationAbnormalChanged && systemFault.isSubMcuCommunicationAbnormal) {
            faultList.add(FaultInfo(getString(R.string.sub_mcu_communication_abnormal), dateStr))
        }
        if (systemFault.isEngineLowSpeedChanged && systemFault.isEngineLowSpeed) {
            faultList.add(FaultInfo(getString(R.string.engine_low_speed), dateStr))
        }
        if (systemFault.isEEPRomReadErrorChanged && systemFault.isEEPRomReadError) {
            faultList.add(FaultInfo(getString(R.string.eeprom_read_error), dateStr))
        }
        if (systemFault.isIdDataCheckErrorChanged && systemFault.isIdDataCheckError) {
            faultList.add(FaultInfo(getString(R.string.id_data_check_error), dateStr))
        }
        if (systemFault.isBShortCircuitChanged && systemFault.isBShortCircuit) {
            faultList.add(FaultInfo(getString(R.string.b_short_circuit), dateStr))
        }
        if (systemFault.isEngineNeedsMaintenanceChanged && systemFault.isEngineNeedsMaintenance) {
            faultList.add(FaultInfo(getString(R.string.engine_needs_maintenance), dateStr))
        }
        if (systemFault.isEmergencySwitchPressedChanged && systemFault.isEmergencySwitchPressed) {
            faultList.add(FaultInfo(getString(R.string.emergency_switch_pressed), dateStr))
        }
        if (systemFault.isChargeDoneAutoStopChanged && systemFault.isChargeDoneAutoStop) {
            faultList.add(FaultInfo(getString(R.string.charge_done_auto_stop), dateStr))
        }
        if (systemFault.isCurrentAfterTurnedOffChanged && systemFault.isCurrentAfterTurnedOff) {
            faultList.add(FaultInfo(getString(R.string.current_after_turned_off), dateStr))
        }
        if (systemFault.isShutDownErrorChanged && systemFault.isShutDownError) {
            faultList.add(FaultInfo(getString(R.string.shut_down_error), dateStr))
        }
        if (systemFault.isOilAlarmChanged && systemFault.isOilAlarm) {
            faultList.add(FaultInfo(getString(R.string.oil_alarm), dateStr))
        }
        if (systemFault.isEngineTemperatureTooHighChanged && systemFault.isEngineTemperatureTooHigh) {
            faultList.add(FaultInfo(getString(R.string.engine_temperature_too_high), dateStr))
        }
        if (systemFault.isExcessiveStartingCurrentChanged && systemFault.isExcessiveStartingCurrent) {
            faultList.add(FaultInfo(getString(R.string.excessive_starting_current), dateStr))
        }
        if (systemFault.isEngineSpeedPersistentlyTooHighChanged && systemFault.isEngineSpeedPersistentlyTooHigh) {
            faultList.add(FaultInfo(getString(R.string.engine_speed_persistently_too_high), dateStr))
        }
        if (systemFault.isMotorPhaseNotMatchSpeedChanged && systemFault.isMotorPhaseNotMatchSpeed) {
            faultList.add(FaultInfo(getString(R.string.motor_phase_not_match_speed), dateStr))
        }
        if (systemFault.isMotorOpenPhaseChanged && systemFault.isMotorOpenPhase) {
            faultList.add(FaultInfo(getString(R.string.motor_open_phase), dateStr))
        }
        if (systemFault.isCommunicationAbnormalChanged && systemFault.isCommunicationAbnormal) {
            faultList.add(FaultInfo(getString(R.string.communication_abnormal), dateStr))
        }
    }

    /**
     * Leaving this screen drops the BLE connection; a configuration change, which recreates it,
     * keeps it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) ChargerService.disconnectBLE()
    }

/************************** 伴生 **********************/
companion object {
    private const val TAG = "GeneratorActivity"
    /**
     * The "id" extra becomes the toolbar title and is passed on by the view-all action together
     * with the ChargerInfo stored under "value".
     */
    fun launcher(context: Activity, name: String, info: ChargerInfo) {
        val intent = Intent(context, GeneratorActivity::class.java)
        intent.putExtra("id", name)
        intent.putExtra("value", info)
        context.startActivity(intent)
    }
}
}
