/*
 * A four-tab pager for the standard charger screens. It matches the low-cost pager tab for tab,
 * and the fault page uses the same FaultFragment. Titles come from TAB_TITLES by position.
 */
package com.galronix.sc.app.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galronix.app.sc.R
import com.galronix.sc.app.ui.terminal.ChargerModuleFragment
import com.galronix.sc.app.ui.terminal.DetailFragment
import com.galronix.sc.app.ui.terminal.FaultFragment
import com.galronix.sc.app.ui.terminal.TerminalFragment

/**
 * The order must match getItem's positions, because titles are looked up by index.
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
class SectionsPagerAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> DetailFragment.newInstance()
            // Position 3 and any larger position fall through to the fault page.
            1 -> ChargerModuleFragment.newInstance()
            2 -> TerminalFragment.newInstance()
            else -> FaultFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence = context.resources.getString(TAB_TITLES.get(position))

    // This count must equal the size of TAB_TITLES, because getPageTitle indexes that array.
    override fun getCount(): Int = 4
}
