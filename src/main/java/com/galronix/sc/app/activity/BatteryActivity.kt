/*
 * Shows live details of the battery in one charger channel as a list of label/value rows, plus
 * voltage, temperature and charge readouts above the list. The channel index comes from the
 * launching intent, and initView must set it before updateUI starts any subscription. updateUI
 * subscribes to the current charger device and, for each device, asks for that channel's status
 * and collects channel updates. Each update clears the shared row list, rebuilds it and refreshes
 * the adapter. The row set depends on whether the channel's `ah` is 20, and so do the warning bit
 * fields decoded by the helper methods. A separate coroutine returns to MainActivity when the
 * Bluetooth service closes.
 */
package com.galronix.sc.app.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.czp.library.ArcProgress
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.lib.charger.SmartBatteryFault
import com.galronix.lib.charger.extensions.requestChargeChannelStatus
import com.galronix.sc.app.adapter.BatteryAdapter
import com.galronix.sc.app.bean.BatteryInfo
import android.widget.TextView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Row clicks open the cell management or firmware update screen, passing the same channel index.
 */
class BatteryActivity : BaseActivity() {

    /**
     * Cleared and refilled on every channel update; the adapter is built over this list, so
     * changes show only after notifyDataSetChanged.
     */
    var mItemList = arrayListOf<BatteryInfo>()
    var mAdapter: BatteryAdapter? = null
    /**
     * Stays -1 until initView reads the intent extra; launch is the only shown caller that
     * supplies it.
     */
    var channelIndex = -1

    override fun getLayoutResId(): Int {
        return R.layout.activity_battery
    }

    override fun initData() {

    }


    override fun initView() {
        setToolBar(R.string.title_smart_battery)
        mAdapter = BatteryAdapter(this, mItemList, R.layout.detail_item)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.let { rclv ->
            rclv.layoutManager = LinearLayoutManager(rclv.context)
            rclv.adapter = mAdapter
        }
        // Read before updateUI, because both the status request and the channel subscription use
        // this index.
        channelIndex = intent.getIntExtra("value", -1)

        updateUI()

        // Suspended while the activity is stopped; once the service's close future completes, it
        // shows a toast, returns to MainActivity and finishes this screen.
        lifecycleScope.launchWhenStarted {
            //监听蓝牙断开连接
            ChargerService.closeFuture().await()
            ToastUtils.showLong(R.string.bluetooth_disconnected)
            MainActivity.launchCleanTop(this@BatteryActivity)
            finish()
        }
    }


    /**
     * Every device emitted by subscribeCurrentDevice starts its own subscription coroutine in
     * lifecycleScope, so the rows follow whichever device is current.
     */
    fun updateUI() {
        lifecycleScope.launch(Dispatchers.Main) {
            ChargerDeviceManager.subscribeCurrentDevice()
                .collect { value ->
                    subscribeChargeChannelStatus(value)
                }
        }
    }

    /**
     * Runs a one-off status request and the continuous channel subscription side by side; each
     * emitted channel state rebuilds all rows and the header readouts.
     */
    fun subscribeChargeChannelStatus(chargerDevice: ChargerDevice) {
        lifecycleScope.launch {
            // Launched as a child coroutine, so the collect below does not wait for the request,
            // and a request failure does not stop the subscription.
            launch {
                try {
                    chargerDevice.requestChargeChannelStatus(channelIndex)
                } catch (e: TimeoutCancellationException) {
                    e.printStackTrace()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Each emission replaces the whole list instead of patching single rows, so the row
            // order below is the order on screen.
            chargerDevice.subscribeChargerChannel(channelIndex).collect {
                mItemList.clear()
                val batteryId = it.getChannelBatteryId()
                mItemList.add(
                    BatteryInfo(
                        getString(R.string.battery_id),
                        batteryId,
                        false
                    )
                )
                // The type value is the first four characters of the battery id, for example
                // "ABCD1234" gives "ABCD"; a null id gives null.
                mItemList.add(
                    BatteryInfo(
                        getString(R.string.type),
                        batteryId?.substring(0..3),
                        false
                    )
                )
                // With `ah` equal to 20 the firmware row is not clickable; otherwise its next flag
                // is true, and initListener opens the firmware update screen for it.
                if (it.ah == 20) {
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.firmware_version),
                            it.firmwareVersion,
                            false
                        )
                    )
                } else {
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.firmware_version),
                            it.firmwareVersion,
                            true
                        )
                    )
                }
                mItemList.add(
                    BatteryInfo(
                        getString(R.string.hardware_version),
                        it.hardwareVersion,
                        false
                    )
                )
                mItemList.add(
                    BatteryInfo(
                        getString(R.string.charge_current),
                        "${it.current}mA",
                        false
                    )
                )
                // Only in this branch are the cycle, health, over-event counters and the
                // SmartBatteryFault row shown; the other branch decodes the two warning words
                // instead.
                if (it.ah == 20) {
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.cycle_times),
                            it.cycleTime.toString(),
                            false
                        )
                    )
                    // Health is in tenths of a percent: 985 is shown as "98.5%".
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.health_degree),
                            "${it.health / 10f}%",
                            false
                        )
                    )
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.over_charge_times),
                            it.overChargerTime.toString(),
                            false
                        )
                    )
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.over_discharge_times),
                            it.overDischargeTime.toString(),
                            false
                        )
                    )
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.over_temperature_times),
                            it.overTemperatureTime.toString(),
                            false
                        )
                    )
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.over_current_times),
                            it.overCurrentTime.toString(),
                            false
                        )
                    )
                    // A non-null fault becomes one row joining all set flags with ";"; a null
                    // fault still adds the fault row, with an empty value, so the row count stays
                    // the same.
                    it.batteryFault?.let { faultItem ->
                        mItemList.add(
                            BatteryInfo(
                                getString(R.string.fault_information),
                                getFaultStr(faultItem),
                                false, true
                            )
                        )
                    } ?: mItemList.add(
                        BatteryInfo(
                            getString(R.string.fault_information),
                            "",
                            false
                        )
                    )
                    // The cell count is a fixed string in each branch; its next flag lets
                    // initListener open the cell management screen.
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.num_of_cores),
                            "13",
                            true
                        )
                    )
                } else {
                    mItemList.add(
                        BatteryInfo(
                            getString(R.string.num_of_cores),
                            "14",
                            true
                        )
                    )
                    //电池告警
                    if(it.systemWarning1>0){
                        // Only a non-zero word is decoded, and each active field becomes its own
                        // fault row, so one update can add several fault rows.
                        getWarning1Str(it.systemWarning1).forEach {
                            mItemList.add(
                                BatteryInfo(
                                    getString(R.string.fault_information),
                                    it,
                                    false, true
                                )
                            )
                        }
                    }
                    // Same as above for the second warning word, whose fields are single bits.
                    if(it.systemWarning2>0){
                        getWarning2Str(it.systemWarning2).forEach {
                            mItemList.add(
                                BatteryInfo(
                                    getString(R.string.fault_information),
                                    it,
                                    false, true
                                )
                            )
                        }
                    }
                }
                // Every rebuild ends with this blank row after the data rows.
                mItemList.add(
                    BatteryInfo(
                        "",
                        "",
                        false
                    )
                )

                // A full refresh, since the list was cleared and rebuilt rather than changed in
                // place.
                mAdapter?.notifyDataSetChanged()

                findViewById<TextView>(R.id.tvVoltage).run {
                    text = "${it.voltage}mV"
                }
                findViewById<TextView>(R.id.tvTemperature).run {
                    // Temperature is in tenths of a degree: 253 is shown as "25.3℃".
                    text = "${it.temperature / 10f}℃"
                }
                // The text keeps one decimal (875 gives "87.5"), while the arc below uses integer
                // division (875 gives 87).
                findViewById<TextView>(R.id.tvPercentage).run {
                    text = (it.soc / 10f).toString()
                }
                findViewById<ArcProgress>(R.id.arcprogress).run {
                    progress = (it.soc / 10)
                }
            }
        }
    }


    /**
     * Reads eleven two-bit fields from the low 22 bits, at shifts 0, 2, …, 20, and adds one "label
     * level:N" string for each non-zero field. Example: sys = 9 (binary 1001) gives field 0 = 1,
     * so the overvoltage label at level 1, and field 1 = 2, so the undervoltage label at level 2.
     * Bits above 21 are ignored.
     */
    fun getWarning1Str(sys: Int): List<String> {
        val description = mutableListOf<String>()
        // `and 3` keeps two bits, so the value is 0 to 3; 0 matches no branch and adds nothing.
        var value = sys and 3  //用于存储当前二位状态的值
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_overvoltage)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_overvoltage)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_overvoltage)} level:3")
        }
        value = sys shr 2 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_undervoltage)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_undervoltage)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_undervoltage)} level:3")
        }
        value = sys shr 4 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_undersoc)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_undersoc)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_undersoc)} level:3")
        }
        value = sys shr 6 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_overvoltage)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_overvoltage)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_overvoltage)} level:3")
        }
        value = sys shr 8 and 3
        when (value) {
            1 -> description.add("${getString(R.string.charge_over_current)} level:1")
            2 -> description.add("${getString(R.string.charge_over_current)} level:2")
            3 -> description.add("${getString(R.string.charge_over_current)} level:3")
        }
        value = sys shr 10 and 3
        when (value) {
            1 -> description.add("${getString(R.string.charge_over_temperature)} level:1")
            2 -> description.add("${getString(R.string.charge_over_temperature)} level:2")
            3 -> description.add("${getString(R.string.charge_over_temperature)} level:3")
        }
        value = sys shr 12 and 3
        when (value) {
            1 -> description.add("${getString(R.string.charge_low_temperature)} level:1")
            2 -> description.add("${getString(R.string.charge_low_temperature)} level:2")
            3 -> description.add("${getString(R.string.charge_low_temperature)} level:3")
        }
        value = sys shr 14 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_overtemperature_mos)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_overtemperature_mos)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_overtemperature_mos)} level:3")
        }
        value = sys shr 16 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_imbalance)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_imbalance)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_imbalance)} level:3")
        }
        value = sys shr 18 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_overtemperature)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_overtemperature)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_overtemperature)} level:3")
        }
        value = sys shr 20 and 3
        when (value) {
            1 -> description.add("${getString(R.string.fault_cell_connecter_overtemperature)} level:1")
            2 -> description.add("${getString(R.string.fault_cell_connecter_overtemperature)} level:2")
            3 -> description.add("${getString(R.string.fault_cell_connecter_overtemperature)} level:3")
        }
        return description
    }
    /**
     * Reads bits 0 to 10 as separate flags, each adding its label with "level:1"; sys = 5 sets
     * bits 0 and 2, so it gives the internal communication error and the 0V charge-forbidden
     * strings.
     */
    fun getWarning2Str(sys: Int): List<String> {
        val description = mutableListOf<String>()
        // Infix `and` and `shr` bind tighter than `==` and are evaluated left to right, so each
        // test is ((sys shr n) and 1) == 1.
        if (sys and 1 == 1) description.add("${getString(R.string.fault_cell_inter_comm_error)} level:1")
        if (sys shr 1 and 1 == 1) description.add("${getString(R.string.fault_cell_outer_comm_error)} level:1")
        if (sys shr 2 and 1 == 1) description.add("${getString(R.string.fault_cell_0v_forbidden_charge)} level:1")
        if (sys shr 3 and 1 == 1) description.add("${getString(R.string.fault_cell_voltage_disconnect)} level:1")
        if (sys shr 4 and 1 == 1) description.add("${getString(R.string.fault_cell_NTC_open)} level:1")
        if (sys shr 5 and 1 == 1) description.add("${getString(R.string.fault_cell_NTC_short_circuit)} level:1")
        if (sys shr 6 and 1 == 1) description.add("${getString(R.string.fault_cell_MOS_open)} level:1")
        if (sys shr 7 and 1 == 1) description.add("${getString(R.string.fault_cell_MOS_short_circuit)} level:1")
        if (sys shr 8 and 1 == 1) description.add("${getString(R.string.fault_cell_SOH)} level:1")
        if (sys shr 9 and 1 == 1) description.add("${getString(R.string.fault_cell_cycle_counts)} level:1")
        if (sys shr 10 and 1 == 1) description.add("${getString(R.string.fault_cell_charge_fail)} level:1")
        return description
    }

    /**
     * Collects the label of every set flag in a fixed order, so two set flags give "a;b".
     */
    fun getFaultStr(smartBatteryFault: SmartBatteryFault): String {
        val faultArray = arrayListOf<String>()
        if (smartBatteryFault.isCellImbalance) {
            faultArray.add(getString(R.string.fault_cell_imbalance))
        }
        if (smartBatteryFault.isLifecycleEnd) {
            faultArray.add(getString(R.string.fault_life_cycle_end))
        }
        if (smartBatteryFault.isDischargeOverTemperature) {
            faultArray.add(getString(R.string.discharge_over_temperature))
        }
        if (smartBatteryFault.isDischargeLowTemperature) {
            faultArray.add(getString(R.string.discharge_low_temperature))
        }
        if (smartBatteryFault.isDischargeLowVoltage) {
            faultArray.add(getString(R.string.discharge_low_voltage))
        }
        if (smartBatteryFault.isDischargeOverCurrent) {
            faultArray.add(getString(R.string.discharge_over_current))
        }
        if (smartBatteryFault.isChargeOverTemperature) {
            faultArray.add(getString(R.string.charge_over_temperature))
        }
        if (smartBatteryFault.isChargeLowTemperature) {
            faultArray.add(getString(R.string.charge_low_temperature))
        }
        if (smartBatteryFault.isChargeOverVoltage) {
            faultArray.add(getString(R.string.charge_over_voltage))
        }
        if (smartBatteryFault.isChargeOverCurrent) {
            faultArray.add(getString(R.string.charge_over_current))
        }
        if (smartBatteryFault.isFullyCharge) {
            faultArray.add(getString(R.string.fully_charge))
        }
        // Returns an empty string when no flag is set.
        return faultArray.joinToString(";")
    }


    override fun initListener() {
        // The `next` flag and the label text together choose the target; only rows built with next
        // = true can navigate.
        mAdapter?.setOnItemClickListener { view, position ->
            if (mAdapter!!.getItem(position).next) {
                if (mAdapter!!.getItem(position).text == getString(R.string.num_of_cores)) {
                    BatteriesManagementActivity.launch(this, channelIndex)
                    return@setOnItemClickListener
                }
            }
            // Checked separately from the cell-count row above; a match there returns first, so at
            // most one screen is opened per click.
            if (mAdapter!!.getItem(position).next) {
                if (mAdapter!!.getItem(position).text == getString(R.string.firmware_version)) {
                    BatteryFirmwareUpdateActivity.launch(this, BatteryFirmwareUpdateActivity.FIRMWARE_UPDATE, 4, channelIndex)
                }
            }
        }
    }

    companion object {
        /**
         * Puts the channel index under the "value" key, which initView reads back with -1 as the
         * default.
         */
        fun launch(context: Context, channelIndex: Int) {
            val intent = Intent(context, BatteryActivity::class.java)
            intent.putExtra("value", channelIndex)
            context.startActivity(intent)
        }
    }
}
