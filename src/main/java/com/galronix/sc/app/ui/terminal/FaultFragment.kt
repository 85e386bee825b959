/*
 * Keeps a running list of charger system faults for whichever device is current. The fragment
 * watches the current device; for each one it clears the list and collects that device's
 * fault-change stream. Each emission appends one timestamped entry for every flag that both
 * changed and is now set, then refreshes the adapter, which reads faultList by reference.
 * onCreateView keeps one cached view, onActivityCreated wires the RecyclerView and starts the
 * device subscription, and attachDevice replaces the per-device collection job.
 */
package com.galronix.sc.app.ui.terminal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.app.sdk_util.utils.AndroidUtil
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerSystemFault
import com.galronix.sc.app.ui.terminal.adapter.FaultAdapter
import com.galronix.sc.app.ui.terminal.bean.FaultInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date

class FaultFragment : Fragment() {
    /**
     * Held across view recreations, so the same inflated layout and RecyclerView come back each
     * time the view is rebuilt.
     */
    var rootView: View? = null

    companion object {
        fun newInstance(): FaultFragment {
            return FaultFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cached view is reused, so it must be detached from its previous parent first
        if (rootView != null) {
            (rootView!!.parent as ViewGroup?)?.removeView(rootView)
        }
        if (rootView == null) {
            // Inflated with no parent, so layout params on the XML root are not applied here; the
            // view only gets a parent once the fragment framework attaches it.
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_fault, null)
        }
        return rootView
    }

    /**
     * Shared by reference with the adapter created below, so changes made here show only after a
     * notifyDataSetChanged call.
     */
    val faultList = arrayListOf<FaultInfo>()

    var mAdapter: FaultAdapter? = null
    private var faultJob: Job? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rvFault = view!!.findViewById<RecyclerView>(R.id.rvFault)
        rvFault.layoutManager = LinearLayoutManager(rvFault.context)
        // The cached view brings back its old RecyclerView, so this runs again on a list that
        // already has its divider; removing that single decoration keeps the spacing from
        // stacking.
        if (rvFault.itemDecorationCount == 1) {
            rvFault.removeItemDecorationAt(0)
        }
        rvFault.addItemDecoration(DivideItemDecoration(AndroidUtil.dp2px(15)))
        // A new adapter is made each time, but every one wraps the same faultList, so existing
        // entries survive view recreation.
        mAdapter = FaultAdapter(rvFault.context, faultList, R.layout.item_fault)
        rvFault.adapter = mAdapter
        // Each time a different device becomes current, it is attached, which resets the list. The
        // subscription ends with the view, as this runs again when the view is recreated.
        viewLifecycleOwner.lifecycleScope.launch {
            ChargerDeviceManager.subscribeCurrentDevice().collect {
               attachDevice(it)
            }
        }
    }

    /**
     * Entries and the fault collection of the previously attached device are discarded. The list
     * stays empty until this device reports a fault change.
     */
    fun attachDevice(chargerDevice: ChargerDevice) {
        faultList.clear()
        mAdapter?.notifyDataSetChanged()
        faultJob?.cancel()
        // A child of the fragment's lifecycleScope Job, not the view's, so it ends with the
        // fragment. Cancelling it stops only the previous device's collection and leaves the
        // device subscription running.
        faultJob = Job(lifecycleScope.coroutineContext[Job])
        lifecycleScope.launch(faultJob!!) {
            chargerDevice.subscribeChargerSystemFault().collect {
                chargerFault(it)
                // Called after every emission, even one that added no entry.
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun chargerFault(systemFault: ChargerSystemFault) {
        // The time comes from this device's clock when the emission arrives, to the minute, so all
        // entries added by one emission share the same timestamp.
        val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm")
        val date = simpleDateFormat.format(Date(System.currentTimeMillis()))
        // An entry is added only when a flag's changed bit and its value are both true. For
        // example, with a battery 2 comm fault that just changed and a fan fault that is set but
        // unchanged, only the battery entry is appended. A fault that clears adds nothing and
        // removes nothing. Checks run in this fixed order, which sets the order of entries within
        // one emission, and new entries always go at the end.
        if (systemFault.isChargerModule1CommFaultChanged && systemFault.isChargerModule1CommFault) {
            faultList.add(FaultInfo(getString(R.string.module1_comm_fault), date))
        }
        if (systemFault.isChargerModule2CommFaultChanged && systemFault.isChargerModule2CommFault) {
            faultList.add(FaultInfo(getString(R.string.module2_comm_fault), date))
        }
        if (systemFault.isBattery1CommFaultChanged && systemFault.isBattery1CommFault) {
            faultList.add(FaultInfo(getString(R.string.battery1_comm_fault), date))
        }
        if (systemFault.isBattery2CommFaultChanged && systemFault.isBattery2CommFault) {
            faultList.add(FaultInfo(getString(R.string.battery2_comm_fault), date))
        }
        if (systemFault.isBattery3CommFaultChanged && systemFault.isBattery3CommFault) {
            faultList.add(FaultInfo(getString(R.string.battery3_comm_fault), date))
        }
        if (systemFault.isBattery4CommFaultChanged && systemFault.isBattery4CommFault) {
            faultList.add(FaultInfo(getString(R.string.battery4_comm_fault), date))
        }
        if (systemFault.isBattery1DetectionFaultChanged && systemFault.isBattery1DetectionFault) {
            faultList.add(FaultInfo(getString(R.string.battery1_detection_fault), date))
        }
        if (systemFault.isBattery2DetectionFaultChanged && systemFault.isBattery2DetectionFault) {
            faultList.add(FaultInfo(getString(R.string.battery2_detection_fault), date))
        }
        if (systemFault.isBattery3DetectionFaultChanged && systemFault.isBattery3DetectionFault) {
            faultList.add(FaultInfo(getString(R.string.battery3_detection_fault), date))
        }
        if (systemFault.isBattery4DetectionFaultChanged && systemFault.isBattery4DetectionFault) {
            faultList.add(FaultInfo(getString(R.string.battery4_detection_fault), date))
        }
        if (systemFault.isTemperatureReadingFaultChanged && systemFault.isTemperatureReadingFault) {
            faultList.add(FaultInfo(getString(R.string.temperature_reading_fault), date))
        }
        if (systemFault.isDC12vFaultChanged && systemFault.isDC12vFault) {
            faultList.add(FaultInfo(getString(R.string.dc_12v_fault), date))
        }
        if (systemFault.isOverTemperatureChanged && systemFault.isOverTemperature) {
            faultList.add(FaultInfo(getString(R.string.over_temperature_fault), date))
        }
        if (systemFault.isButtonStuckFaultChanged && systemFault.isButtonStuckFault) {
            faultList.add(FaultInfo(getString(R.string.button_stuck_fault), date))
        }
        if (systemFault.isFanFaultChanged && systemFault.isFanFault) {
            faultList.add(FaultInfo(getString(R.string.fan_fault), date))
        }
    }
}
