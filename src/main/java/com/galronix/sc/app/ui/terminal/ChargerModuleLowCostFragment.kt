/*
 * Shows a ViewPager2 whose only page is a ChargerModuleStatusLowCostFragment for position 0. The
 * layout is inflated in onCreateView. The pager adapter is set in onActivityCreated, after the
 * view exists, and no tabs are attached.
 */
package com.galronix.sc.app.ui.terminal

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.galronix.app.sc.R
import kotlin.jvm.JvmStatic

class ChargerModuleLowCostFragment : Fragment() {
    /**
     * Log tag shared by the Log.e calls in the lifecycle and adapter callbacks.
     */
    val TAG = "ChargerModuleLowCost"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_charger_module_lowcost, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e(TAG, "onActivityCreated1")

        // Bound to this fragment, so the page lives in its child fragment manager.
        val adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                Log.e(TAG, "createFragment1")
                return ChargerModuleStatusLowCostFragment.newInstance(position)
            }

            override fun getItemCount(): Int {
                Log.e(TAG, "onActivityCreated2")
                // A count of one means createFragment is only asked for position 0.
                return 1
            }

        }

        requireView().findViewById<ViewPager2>(R.id.viewPager).apply {
            this.adapter = adapter
        }

    }

    companion object {
        @JvmStatic
        fun newInstance() = ChargerModuleLowCostFragment()
    }
}
