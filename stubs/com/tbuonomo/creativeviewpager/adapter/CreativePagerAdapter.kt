// Stand-in for com.tbuonomo.creativeviewpager.adapter.CreativePagerAdapter (not served): the items of a CreativeViewPager.
package com.tbuonomo.creativeviewpager.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Per-position header and content views, bitmap, and page count.
 */
interface CreativePagerAdapter {
    fun instantiateHeaderItem(inflater: LayoutInflater, container: ViewGroup, position: Int): View

    fun instantiateContentItem(inflater: LayoutInflater, container: ViewGroup, position: Int): View

    fun getCount(): Int

    fun requestBitmapAtPosition(position: Int): Bitmap?
}
