/*
 * Clears stored history, then shows the call screen twice with different caller names, so each
 * showing must add a call. It then opens history from the main pager's Call history page. The list
 * must hold the second name above the first, with the stored number and a date made of day, month
 * name, year and time. The delete menu action must then empty the list.
 */
package com.dalvodex.trick2021

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.CallHistory
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen's call history lists the calls shown, newest first, and clears. */
@RunWith(RobolectricTestRunner::class)
class CallHistoryTest {
    @Test
    fun listsShownCallsNewestFirstThenClears() {
        MainCallTest.resetHistory()
        val app = RuntimeEnvironment.getApplication()
        for (name in listOf("Ann", "Bob")) {
            CallerPrefs(app).setCallerName(name)
            Robolectric.buildActivity(CallScreenActivity::class.java).setup()
        }
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Moving to page 4 and idling lets the pager lay out that page, so the search below can
        // find it among the children by its label.
        pager.currentItem = 4
        shadowOf(Looper.getMainLooper()).idle()
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.main_page_label).text == "Call history" }.performClick()
        val history = Robolectric.buildActivity(CallHistory::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.call_history_recycler)
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.call_log_name).text.toString() }
        assertEquals(listOf("Bob", "Ann"), names())
        val row = list.getChildAt(0)
        assertEquals("02258945898569", row.findViewById<TextView>(R.id.call_log_number).text.toString())
        // The date is checked only for its shape, since the real time varies: two digits, a word,
        // a four-digit year, then eight digits or colons.
        assertTrue(row.findViewById<TextView>(R.id.call_log_date).text.matches(Regex("\\d\\d \\w+ \\d{4} +[\\d:]{8}")))

        history.findViewById<Toolbar>(R.id.action_bar).menu.performIdentifierAction(R.id.deleteHistory, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String>(), names())
    }
}
