/*
 * Shows one charging channel's live status in a list and opens a battery screen for a tapped row.
 * onCreateView binds the adapter to the shared list, and onActivityCreated builds the channel
 * entry and starts collecting the current device from ChargerDeviceManager. For each device
 * emitted, fillChargerDeviceData restarts a child job that sends status requests and streams
 * channel 0 data into the single entry. The host must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package com.galronix.sc.app.ui.terminal

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.extensions.requestChargeChannelStatus
import com.galronix.sc.app.activity.BatteryActivity
import com.galronix.sc.app.ui.terminal.adapter.ChannelInfoAdapter
import com.galronix.sc.app.ui.terminal.bean.ChannelInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class TerminalLowCostFragment : Fragment() {

    /**
     * Assigned in onActivityCreated before getInfoList runs, so fillChargerDeviceData can only
     * touch it after that point.
     */
    private lateinit var channel1Info: ChannelInfo
    private var mAdapter: ChannelInfoAdapter? = null
    /**
     * Starts with one placeholder entry that getInfoList replaces, while the adapter keeps this
     * same list object.
     */
    val list = arrayListOf(ChannelInfo())
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_terminal, container, false)
        mAdapter = ChannelInfoAdapter(v.context, list, R.layout.channel_item)
        v.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // The adapter position is passed unchanged to BatteryActivity.launch; with the single
        // entry, it is 0.
        mAdapter?.setOnItemClickListener { view, position ->
            BatteryActivity.launch(view.context, position)
        }
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The label is the channel string resource formatted with the number 1.
        channel1Info = ChannelInfo().apply {
            name = String.format(getString(R.string.channel), 1)
        }
        getInfoList()
    }

    /**
     * 发送请求数据命令
     */
    internal fun requestChannelInfo(chargerDevice: ChargerDevice) {
        // The range 0..3 is inclusive, so four requests go out, one per coroutine; a failing
        // request only prints its own stack trace. These coroutines run under lifecycleScope, not
        // under chargerJob.
        for (j in 0..3) {
            lifecycleScope.launch {
                try {
                    chargerDevice.requestChargeChannelStatus(j)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private var chargerJob: Job? = null


    private fun getInfoList() {
        list.clear()
        list.add(channel1Info)
        // Collection lasts until the lifecycle scope is cancelled, and each emitted device
        // restarts the channel subscription.
        lifecycleScope.launch(Dispatchers.Main) {
            ChargerDeviceManager.subscribeCurrentDevice().collect {
                fillChargerDeviceData(it)
            }
        }
    }

    internal fun fillChargerDeviceData(chargerDevice: ChargerDevice) {
        chargerJob?.cancel()
        chargerJob = Job(lifecycleScope.coroutineContext[Job])
        // The entry is reset before the new device's data start arriving.
        channel1Info.reset()
        // Cancelling the previous job first leaves only the latest device's subscription writing
        // into channel1Info; the job is a child of lifecycleScope's, so destroy cancels it too.
        lifecycleScope.launch(chargerJob!!) {
            requestChannelInfo(chargerDevice)
            chargerDevice.subscribeChargerChannel(0).collect { data ->
                channel1Info.soc = data.soc / 10f
                channel1Info.state = data.channelStatus
                channel1Info.id = data.getChannelBatteryId()
                channel1Info.voltage = data.voltage.toString()
                // The whole list is redrawn on every emission.
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Does nothing once detached, because mListener is null then.
     */
    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time, so the listener is set for the whole attached period.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(): TerminalLowCostFragment {
            return TerminalLowCostFragment()
        }
    }
}
