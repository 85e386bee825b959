/*
 * Shows a three-page ViewPager2 with a TabLayout. Each page is a ChargerModuleStatusFragment
 * created with its page position as the module index. The layout is inflated in onCreateView. The
 * pager and tabs are wired in onActivityCreated, once requireView can return the inflated view.
 */
package com.galronix.sc.app.ui.terminal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.galronix.app.sc.R
import com.galronix.app.sdk_util.log.Logger
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.jvm.JvmStatic

class ChargerModuleFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_charger_module, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Passing this fragment makes the pages children of this fragment's child fragment
        // manager. Positions 0 to 2 are the indices the status fragment maps to the first three
        // charger modules.
        val adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return ChargerModuleStatusFragment.newInstance(position)
            }

            override fun getItemCount(): Int {
                return 3
            }

        }

        requireView().findViewById<ViewPager2>(R.id.viewPager).apply {
            this.adapter = adapter
        }


        // The adapter must already be set on the pager, because attach throws when the ViewPager2
        // has no adapter.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tabLayout),
            requireView().findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, position ->
            Logger.e("tab:$tab position:$position")
            // Tab labels are one-based: position 0 puts "1" into the module_which format string.
            tab.text = String.format(getString(R.string.module_which),"${position+1}")
        }.attach()
    }

    companion object {
        @JvmStatic
        fun newInstance() = ChargerModuleFragment()
    }
}
