/*
 * Supplies the pager's two pages, tracks at position 0 and stats at 1, creating a new fragment
 * each time a page is requested.
 */
package de.galvevel.topics7LITE

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        return when (position) {
            0 ->
                TracksFragment()
            1 ->
                StatsFragment()
            else ->
                null
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // After a data change, a tracks page keeps its place, while any other page is reported as
        // gone and rebuilt through getItem. So only the stats page refreshes.
        return if (`object` is TracksFragment) PagerAdapter.POSITION_UNCHANGED else PagerAdapter.POSITION_NONE

    }

    override fun getCount(): Int {
        return 2
    }

}
