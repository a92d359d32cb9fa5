/*
 * Covers the main screen's "Call time" page: presets that start MyService, timed alarms, a
 * clock-time alarm, and the CallScreenActivity they ring. Caller name and number go into
 * CallerPrefs before each test. Each test then opens the page, taps a choice in the latest dialog,
 * drives the service, alarm or looper, and checks the screen it started. Answer, decline and end
 * are checked on that screen. The history database keeps one instance per JVM, so it is reset
 * before each test so rows go to this test's app.
 */
package com.dalvodex.trick2021

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Chronometer
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dalvodex.trick2021.apeqbrsg.StartMainActivity
import com.dalvodex.trick2021.mjvjctuniywivsc.HoistoryMainDb
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.dalvodex.trick2021.tatnfmut.MyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.Calendar

/** A call scheduled from the main screen's "Call time" page, and the call screen it rings. */
@RunWith(RobolectricTestRunner::class)
class MainCallTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * CallerPrefs supplies the caller name, number, screen style and recording that
     * CallScreenActivity shows and plays.
     */
    private val prefs = CallerPrefs(app)

    @Before
    fun caller() {
        resetHistory()
        // The device's ringtone and the recorded voice are sounds its media player can open.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        prefs.setCallerName("Mom")
        prefs.setCallerNumber("0123456")
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the main screen and taps its pager page "Call time"; returns the main screen. */
    private fun callTime(): StartMainActivity {
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.main_page_label).text == "Call time" }.performClick()
        return main
    }

    /**
     * Preset and clock choices live in the dialog the page opens, so taps go to the most recent
     * dialog.
     */
    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<android.view.View>(id).performClick()

    private fun ringing(): CallScreenActivity {
        // Reads and consumes the next started intent, which must be the call screen.
        val ring = shadowOf(app).nextStartedActivity
        assertEquals(CallScreenActivity::class.java.name, ring.component!!.className)
        return Robolectric.buildActivity(CallScreenActivity::class.java, ring).setup().get()
    }

    @Test
    fun presetRingsTheSavedCallerAnsweredAndKeptInHistory() {
        val main = callTime()
        // The five-second preset starts MyService rather than setting an alarm. The service is
        // built and started by hand from the intent it was given.
        tap(R.id.sec_5)
        val start = shadowOf(main).nextStartedService
        Robolectric.buildService(MyService::class.java, start).create().startCommand(0, 1)
        // No call by 4.4 s, one by 4.6 s, so the service rings about 4.5 s after starting.
        idle(4400)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(200)
        val call = ringing()
        assertEquals("Mom", call.findViewById<TextView>(R.id.caller_name_3).text.toString())
        assertEquals("0123456", call.findViewById<TextView>(R.id.caller_number_3).text.toString())

        call.findViewById<android.view.View>(R.id.attend_3).performClick()
        // Answering adds CallScreenFragment through a transaction posted to the main looper, which
        // idle(0) runs.
        idle(0)
        val talk = call.supportFragmentManager.fragments.filterIsInstance<CallScreenFragment>().single().requireView()
        assertEquals("Mom", talk.findViewById<TextView>(R.id.caller_name_inside).text.toString())
        assertTrue(talk.findViewById<Chronometer>(R.id.chronometer1).isShown)
        talk.findViewById<android.view.View>(R.id.endCallInside).performClick()
        // Ending shows the end screen first, and the activity closes within the next 1.5 s.
        assertTrue(talk.findViewById<android.view.View>(R.id.end_screen).isShown)
        idle(1500)
        assertTrue(call.isFinishing)

        val rows = HoistoryMainDb.getInstance(app).getCallDao().getAll()
        // The answered call leaves exactly one history row, with the name and number from
        // CallerPrefs.
        assertEquals(listOf("Mom 0123456"), rows.map { it!!.name + " " + it.number })
    }

    @Test
    fun twoMinuteAlarmRingsTheCallScreenAndSwipeDownDeclines() {
        callTime()
        tap(R.id.minute_2)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // A two-minute choice sets an elapsed-realtime wakeup alarm 119500 ms from now, half a
        // second short of 120000.
        assertEquals(listOf(AlarmManager.ELAPSED_REALTIME_WAKEUP.toLong(), 119500L), listOf(alarm.type.toLong(), alarm.triggerAtTime - SystemClock.elapsedRealtime()))
        alarms.fireAlarm(alarm)
        idle(0)
        val call = ringing()
        assertEquals("Mom", call.findViewById<TextView>(R.id.caller_name_3).text.toString())
        val answer = call.findViewById<android.view.View>(R.id.attend_3)
        // Drags the answer view down from y = 100 to y = 500 over 100 ms, which declines the call
        // and finishes the screen.
        for ((t, action, y) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, 100f), Triple(50L, MotionEvent.ACTION_MOVE, 300f), Triple(100L, MotionEvent.ACTION_UP, 500f)))
            answer.dispatchTouchEvent(MotionEvent.obtain(0, t, action, 100f, y, 0))
        assertTrue(call.isFinishing)
        // The scheduler's alarms, which carry a device style, still ring that style's screen.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("pref_device_pos", 4).putExtra("call_id", 1))
        idle(0)
        // Position 4 from the scheduler still maps to OppoCallActivity.
        assertEquals(OppoCallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun clockTimeSetsOnlyTheAlarmAtThatTime() {
        val main = callTime()
        tap(R.id.setTime_custom)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // 14:05 chosen and confirmed. No service starts, and one RTC wakeup alarm lands at 14:05
        // local time.
        picker.updateTime(14, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1000)
        assertNull(shadowOf(main).nextStartedService)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(listOf(AlarmManager.RTC_WAKEUP, 14, 5), listOf(alarm.type, at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        // Stored as hour on a 12-hour clock plus unpadded minute, so 14:05 becomes "2:5 PM".
        assertEquals("2:5 PM", prefs.callTimeClock)
    }

    @Test
    fun fifthStyleShowsNameAndNumberAndAnswerPlaysTheRecording() {
        // Screen number 2 shows the views whose ids end in _5.
        prefs.setScreenNumber(2)
        prefs.setRecording(true)
        prefs.setRecordingName("/sdcard/voice.mp3")
        var player: MediaPlayer? = null
        // Captures each MediaPlayer as it is made, so player always holds the latest one.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        // Built without an intent, so everything shown comes from CallerPrefs.
        val call = Robolectric.buildActivity(CallScreenActivity::class.java).setup().get()
        assertEquals("Mom", call.findViewById<TextView>(R.id.caller_name_5).text.toString())
        assertEquals("0123456", call.findViewById<TextView>(R.id.caller_number_5).text.toString())
        call.findViewById<android.view.View>(R.id.attend_5).performClick()
        assertTrue(player!!.isPlaying)
        // The speaker toggle plays the recording again on the music stream.
        val first = player
        idle(0)
        call.supportFragmentManager.fragments.filterIsInstance<CallScreenFragment>().single().requireView()
            .findViewById<android.view.View>(R.id.speaker).performClick()
        // The speaker toggle creates a new player and starts it, rather than reusing the first.
        assertTrue(player !== first && player!!.isPlaying)
    }

    @Test
    fun callLeftWithBackStopsRinging() {
        // Ring stream volume 5 of the shadow audio manager; the test expects the ring to be
        // playing after setup.
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        var ring: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> ring = created }
        val call = Robolectric.buildActivity(CallScreenActivity::class.java).setup()
        assertTrue(ring!!.isPlaying)
        call.get().onBackPressed()
        call.pause().stop().destroy()
        // After back and destroy the ring player may be in any state except STARTED.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).state)
    }

    companion object {
        /** HoistoryMainDb keeps one instance per JVM, bound to the first test's app and files. */
        fun resetHistory() {
            // Sets the private static instance field to null through reflection, so the next
            // getInstance builds a database for this test's app.
            HoistoryMainDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
