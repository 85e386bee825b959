/*
 * Shows charger terminal details as a scrolling list. When the view is created, it binds a
 * RecyclerView to an adapter over a shared list. Once the activity exists, it builds the view
 * model and starts collecting the current device from ChargerDeviceManager. For each device, it
 * cancels the previous detail collection and refills the list with every new batch of DetailInfo,
 * then refreshes the adapter. The hosting context must implement OnFragmentInteractionListener, or
 * attaching throws.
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
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.sc.app.ui.terminal.adapter.DetailInfoAdapter
import com.galronix.sc.app.ui.terminal.bean.DetailInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

private const val ARG_PARAM1 = "param1"

/**
 * 充电终端信息
 */

class DetailFragmentLowCost : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place rather
     * than replaced, followed by a notify call.
     */
    private val list: ArrayList<DetailInfo> = ArrayList()
    private var mAdapter: DetailInfoAdapter? = null
    val TAG = "DetailFragmentLowCost"
    private lateinit var chargerDetailViewModel: ChargerDetailViewModelLowCost
    private var chargerDeviceInfoJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate context:$context activity:$activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG, "onCreateView context:$context activity:$activity")
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_detail, container, false)
        val recyclerView: RecyclerView? = view.findViewById(R.id.detail_recycler)
        recyclerView?.apply {
            mAdapter = DetailInfoAdapter(context, list, R.layout.detail_item)
            // A click is passed on to the listener carried by the clicked DetailInfo item. Items
            // whose listener is null only log the position.
            mAdapter!!.setOnItemClickListener { view, position ->
                mAdapter!!.getItem(position).listener?.onClick(view)
                Log.e(TAG, "按了$position")
            }
            adapter = mAdapter


            layoutManager = LinearLayoutManager(context)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e(TAG, "onActivityCreated context:$context activity:$activity")
        // Built here because it needs the activity's fragment manager. Context and activity are
        // asserted non-null, so this only works while the fragment is attached.
        chargerDetailViewModel =
            ChargerDetailViewModelLowCost(context!!, activity!!.supportFragmentManager,lifecycleScope)
        // Only users whose role list contains "chaDeveloper" get the serial number entry's icon. A
        // null role list leaves it unchanged.
        if (UserToken.roleTypes != null) {
            if (UserToken.roleTypes!!.indexOf("chaDeveloper") != -1) {
                chargerDetailViewModel.serialNumberInfo.showIcon = true
            }
        }

        // Must come after the view model is assigned, since attachChargerDevice reads the lateinit
        // chargerDetailViewModel and would throw if it were still unset.
        subscribeChargerInfo()
    }

    private fun subscribeChargerInfo() {
        lifecycleScope.launch(Dispatchers.Main) {
            ChargerDeviceManager.subscribeCurrentDevice()
                .collect {
                    // Every emission restarts the detail loading.
                    attachChargerDevice(it)
                }
        }
    }


    // 关联硬件
    private fun attachChargerDevice(chargerDevice: ChargerDevice) {
        // Cancel the previous device's collection first, so details from an older device can never
        // overwrite the list once a newer device arrives. A fresh Job is made because a cancelled
        // one cannot start new coroutines; as a child of lifecycleScope's it ends with destroy too.
        chargerDeviceInfoJob?.cancel()
        chargerDeviceInfoJob = Job(lifecycleScope.coroutineContext[Job])
        lifecycleScope.launch(chargerDeviceInfoJob!!) {
            chargerDetailViewModel.listChargerDetail(chargerDevice)
                .collect {
                    // Each emission replaces the whole list, so the adapter shows only the latest
                    // batch. For example, a batch of 3 items after one of 5 leaves exactly 3 rows.
                    list.clear()
                    list.addAll(it)
                    mAdapter?.notifyDataSetChanged()
                }
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here at attach time surfaces a host that does not implement the interface
        // immediately. Since onDetach sets listener back to null, onButtonPressed does nothing
        // once the fragment is detached.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(): DetailFragmentLowCost {
            return DetailFragmentLowCost()

        }
    }
}
