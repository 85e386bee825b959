/*
 * Shows four charger channels as list rows and keeps them updated from whichever charger device is
 * current. Once the activity exists, four named ChannelInfo rows replace the placeholder in list,
 * and a collector on the current-device stream passes each emitted device to
 * fillChargerDeviceData. That method cancels the previous device's subscriptions, clears the rows,
 * and starts one collector per channel under a fresh job. Tapping a row opens BatteryActivity with
 * the row index, and the host context must implement OnFragmentInteractionListener.
 */
package com.galronix.sc.app.ui.terminal

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.app.sc.R
import com.galronix.app.sdk_util.log.Logger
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

class TerminalFragment : Fragment() {
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Created in onCreateView and null before then, so updates use safe calls.
     */
    internal var mAdapter: ChannelInfoAdapter? = null

    /**
     * Assigned only in onActivityCreated. fillChargerDeviceData reads them, which is sound because
     * getInfoList, the only path to it, is called after they are set.
     */
    internal lateinit var channel1Info: ChannelInfo
    internal lateinit var channel2Info: ChannelInfo
    internal lateinit var channel3Info: ChannelInfo
    internal lateinit var channel4Info: ChannelInfo
    /**
     * Parent of the current device's four channel collectors. It is replaced on every device
     * change.
     */
    private var chargerJob: Job? = null

    /**
     * Shared by reference with the adapter, so edits show after a notifyDataSetChanged call.
     */
    val list: ArrayList<ChannelInfo> = java.util.ArrayList()

    /**
     * Gives the adapter one blank row until getInfoList swaps in the four channels.
     */
    init {
        list.add(ChannelInfo())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_terminal, container, false)
        //找到RecyclerView
        mAdapter = ChannelInfoAdapter(rootView.context, list, R.layout.channel_item)

        rootView.findViewById<RecyclerView>(R.id.rv_info)?.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this.context)
        }
        // The index is the row position. After getInfoList, position 0 is channel 1.
        mAdapter?.setOnItemClickListener { view, index ->
            BatteryActivity.launch(view.context, index)
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The channel string is used as a format pattern and filled with the channel number, 1 to
        // 4.
        channel1Info =
            ChannelInfo().apply {
                name = String.format(getString(R.string.channel), 1)
            }
        channel2Info =
            ChannelInfo().apply {
                name = String.format(getString(R.string.channel), 2)
            }
        channel3Info =
            ChannelInfo().apply {
                name = String.format(getString(R.string.channel), 3)
            }
        channel4Info =
            ChannelInfo().apply {
                name = String.format(getString(R.string.channel), 4)
            }
        getInfoList()

    }

    /**
     * Starts one coroutine per channel index 0 to 3. Each request's exception is caught and
     * printed, so it does not escape its coroutine.
     */
    private fun requestChannelInfo(chargerDevice: ChargerDevice) {
        for (index in 0..3) {
            lifecycleScope.launch {
                try {
                    chargerDevice.requestChargeChannelStatus(index)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }


    private fun getInfoList() {
        // Clearing first drops the placeholder and keeps repeated calls from duplicating rows.
        list.clear()
        list.add(channel1Info)
        list.add(channel2Info)
        list.add(channel3Info)
        list.add(channel4Info)

        // Runs until lifecycleScope is cancelled. Each emitted device restarts the channel
        // subscriptions.
        lifecycleScope.launch(Dispatchers.Main) {
            ChargerDeviceManager.subscribeCurrentDevice().collect {
                fillChargerDeviceData(it)
            }
        }
    }


    private fun fillChargerDeviceData(chargerDevice: ChargerDevice) {
        // Stops the previous device's collectors so two devices never write into the same rows.
        chargerJob?.cancel()
        // Making the new job a child of the lifecycle job means it also ends when the fragment's
        // scope ends.
        chargerJob = Job(lifecycleScope.coroutineContext[Job])
        // Clears values left by the previous device before the new device reports.
        channel1Info.reset()
        channel2Info.reset()
        channel3Info.reset()
        channel4Info.reset()

        // Passing chargerJob makes it the parent, so cancelling it stops this collector. Channel
        // index 0 feeds channel1Info.
        lifecycleScope.launch(chargerJob!!) {
            chargerDevice.subscribeChargerChannel(0).collect {
                Logger.e("AH29BatteryStatusMessage= 1  收到了 soc=${it.soc / 10.0f} state =${it.channelStatus} voltage=${it.voltage}")
                // The raw value is divided by ten, so 875 becomes 87.5.
                channel1Info.soc = it.soc / 10.0f
                channel1Info.state = it.channelStatus
                channel1Info.id = it.getChannelBatteryId()
                channel1Info.voltage=it.voltage.toString()
                // Each channel update redraws the whole list. lifecycleScope dispatches on the
                // main thread, so touching the adapter here is allowed.
                mAdapter?.notifyDataSetChanged()
            }

        }

        lifecycleScope.launch(chargerJob!!) {
            // Index 1 feeds channel2Info, using the same mapping as channel 0.
            chargerDevice.subscribeChargerChannel(1).collect {
                Logger.e("AH29BatteryStatusMessage= 2  收到了")
                channel2Info.soc = it.soc / 10.0f
                channel2Info.state = it.channelStatus
                channel2Info.id = it.getChannelBatteryId()
                channel2Info.voltage=it.voltage.toString()

                mAdapter?.notifyDataSetChanged()
            }
        }

        lifecycleScope.launch(chargerJob!!) {
            // Index 2 feeds channel3Info.
            chargerDevice.subscribeChargerChannel(2).collect {
                Logger.e("AH29BatteryStatusMessage= 3  收到了")

                channel3Info.soc = it.soc / 10.0f
                channel3Info.state = it.channelStatus
                channel3Info.id = it.getChannelBatteryId()
                channel3Info.voltage=it.voltage.toString()
                mAdapter?.notifyDataSetChanged()
            }
        }

        lifecycleScope.launch(chargerJob!!) {
            // Index 3 feeds channel4Info.
            chargerDevice.subscribeChargerChannel(3).collect {
                Logger.e("AH29BatteryStatusMessage= 4  收到了")

                channel4Info.soc = it.soc / 10.0f
                channel4Info.state = it.channelStatus
                channel4Info.id = it.getChannelBatteryId()
                channel4Info.voltage=it.voltage.toString()
                mAdapter?.notifyDataSetChanged()
            }
        }

        Log.e("电池页面",0.toString() )
    }

    fun onButtonPressed(uri: Uri) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener. Otherwise attaching fails immediately with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so onButtonPressed becomes a no-op after detach.
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance() = TerminalFragment()

    }
}
