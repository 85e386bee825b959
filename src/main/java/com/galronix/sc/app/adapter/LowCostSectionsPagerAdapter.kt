/*
 * A four-tab pager for the low-cost charger screens: detail, module, terminal and fault. getItem
 * and TAB_TITLES use the same position order, and getCount fixes the number of pages at four.
 */
package com.galronix.sc.app.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galronix.app.sc.R
import com.galronix.sc.app.ui.terminal.ChargerModuleLowCostFragment
import com.galronix.sc.app.ui.terminal.DetailFragmentLowCost
import com.galronix.sc.app.ui.terminal.FaultFragment
import com.galronix.sc.app.ui.terminal.TerminalLowCostFragment

/**
 * The order must match getItem's positions 0 to 3, or tabs will show the wrong titles.
 */
private val TAB_TITLES = arrayOf(
        R.string.charger_detail,
        R.string.charger_module,
        R.string.charge_terminal,
        R.string.charger_fault
)

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class LowCostSectionsPagerAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed state.
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> DetailFragmentLowCost.newInstance()
            1 -> ChargerModuleLowCostFragment.newInstance()
            2 -> TerminalLowCostFragment.newInstance()
            else -> FaultFragment.newInstance()
        }
    }

    // A position above 3 would throw an index error here.
    override fun getPageTitle(position: Int): CharSequence = context.resources.getString(TAB_TITLES.get(position))

    override fun getCount(): Int = 4
}
