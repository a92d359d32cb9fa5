/*
 * Supplies the main screen's ViewPager with six fixed pages built from one list, each pairing a
 * label, a drawable and an action. instantiateItem inflates item_main_page for a position, fills
 * in its image and label, wires a click to that page's action and adds the view to the container.
 * The view itself serves as the key object: isViewFromObject matches it by identity and
 * destroyItem removes it. The first two actions open dialogs on the StartMainActivity that owns
 * the adapter; the other four start an activity through start.
 */
package com.dalvodex.trick2021.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dalvodex.trick2021.MainActivity
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.apeqbrsg.CallHistory
import com.dalvodex.trick2021.apeqbrsg.RecordAudioActivity
import com.dalvodex.trick2021.apeqbrsg.SelectCallerScreen
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity

/**
 * The main screen's pages, each an image and a label; a tap on a page opens what it names.
 */
class MainPagerAdapter(private val activity: StartMainActivity) : PagerAdapter() {

    private class Page(val label: String, val image: Int, val open: () -> Unit)

    /**
     * The order here is the page index. Tests pick the call screen at 2 and the call history at 4,
     * so inserting or moving a page shifts them.
     */
    private val pages = listOf(
        Page("Call time", R.drawable.ic_phone_call) { activity.showCallTimeDialog() },
        Page("Ringtone", R.drawable.media2_widget_icon_margin) { activity.showRingtonePicker() },
        Page("Call screen", R.drawable.design_navigation_item_horizontal_padding) { start(SelectCallerScreen::class.java) },
        Page("Record voice", R.drawable.media2_widget_title_bar_height) { start(RecordAudioActivity::class.java) },
        Page("Call history", R.drawable.ic_notebook) { start(CallHistory::class.java) },
        Page("Scheduler", R.drawable.ic_add_contact) { start(MainActivity::class.java) }
    )

    private fun start(screen: Class<*>) {
        activity.startActivity(Intent(activity, screen))
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view === item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        val view = LayoutInflater.from(activity).inflate(R.layout.item_main_page, container, false)
        view.findViewById<ImageView>(R.id.main_page_image).setImageResource(page.image)
        view.findViewById<TextView>(R.id.main_page_label).text = page.label
        view.setOnClickListener { page.open() }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
