package com.galronix.sc.app.ui.terminal

import android.os.Bundle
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
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

// Bundle key holding the module index
private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [ChargerModuleStatusFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChargerModuleStatusFragment : Fragment() {

    lateinit var chargerModuleStatusData: ChargerModuleStatusData
    private val moduleStatusData = arrayListOf<Pair<CharSequence, CharSequence>>()

    private lateinit var chargerDevice: ChargerDevice

    /**
     * Stays 0 when no arguments are set, so the first module is shown.
     */
    private var moduleIndex: Int = 0

    private lateinit var adapter:KeyValueAdapter
    private var statusJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 if the key is absent.
            moduleIndex = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_charger_module_status, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // context!! throws if the fragment is detached; here it is attached.
        chargerModuleStatusData = ChargerModuleStatusData(context!!)

         // The adapter reads chargerModuleStatusData.data, so updates go through
         // chargerModuleStatusData followed by notifyDataSetChanged.
         adapter = KeyValueAdapter(context!!, chargerModuleStatusData.getData())

        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            adapter = this@ChargerModuleStatusFragment.adapter
            // One column, so each key/value pair takes a full row.
            layoutManager = GridLayoutManager(context!!,1)
            addItemDecoration(DividerItemDecoration(context!!,DividerItemDecoration.VERTICAL))
        }

        // Collection runs in lifecycleScope and is cancelled when the fragment is destroyed; every
        // device emitted replaces the previous device's collection.
        lifecycleScope.launch {
            ChargerDeviceManager.subscribeCurrentDevice().collect {
                setCurrentChargerDevice(it)
            }
        }



    }

    internal fun setCurrentChargerDevice(chargerDevice: ChargerDevice){
        statusJob?.cancel()
        statusJob = Job(lifecycleScope.coroutineContext[Job])
        lifecycleScope.launch(statusJob!!) {
            chargerDevice.subscribeChargerModuleStatus().collect {
                // Data is cleared on each emission before the selected module is applied.
                chargerModuleStatusData.resetData()

                // Index 0, 1 and 2 map to modules 1, 2 and 3; any other index gives null and
                // nothing is shown.
                val module = when(moduleIndex){
                    0 -> it.chargerModule1
                    1 -> it.chargerModule2
                    2 -> it.chargerModule3
                    else -> null
                }
                if(module!=null){
                    chargerModuleStatusData.changeModuleStatus(module)
                    adapter.notifyDataSetChanged()
                }

            }
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param moduleIndex Index of the charger module to show.
         * @return A new instance of fragment ChargerModuleStatusFragment.
         */
        @JvmStatic
        fun newInstance(moduleIndex: Int) =
            ChargerModuleStatusFragment().apply {
                // The index is kept in arguments so it survives the fragment being recreated.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, moduleIndex)
                }
            }
    }
}
