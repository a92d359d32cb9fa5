/*
 * Drives each call screen the way the scheduler's alarm reaches it, using Robolectric's shadows
 * for the alarm manager, media players, vibrator, dialogs and main looper. The ring helper saves a
 * row, fires the alarm and builds the screen the receiver started. The tests then act on that
 * screen and check its players, timers and finishing against simulated clock time. Every class
 * shares the fake_data preferences and the row database through the single application. The ring
 * and talk limits, volume and ringtone must therefore be written before ring is called.
 */
package com.dalvodex.trick2021

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Chronometer
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

/** A call saved by the scheduler rings, at its alarm, on the device screen stored for it, with the call settings. */
@RunWith(RobolectricTestRunner::class)
class DeviceCallTest {
    /**
     * Single application context, so rows, alarms and preferences written here are the ones the
     * receiver and screens read.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The preferences file the screens and SettingsActivity read and write, as the settings test
     * confirms by reading back what the dialogs stored.
     */
    private val pref = app.getSharedPreferences("fake_data", 0)
    /**
     * A getter rather than a stored value, so each use asks for the shadow of the current main
     * looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Ringtone URI that the media info provider in setUp answers with null, so no player can open
     * it. Screens given it must fall back to their own sounds.
     */
    private val unknownTone = Uri.parse("content://media/internal/audio/media/99")

    @Before
    fun setUp() {
        // Robolectric's own switch: windows count as shown, so a shown Chronometer ticks.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // The ring animations loop: draw a frame only as the clock moves, ten a second.
        ShadowChoreographer.setPaused(true)
        // With the choreographer paused, animation frames run only when the looper's clock is
        // advanced.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        // Every sound plays (a second long, looped), except a ringtone the device does not have.
        ShadowMediaPlayer.setMediaInfoProvider { if (it == DataSource.toDataSource(app, unknownTone)) null else ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The phone has a ringtone.
        Settings.System.putString(app.contentResolver, Settings.System.RINGTONE, "content://media/internal/audio/media/7")
    }

    @After
    fun tearDown() {
        // Clears the property so later test classes in the same JVM see the default window
        // visibility.
        System.clearProperty("robolectric.areWindowsMarkedVisible")
    }

    /** Saves the call as the scheduler's Call button does, fires its alarm and opens the screen that alarm starts. */
    private fun ring(id: Int, device: Int, number: String = "5550101", photo: String = "no_photo", voice: String = "none"): Activity {
        // Arguments go id, name, number, date, device position, photo, voice. The id must be
        // unique per test because it is also the alarm's request code.
        CallHistoryDBOpenHelper(app).saveData(id, "Ann Lee", number, "15 May", device, photo, voice)
        // The receiver reads call_id to find the row and pref_device_pos to choose which screen
        // class to start.
        val alarm = Intent(app, AlarmReceiver::class.java).putExtra("call_id", id).putExtra("pref_device_pos", device)
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        // Request code id keeps each call's PendingIntent distinct. The one-second delay never
        // elapses, because the alarm is fired by hand on the next line.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, PendingIntent.getBroadcast(app, id, alarm, 0))
        // The last scheduled alarm is the one just set, so earlier calls in the same test do not
        // fire again.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).scheduledAlarms.last())
        // Gives the receiver's posted work 300 ms of simulated time to start the screen before the
        // started intent is read.
        looper.idleFor(Duration.ofMillis(300))
        val screen = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(screen.component!!.className) as Class<Activity>, screen).setup().get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun scheduledCallRingsOnItsScreenAndIsAnsweredWithTimerAndVoice() {
        // Ten seconds of talk time: the timer reads 00:03 after 3 s and the call is still open,
        // then it finishes after 7 more seconds.
        pref.edit().putInt("pref_call_talk_time", 10).apply()
        val call = ring(7, 3, number = "112", photo = "content://contacts/7/photo", voice = "file:///sdcard/voice.m4a") as iosCallActivity
        assertEquals("Ann Lee", text(call, R.id.tvContactName))
        assertEquals("112", text(call, R.id.tvContactNumber))
        // Before answering, the ring player is already playing.
        assertEquals(State.STARTED, shadowOf(call.mp).state)

        call.findViewById<View>(R.id.fabAnswerCall).performClick()
        looper.idleFor(Duration.ofSeconds(3))
        val timer = call.findViewById<Chronometer>(R.id.chronometerDuration)
        assertEquals("00:03", timer.text.toString())
        // The width check fails if the chronometer is shown but too narrow to draw its whole text.
        assertTrue(timer.isShown && timer.width >= timer.paint.measureText("00:03"))
        // Answering stops the ring and loads the row's voice file into the separate voice player.
        assertEquals(State.STOPPED, shadowOf(call.mp).state)
        assertEquals(DataSource.toDataSource("file:///sdcard/voice.m4a"), shadowOf(call.mpAudio).dataSource)
        assertFalse(call.isFinishing)
        looper.idleFor(Duration.ofSeconds(7))
        assertTrue(call.isFinishing)
    }

    @Test
    fun ringTimeClosesAnUnansweredCallAlsoAfterAnAnsweredOne() {
        pref.edit().putInt("pref_ring_volume", 50).apply()
        // Device position 0 starts AndroidNougatCallActivity. Its phone icon answers when dragged
        // 200 px right between a down and an up event.
        val nougat = ring(1, 0) as AndroidNougatCallActivity
        val phone = nougat.findViewById<View>(R.id.ivPhone)
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 0f, 0))
        assertEquals(View.VISIBLE, nougat.findViewById<View>(R.id.chronometerDuration).visibility)
        nougat.findViewById<View>(R.id.fabEndCall).performClick()
        assertTrue(nougat.isFinishing)
        // Position 1 opens SamsungCallActivity. These two answered-and-ended calls come first, so
        // the next check shows an earlier call does not cancel a later call's ring timeout.
        val samsung = ring(2, 1)
        samsung.findViewById<View>(R.id.fabAnswerCall).performClick()
        samsung.findViewById<View>(R.id.fabEndCall).performClick()

        // Two calls left ringing, one on each screen class, to see that both close on their own.
        val unanswered = listOf(ring(3, 0), ring(4, 1))
        // Volume 50 of 100 on the log scale.
        assertEquals(0.15f, shadowOf(AndroidNougatCallActivity.mp).leftVolume, 0.01f)
        // Nothing closes after 14 s, and both are closing by 16 s, which puts the unanswered ring
        // limit in between.
        looper.idleFor(Duration.ofSeconds(14))
        assertFalse(unanswered[0].isFinishing || unanswered[1].isFinishing)
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(unanswered[0].isFinishing && unanswered[1].isFinishing)
    }

    @Test
    fun iosSlideAnswersOnceShowsTheWholeTimerAndEnds() {
        // With vibrate on, the ringing screen starts the shared Vibrator shadow. Moving the slider
        // stops it.
        pref.edit().putBoolean("pref_call_vibrate_sound", true).apply()
        val call = ring(5, 6, number = "112", photo = "content://contacts/5/photo", voice = "file:///sdcard/voice.m4a") as IosCallSlideActivity
        assertEquals("112", text(call, R.id.tvContactNumber))
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        val slider = call.findViewById<View>(R.id.btnSlideToAnswer)
        // A move to x = 450 answers. The later move to 460 after 2 s must not restart the timer,
        // so it still reads 00:02.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 450f, 0f, 0))
        assertFalse(vibrator.isVibrating)
        looper.idleFor(Duration.ofSeconds(2))
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 460f, 0f, 0))
        looper.idleFor(Duration.ofMillis(300))
        val timer = call.findViewById<Chronometer>(R.id.chronometerDuration)
        assertEquals("00:02", timer.text.toString())
        assertTrue(timer.isShown && timer.width >= timer.paint.measureText("00:02"))
        call.findViewById<View>(R.id.fabEndCall).performClick()
        assertTrue(call.isFinishing)

        // A second screen at the same position vibrates again, and denying it stops the vibration
        // and finishes the screen.
        val denied = ring(6, 6)
        assertTrue(vibrator.isVibrating)
        denied.findViewById<View>(R.id.fabDenyCall).performClick()
        assertTrue(denied.isFinishing)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun callWithoutItsRowOrRingtoneRingsThePlaceholderWithEachScreensSoundAtTheSetVolume() {
        // The stored ringtone cannot be opened, so every screen has to fall back to its own raw
        // sound at volume 50.
        pref.edit().putString("pref_call_ring_uri", unknownTone.toString()).putInt("pref_ring_volume", 50).apply()
        // The receiver is called directly with an id that has no saved row. The screen then shows
        // the placeholder name and hides the photo.
        AlarmReceiver().onReceive(app, Intent(app, AlarmReceiver::class.java).putExtra("call_id", 404).putExtra("pref_device_pos", 3))
        val call = Robolectric.buildActivity(iosCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Private Number", text(call, R.id.tvContactName))
        assertEquals(View.GONE, call.findViewById<View>(R.id.imgContactImage).visibility)

        // Indexed by device position: sounds[d] is the raw resource that screen d must play when
        // the ringtone fails.
        val sounds = listOf(R.raw.call_sound, R.raw.ring, R.raw.default_call_ring, R.raw.iphone, R.raw.dollar, R.raw.call_sound, R.raw.custom_mp3)
        for (device in 0..6) {
            // Some screens keep their player on the class and others on the instance, so each type
            // is read its own way.
            val mp = when (val screen = ring(30 + device, device)) {
                is AndroidNougatCallActivity -> AndroidNougatCallActivity.mp
                is SamsungCallActivity -> SamsungCallActivity.mp
                is AndroidXiaomi9CallActivity -> screen.mp
                is iosCallActivity -> screen.mp
                is OppoCallActivity -> screen.mp
                is Samung9CallActivity -> screen.mp
                else -> (screen as IosCallSlideActivity).mp
            }
            // Compares against an android.resource URI built from the package name and resource
            // id, the form the screens use to load raw sounds.
            assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${sounds[device]}")), shadowOf(mp).dataSource)
            assertEquals(State.STARTED, shadowOf(mp).state)
            // Volume 50 of 100 on the log scale.
            assertEquals("device $device", 0.15f, shadowOf(mp).leftVolume, 0.01f)
        }
    }

    @Test
    fun previewAfterAScheduledCallWithAVoiceHasNoVoice() {
        // The fake_call extra opens a screen as a preview with no scheduled call behind it.
        fun <T : Activity> preview(screen: Class<T>) =
            Robolectric.buildActivity(screen, Intent(app, screen).putExtra("fake_call", "preview")).setup().get()
        // A scheduled call with a voice rings first, so a voice left over in the class-wide voice
        // player would show in the preview.
        ring(40, 0, voice = "file:///sdcard/voice.m4a")
        preview(AndroidNougatCallActivity::class.java).findViewById<View>(R.id.ivPhone)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 0f, 0))
        // Answering the preview leaves the shared voice player with no data source, so the earlier
        // call's voice is not reused.
        assertEquals(null, shadowOf(AndroidNougatCallActivity.mpAudio).dataSource)
        ring(41, 1, voice = "file:///sdcard/voice.m4a")
        preview(SamsungCallActivity::class.java).findViewById<View>(R.id.fabAnswerCall).performClick()
        assertEquals(null, shadowOf(SamsungCallActivity.mpAudio).dataSource)
    }

    @Test
    fun voiceThatCannotBeOpenedLeavesTheAnsweredCallSilentOnEveryScreen() {
        val gone = "file:///sdcard/gone.m4a"
        // Any player given this path throws IOException from setDataSource.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), IOException("deleted"))
        for (device in 0..6) {
            val call = ring(20 + device, device, voice = gone)
            when (device) {
                // Each screen answers its own way: position 0 by dragging the phone icon, 6 by
                // sliding, the rest by the answer button.
                0 -> call.findViewById<View>(R.id.ivPhone).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 0f, 0))
                6 -> call.findViewById<View>(R.id.btnSlideToAnswer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 450f, 0f, 0))
                else -> call.findViewById<View>(R.id.fabAnswerCall).performClick()
            }
            // The unopenable voice must not stop the answer, so the timer is still shown.
            assertTrue("device $device", call.findViewById<View>(R.id.chronometerDuration).isShown)
        }
    }

    @Test
    fun ringingScreenRecreatedOnRotationRingsOnlyOnce() {
        // The player lambda reads the class-wide player again after each creation, so before and
        // after can be compared.
        fun <T : Activity> rotate(screen: Class<T>, device: Int, player: () -> MediaPlayer) {
            AlarmReceiver().onReceive(app, Intent(app, AlarmReceiver::class.java).putExtra("call_id", 9).putExtra("pref_device_pos", device))
            val intent = shadowOf(app).nextStartedActivity
            val call = Robolectric.buildActivity(screen, intent).setup()
            val before = player()
            // A rotation destroys the screen and creates it anew.
            call.pause().stop().destroy()
            // Built from the same intent, as the platform does when it recreates the screen.
            Robolectric.buildActivity(screen, intent).setup()
            // The first screen's player has been released, and only the new one is playing.
            assertEquals(State.END, shadowOf(before).state)
            assertEquals(State.STARTED, shadowOf(player()).state)
        }
        rotate(AndroidNougatCallActivity::class.java, 0) { AndroidNougatCallActivity.mp }
        rotate(SamsungCallActivity::class.java, 1) { SamsungCallActivity.mp }
    }

    @Test
    fun settingsScreenStoresTheCallSettings() {
        // Each row opens a list dialog, and choose clicks the item at the given position in the
        // latest one.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun choose(row: Int, item: Int) {
            settings.findViewById<View>(row).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
        }
        // Ring-time item 2 stores 30000 ms and shows "End Call after 30s". Talk-time item 0 stores
        // 10.
        choose(R.id.layout_phone_ring_time, 2)
        choose(R.id.layout_talk_time, 0)
        // The sound and vibrate rows toggle booleans: sound goes from its default to false and
        // shows OFF, vibrate to true.
        settings.findViewById<View>(R.id.layout_option_sound).performClick()
        settings.findViewById<View>(R.id.layout_option_vibrate).performClick()
        settings.findViewById<View>(R.id.layout_change_sound).performClick()
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val tone = Uri.parse("content://media/internal/audio/media/12")
        // The picker's result is fed back by hand, and the picked URI is stored as the ring URI.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        // Setting progress fires the seek bar's listener, which stores the volume as 40.
        settings.findViewById<SeekBar>(R.id.seekbar).progress = 40

        assertEquals(30000L, pref.getLong("pref_call_ring_time", 0))
        assertEquals(10, pref.getInt("pref_call_talk_time", 0))
        assertFalse(pref.getBoolean("pref_call_option_sound", true))
        assertTrue(pref.getBoolean("pref_call_vibrate_sound", false))
        assertEquals(tone.toString(), pref.getString("pref_call_ring_uri", null))
        assertEquals(40, pref.getInt("pref_ring_volume", 0))
        assertEquals("End Call after 30s", text(settings, R.id.tv_ring_desc))
        assertEquals("OFF", text(settings, R.id.tv_sound_status))

        // A new instance shows the stored values, so the screen reads its preferences when
        // created.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(40, again.findViewById<SeekBar>(R.id.seekbar).progress)
        assertEquals("10s", text(again, R.id.tv_talk_time_desc))
    }
}
