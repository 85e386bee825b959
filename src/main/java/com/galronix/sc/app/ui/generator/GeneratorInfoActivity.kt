/*
 * Shows a growing list of generator faults for whichever charger device is currently selected.
 * initListener collects the manager's current-device flow, and each device it emits goes to
 * attachDevice. attachDevice empties the list and starts collecting that device's generator fault
 * flow. Each fault snapshot is turned by generatorFault into zero or more timestamped FaultInfo
 * rows appended to faultList, and then the adapter is told to redraw. faultList is the same list
 * object the adapter was built with, and it is changed only from coroutines in lifecycleScope,
 * which run on the main dispatcher.
 */
package com.galronix.sc.app.ui.generator

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.GeneratorSystemFault
import com.galronix.sc.app.bean.ChargerInfo
import com.galronix.sc.app.ui.terminal.bean.FaultInfo
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class GeneratorInfoActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen with the name stored under "id" and the info under "value"; putExtra
         * only accepts ChargerInfo because it is Parcelable or Serializable.
         */
        fun launcher(context: Context, name: String, info: ChargerInfo) {
            val intent = Intent(context, GeneratorInfoActivity::class.java)
            intent.putExtra("id", name)
            intent.putExtra("value", info)
            context.startActivity(intent)
        }
    }

    /**
     * The adapter keeps a reference to this exact instance, so the list is only ever cleared and
     * appended to, never reassigned; a new list object would leave the adapter showing stale rows.
     */
    private val faultList = mutableListOf<FaultInfo>()

    private var faultAdapter: GeneratorInfoAdapter? = null
    /**
     * Handle for the coroutine that collects the attached device's faults; attachDevice replaces
     * it each time a device is attached.
     */
    private var faultJob: Job? = null

    override fun initData() {

    }

    override fun initView() {
        setToolBar(R.string.generator_status_info)
        // If rvInfo is missing from the layout, this block is skipped and faultAdapter stays null.
        // The later notify calls then do nothing, while faultList still grows.
        findViewById<RecyclerView>(R.id.rvInfo)?.apply {
            faultAdapter =
                GeneratorInfoAdapter(context, faultList, R.layout.generator_info_item)
            this.adapter = faultAdapter
            this.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun initListener() {
        // collect suspends for as long as the lifecycle scope lives, so attachDevice runs once for
        // every device the manager emits.
        lifecycleScope.launch {
            ChargerDeviceManager.subscribeCurrentDevice().collect { device ->
                attachDevice(device)
            }
        }
    }

    fun attachDevice(chargerDevice: ChargerDevice) {
        // Clearing before the new subscription starts keeps rows from the previous device out of
        // the new device's list. The immediate notify stops the RecyclerView from holding
        // positions past the now-empty list.
        faultList.clear()
        faultAdapter?.notifyDataSetChanged()
        // The previous device's collection is cancelled; this one runs under a child Job of
        // lifecycleScope, so it stops with the next device or when the activity is destroyed.
        faultJob?.cancel()
        faultJob = Job(lifecycleScope.coroutineContext[Job])
        lifecycleScope.launch(faultJob!!) {
            // Each emitted snapshot triggers one full redraw, even when generatorFault added no
            // rows for it.
            chargerDevice.subscribeGeneratorSystemFault().collect {
                generatorFault(it)
                faultAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * A row is added only for a flag that both changed in this snapshot and is now set. When a
     * fault is reported with oil alarm changed and set, one oil alarm row is added. A later
     * snapshot with the oil alarm still set but not changed adds nothing, and a flag that changes
     * to cleared adds nothing either. Rows are never removed here; only attachDevice clears them.
     */
    fun generatorFault(systemFault: GeneratorSystemFault) {
        val currentTime = System.currentTimeMillis()
        // Formats in the default locale and time zone. The time is taken once per snapshot, so
        // every fault in one snapshot gets the same minute-precision stamp. Several faults in one
        // snapshot are listed in the fixed order of the checks below, not in the order they
        // occurred.
        val format = SimpleDateFormat("yyyy.MM.dd HH:mm")
        val dateStr = format.format(Date(currentTime))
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

        // The remaining checks follow the same changed-and-set rule, appending in this order.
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
     * Layout that the base class uses for this screen; it must contain rvInfo for any faults to be
     * displayed.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_generator_info
    }
}
