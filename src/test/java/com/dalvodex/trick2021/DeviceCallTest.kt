package com.dalvodex.trick2021

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceCallTest {
    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun open(pos: Int, id: Int, photo: String = "no_photo", audio: String = "none"): Activity {
        val app = RuntimeEnvironment.getApplication()
        val am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        CallHistoryDBOpenHelper(app).saveData(id, "Ann $pos", "555$pos", "d", pos, photo, audio)
        val i = Intent(app, AlarmReceiver::class.java).putExtra("call_id", id).putExtra("pref_device_pos", pos)
        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, PendingIntent.getBroadcast(app, id, i, 0))
        shadowOf(am).fireAlarm(shadowOf(am).scheduledAlarms.last())
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, next).setup().get()
    }

    private fun report(tag: String, block: () -> Unit) {
        val t0 = System.currentTimeMillis()
        try { block() } catch (e: Throwable) { println("$tag FAIL $e"); e.printStackTrace(System.out) }
        println("$tag took ${System.currentTimeMillis() - t0} ms")
    }

    @Test
    fun probe0() {
        val app = RuntimeEnvironment.getApplication()
        report("Z0 plain") { println("  " + open(3, 70)) }
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        report("Z1 paused") { println("  " + open(3, 71)) }
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        report("Z2 after settings") { println("  " + open(3, 72)) }
        println("  peek " + shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication()
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        android.provider.Settings.System.putString(app.contentResolver, android.provider.Settings.System.RINGTONE, "content://media/internal/audio/media/7")
        val pref = app.getSharedPreferences("fake_data", 0)
        report("H settings") {
            pref.edit().putInt("pref_ring_volume", 40).commit()
            val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            println("  seek " + a.findViewById<android.widget.SeekBar>(R.id.seekbar).progress + " label " + a.findViewById<TextView>(R.id.tv_volume_value).text)
        }
        report("F nougat twice") {
            val a = open(0, 41) as AndroidNougatCallActivity
            val ph = a.findViewById<View>(R.id.ivPhone)
            ph.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            ph.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 200f, 0f, 0))
            println("  chrono vis " + a.findViewById<View>(R.id.chronometerDuration).visibility)
            a.findViewById<View>(R.id.fabEndCall).performClick()
            println("  ended: ${a.isFinishing}")
            val b = open(0, 42)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
            println("  second finishing after 16s: ${b.isFinishing}")
        }
        report("S samsung twice") {
            val a = open(1, 43)
            a.findViewById<View>(R.id.fabAnswerCall).performClick()
            a.findViewById<View>(R.id.fabDenyCall).performClick()
            val b = open(1, 44)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
            println("  second finishing after 16s: ${b.isFinishing}")
        }
        report("V slide deny vibrating") {
            pref.edit().putBoolean("pref_call_vibrate_sound", true).commit()
            val a = open(6, 45)
            val vib = shadowOf(app.getSystemService(android.os.Vibrator::class.java))
            println("  vibrating before ${vib.isVibrating}")
            a.findViewById<View>(R.id.fabDenyCall).performClick()
            println("  vibrating after deny ${vib.isVibrating} finishing ${a.isFinishing}")
            pref.edit().putBoolean("pref_call_vibrate_sound", false).commit()
        }
        for (pos in listOf(3, 4, 6)) report("G photo $pos") {
            val a = open(pos, 50 + pos, photo = "content://x/photo")
            if (pos == 6) {
                val b = a.findViewById<View>(R.id.btnSlideToAnswer)
                b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 450f, 0f, 0))
            } else a.findViewById<View>(R.id.fabAnswerCall).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val c = a.findViewById<android.widget.Chronometer>(R.id.chronometerDuration)
            val n = a.findViewById<View>(R.id.tvContactNumber)
            println("  chrono vis ${c.visibility} shown ${c.isShown} ${c.left},${c.top} ${c.width}x${c.height} text ${c.text}; number ${n.left},${n.top} ${n.width}x${n.height}")
        }
        report("G nophoto 4") {
            val a = open(4, 60)
            a.findViewById<View>(R.id.fabAnswerCall).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val c = a.findViewById<android.widget.Chronometer>(R.id.chronometerDuration)
            println("  chrono vis ${c.visibility} ${c.left},${c.top} ${c.width}x${c.height} text ${c.text}")
        }
    }
}
