// Stand-in for com.tbuonomo.creativeviewpager.CreativeViewPager (not served): a pager whose pages show the adapter's header and content items.
package com.tbuonomo.creativeviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.creativeviewpager.adapter.CreativePagerAdapter

/**
 * Wraps one plain ViewPager and builds each page as a vertical stack, the adapter's header view
 * over its content view; requestBitmapAtPosition is never called here.
 */
class CreativeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val pager = ViewPager(context)

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setCreativeViewPagerAdapter(creativePagerAdapter: CreativePagerAdapter) {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = creativePagerAdapter.getCount()

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val inflater = LayoutInflater.from(context)
                val page = LinearLayout(context)
                page.orientation = LinearLayout.VERTICAL
                // The header fills what the content item leaves, so both show.
                page.addView(creativePagerAdapter.instantiateHeaderItem(inflater, page, position), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
                page.addView(creativePagerAdapter.instantiateContentItem(inflater, page, position), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
    }

    fun setCurrentItem(position: Int) {
        // Jumps without the scroll animation, which the host never runs.
        pager.setCurrentItem(position, false)
    }
}
