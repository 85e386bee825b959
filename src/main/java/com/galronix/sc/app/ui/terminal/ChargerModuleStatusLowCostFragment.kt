/*
 * Shows the status of a charger module as a one-column list of key/value rows in a RecyclerView.
 * newInstance stores a module index in the arguments, and onCreate reads it back.
 * onActivityCreated builds the data holder and adapter, then follows the current charger device.
 * setCurrentChargerDevice collects each device's module-status flow and refreshes the list on
 * every emission. The holder and adapter must exist before any device arrives.
 */
package com.galronix.sc.app.ui.terminal

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.sc.app.ui.terminal.adapter.KeyValueAdapter
import com.galronix.sc.app.ui.terminal.data.ChargerModuleStatusData
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Argument key for the module index; newInstance writes it and onCreate reads it.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val TAG = "ChargerLowCostF"

/**
 * A simple [Fragment] subclass.
 * Use the [ChargerModuleStatusLowCostFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChargerModuleStatusLowCostFragment : Fragment() {
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var moduleIndex: Int = 0
    private val moduleStatusData: ArrayList<Pair<CharSequence,CharSequence>> = arrayListOf()

    private var chargerDevice: ChargerDevice? = null

    /**
     * Set in onActivityCreated; setCurrentChargerDevice uses it, so calling that method earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var chargerModuleStatusData: ChargerModuleStatusData
    private lateinit var adapter : KeyValueAdapter
    /**
     * Covers only the collector of the current device, so a device switch can cancel it without
     * stopping the device subscription.
     */
    private var statusJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG,"onCreat1")

        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent.
            moduleIndex = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG,"onCreateView1")
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_charger_module_status, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e(TAG,"onActivityCreated1")


        // context!! throws if the fragment is not attached.
        chargerModuleStatusData = ChargerModuleStatusData(context!!)

        adapter = KeyValueAdapter(context!!, chargerModuleStatusData.getData())
        view!!.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context!!, 1)
        view!!.findViewById<RecyclerView>(R.id.rv).addItemDecoration(DividerItemDecoration(context!!,DividerItemDecoration.VERTICAL))
        Log.e(TAG,"onAcitivityCreate2")

        // Runs in lifecycleScope, so collection ends when the fragment is destroyed.
        lifecycleScope.launch {
            ChargerDeviceManager.subscribeCurrentDevice().collect {
                setCurrentChargerDevice(it)
            }
        }
    }

    /**
     * Each call cancels the collector of the earlier device and starts another under a child Job
     * of lifecycleScope.
     */
    fun setCurrentChargerDevice(chargerDevice: ChargerDevice) {
        statusJob?.cancel()
        // Its parent is the lifecycle Job, so destroying the fragment also cancels this collector.
        statusJob = Job(lifecycleScope.coroutineContext[Job])
        lifecycleScope.launch(statusJob!!) {
            chargerDevice.subscribeChargerModuleStatus().collect {
                // Clears earlier values so each emission starts from a fresh state.
                chargerModuleStatusData.resetData()
                // Only chargerModule1 is applied, and the list is refreshed only when it is
                // non-null.
                it.chargerModule1?.let {

                    chargerModuleStatusData.changeModuleStatus(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }



    companion object {
        @JvmStatic
        fun newInstance(moduleIndex: Int) =
            ChargerModuleStatusLowCostFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, moduleIndex)
                }
            }
    }
}
