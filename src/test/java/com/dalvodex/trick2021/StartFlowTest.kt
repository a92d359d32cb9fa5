/*
 * Tests the launch path: first-run policy acceptance into the main pager, the timed splash on
 * later runs, and the overlay and power dialogs on the start screen. launch asserts that the
 * manifest's launcher is apvil_Privacy_Screen and builds it. follow consumes the next started
 * intent and builds the activity it names, so its calls must match the order in which the app
 * starts screens. The firstTimeprefs_vila flag in prefs_vila decides the path: left unset, the
 * privacy screen shows the policy; set false, it moves on to the splash.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.CallHistory
import com.dalvodex.trick2021.apeqbrsg.RecordAudioActivity
import com.dalvodex.trick2021.apeqbrsg.SelectCallerScreen
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import com.dalvodex.trick2021.apeqbrsg.apvil_Privacy_Screen
import com.dalvodex.trick2021.apeqbrsg.apvil_SplashScreen
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use takes the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(apvil_Privacy_Screen::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(apvil_Privacy_Screen::class.java, intent).setup().get()
    }

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun firstRunShowsPolicyThenMainScreenWhosePagesOpenTheirScreens() {
        val privacy = launch()
        val policy = privacy.findViewById<TextView>(R.id.privacy_content)
        // The policy is read on a thread of its own and posted to the main looper.
        val deadline = System.nanoTime() + 10_000_000_000L
        // Polls for up to 10 s of real time, yielding so the reader thread can run and idling so
        // its posted update lands; only real time passes here, not the looper clock.
        while (!policy.text.contains("Privacy Policy") && System.nanoTime() < deadline) { Thread.yield(); looper.idle() }
        // The policy view's actual text is the failure message if the policy never arrived.
        assertTrue(policy.text.toString(), policy.text.contains("Privacy Policy"))

        privacy.findViewById<TextView>(R.id.statemetnP).performClick()
        // Tapping the statement accepts the policy: the flag is written false, so later launches
        // take the splash, and the privacy screen finishes.
        assertFalse(app.getSharedPreferences("prefs_vila", Context.MODE_PRIVATE).getBoolean("firstTimeprefs_vila", true))
        assertTrue(privacy.isFinishing)
        val main = follow(privacy, StartMainActivity::class.java)

        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // The pager keeps only nearby pages as children, so each index is made current and idled
        // before its children are searched; it throws if no page carries the label.
        fun tap(label: String) {
            for (i in 0 until pager.adapter!!.count) {
                // false skips the scroll animation, so the page is in place after one idle.
                pager.setCurrentItem(i, false)
                looper.idle()
                for (c in 0 until pager.childCount) {
                    val page = pager.getChildAt(c)
                    if (page.findViewById<TextView>(R.id.main_page_label).text == label) { page.performClick(); looper.idle(); return }
                }
            }
            throw AssertionError("no page $label")
        }
        // Call time and Ringtone open dialogs rather than screens; each is recognised by a view
        // found inside the latest dialog.
        tap("Call time")
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sec_5))
        tap("Ringtone")
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.default_ringtone))
        for ((label, screen) in listOf("Call screen" to SelectCallerScreen::class.java,
                "Record voice" to RecordAudioActivity::class.java, "Call history" to CallHistory::class.java,
                "Scheduler" to MainActivity::class.java)) {
            tap(label)
            // The label is the assert message, so a failure names the page that opened the wrong
            // screen.
            assertEquals(label, screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun laterRunGoesThroughTheFourSecondSplash() {
        // commit writes synchronously, so the privacy screen already reads the flag as false when
        // it is launched.
        app.getSharedPreferences("prefs_vila", Context.MODE_PRIVATE).edit().putBoolean("firstTimeprefs_vila", false).commit()
        // Unpaused, Robolectric runs all the animation's frames at once; paused, one frame comes per
        // clock step, so the clock moves 10 ms a frame.
        ShadowChoreographer.setPaused(true)
        // Steps the clock in 10 ms frames and drops any remainder, so run(3800) is 380 steps and
        // run(5) does nothing.
        fun run(ms: Int) = repeat(ms / 10) { looper.idleFor(Duration.ofMillis(10)) }
        val splash = follow(launch(), apvil_SplashScreen::class.java)
        val bar = splash.findViewById<ProgressBar>(R.id.progressBar)

        run(3800)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // At 3.8 s nothing has started yet and the bar is partway, above 0 and below max.
        assertTrue(bar.progress in 1 until bar.max)

        run(300)
        // By 4.1 s the bar is full, and the splash has finished and started the main screen.
        assertEquals(bar.max, bar.progress)
        assertTrue(splash.isFinishing)
        follow(splash, StartMainActivity::class.java)
    }

    @Test
    fun backDuringTheSplashOpensNoMainScreen() {
        ShadowChoreographer.setPaused(true)
        // Built without an intent and advanced one second, still inside the splash's four seconds,
        // before Back is pressed.
        val splash = Robolectric.buildActivity(apvil_SplashScreen::class.java).setup()
        looper.idleFor(Duration.ofSeconds(1))
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        repeat(400) { looper.idleFor(Duration.ofMillis(10)) }
        // After back and teardown, another 4 s pass in 10 ms frames, beyond where the splash would
        // have moved on, and the application records no started activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun overlayDialogThenPowerDialogOpenTheirSettings() {
        ShadowSettings.setCanDrawOverlays(false)
        // Overlays are refused, so setup shows the overlay dialog first.
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()

        val overlay = ShadowDialog.getLatestDialog() as AlertDialog
        overlay.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        val forResult = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, forResult.intent.action)
        // The result delivered below is matched to this request code.
        assertEquals(1234, forResult.requestCode)

        // Delivering the result for 1234 brings up a second, different dialog, now showing.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        val power = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(power !== overlay && power.isShowing)
        // Cleared so the intent read next comes from the power dialog and not from anything
        // started earlier.
        shadowOf(main).clearNextStartedActivities()
        power.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        val opened: Intent = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        // The details page is opened for this app through a package: URI.
        assertEquals("package:" + app.packageName, opened.dataString)
        // The same tap records in CallerPrefs that power use is restricted.
        assertTrue(CallerPrefs(main).isPowerRestricted)
    }
}
