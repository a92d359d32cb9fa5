/*
 * Supplies a call tab and a history tab to a view pager, with titles from string resources and a
 * caller-set page count.
 */
package com.dalvodex.trick2021

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only positions 0 and 1 have titles, so getPageTitle fails past them.
 */
private val TAB_TITLES = arrayOf(
    R.string.tab_text_1,
    R.string.tab_text_2
)

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager, public var tabCount: Int) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {

        when (position) {
            // Every position other than 1 gives a new FragmentCall.
            0 -> return FragmentCall()

            1 -> return FragmentHistory()
                else -> {
                return FragmentCall()
            }
        }

    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return tabCount
    }

    // On a data-set change, call tabs stay in place while any other page is dropped and rebuilt.
    override fun getItemPosition(item: Any): Int {
        if (item is FragmentCall) {
            return POSITION_UNCHANGED
        }
        return POSITION_NONE
    }
}
