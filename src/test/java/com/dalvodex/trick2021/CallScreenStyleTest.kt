/*
 * Opens SelectCallerScreen through the main pager's Call screen page, then checks which page it
 * starts on, where its spotlight hint points and what a tap on another style does. A second of
 * main-looper time is let pass so that delayed setup, such as the hint, can run before the checks.
 */
package com.dalvodex.trick2021

import android.graphics.Rect
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.SelectCallerScreen
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import com.tbuonomo.creativeviewpager.CreativeViewPager
import com.wooplr.spotlight.SpotlightView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Choosing the call-screen style from the main screen's pager. */
@RunWith(RobolectricTestRunner::class)
class CallScreenStyleTest {
    @Test
    fun tapOtherStyleStoresItAndCloses() {
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        val mainPager = main.findViewById<ViewPager>(R.id.viewpager)
        mainPager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        (0 until mainPager.childCount).map { mainPager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.main_page_label).text == "Call screen" }.performClick()
        val screen = Robolectric.buildActivity(SelectCallerScreen::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Opened at the default screen_number 3, its mark on screen under the "Select a screen" hint.
        val pager = screen.get().findViewById<CreativeViewPager>(R.id.creativeViewPagerView).getChildAt(0) as ViewPager
        assertEquals(3, pager.currentItem)
        // Pages sit side by side, so the page whose left edge equals position times the pager
        // width belongs to that position.
        fun mark(position: Int) = (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.left == position * pager.width }.findViewById<ImageView>(R.id.itemCreativeImage)
        val decor = screen.get().window.decorView as ViewGroup
        // The hint is taken as the last view added to the window's decor. Its first child's
        // top-left corner must fall inside the current page's mark.
        val hint = decor.getChildAt(decor.childCount - 1) as SpotlightView
        val hintRect = Rect()
        val markRect = Rect()
        hint.getChildAt(0).getGlobalVisibleRect(hintRect)
        assertTrue(mark(3).getGlobalVisibleRect(markRect) && markRect.contains(hintRect.left, hintRect.top))
        mark(2).performClick()
        // A tap on page 2 must store 2 under screen_number in shared_call, show a toast and finish
        // the screen.
        assertEquals(2, screen.get().getSharedPreferences("shared_call", 0).getInt("screen_number", -1))
        assertEquals("Screen Applied", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }
}
