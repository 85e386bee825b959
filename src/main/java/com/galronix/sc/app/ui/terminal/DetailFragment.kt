/*
 * Shows the detail rows of the current charger device in a RecyclerView. onCreateView binds an
 * adapter to the fragment's own `list`. onActivityCreated builds the view model and subscribes to
 * the current-device flow. Each device it emits restarts a collector that replaces the contents of
 * `list` and refreshes the adapter. The host context must implement OnFragmentInteractionListener,
 * and onAttach enforces this.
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

/**
 * Hosting activities must implement the
 * [DetailFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [DetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DetailFragment : Fragment() {

    val TAG = "DetailFragment"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate context:$context activity:$activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView context:$context activity:$activity")
        return inflater.inflate(R.layout.fragment_detail, container, false)
            .apply {
                // If the inflated layout has no view with this id, mAdapter stays null; later
                // updates still fill `list` but redraw nothing.
                val recyclerView: RecyclerView? = findViewById(R.id.list)
                recyclerView?.let { rv ->
                    with(rv.context) {
                        // The adapter is given this same `list` instance, so attachChargerDevice
                        // must change it in place rather than assign a new list.
                        mAdapter =
                            DetailInfoAdapter(
                                this,
                                list,
                                R.layout.detail_item
                            ).apply {
                                // A click runs the tapped item's own listener; items whose
                                // listener is null only log the position.
                                this.setOnItemClickListener { view, i ->
                                    getItem(i).listener?.onClick(view)
                                    Log.e(TAG, "按了$i")
                                }
                            }
                        rv.adapter = mAdapter
                        rv.layoutManager = LinearLayoutManager(this)
                    }
                }
            }
    }

    internal var mAdapter: DetailInfoAdapter? = null
    internal val list = mutableListOf<DetailInfo>()

    internal lateinit var chargerDetailViewModel: ChargerDetailViewModel
    private var chargerDeviceInfoJob: Job? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e(TAG, "onActivityCreated context:$context activity:$activity")
        // The `!!` calls rely on the fragment being attached at this point and would throw
        // otherwise.
        chargerDetailViewModel = ChargerDetailViewModel(
            context!!,
            activity!!.supportFragmentManager, lifecycleScope
        )
        // The serial-number row gets its icon only when the role list exists and contains
        // "chaDeveloper"; if roleTypes is null, the flag is left as it was.
        if (UserToken.roleTypes != null && UserToken.roleTypes!!.indexOf("chaDeveloper") != -1) {
            chargerDetailViewModel.serialNumberInfo.showIcon = true
        }
        // Must run after chargerDetailViewModel is assigned, because attachChargerDevice reads
        // that lateinit property.
        subscribeChargerInfo()
    }

    private fun subscribeChargerInfo() {
        lifecycleScope.launch(Dispatchers.Main) {
            ChargerDeviceManager.subscribeCurrentDevice().collect {
                attachChargerDevice(it)
            }
        }
    }

    fun attachChargerDevice(chargerDevice: ChargerDevice) {
        // Cancelling the previous collector means only the newest device writes to `list`: after
        // switching from device A to B, A's flow stops updating the rows.
        chargerDeviceInfoJob?.cancel()
        chargerDeviceInfoJob = Job(lifecycleScope.coroutineContext[Job])
        // This Job is a child of the lifecycle scope's job, so destroy cancels the collector too.
        lifecycleScope.launch(chargerDeviceInfoJob!!) {
            chargerDetailViewModel.listChargerDetail(chargerDevice).collect {
                // Clearing and then refilling swaps the whole contents, and notifyDataSetChanged
                // redraws every row.
                list.clear()
                list.addAll(it)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }


    fun onButtonPressed(uri: Uri) {
        // After onDetach the listener is null, so this does nothing.
        listener?.onFragmentInteraction(uri)
    }

    private var listener: DetailFragment.OnFragmentInteractionListener? = null

    companion object {
        @JvmStatic
        fun newInstance() =
            DetailFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement the interface throws immediately.
        if (context is DetailFragment.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the fragment from holding on to a host it has left.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
