/*
 * Shows a simulated incoming call: a looping ringtone and optional vibration start at once, an
 * image pulses, and the user drags the phone icon right to answer or left to reject. Answering
 * hides the action buttons, may play a recorded audio file, and starts a chronometer that closes
 * the screen once the configured talk time is shown. If nobody answers, a timer closes the screen
 * after the ring time. The players, vibrator, preferences and the flags call_value and isReleased
 * live in the companion object and are shared by every handler. onCreate must load pref and v
 * before setCallData reads them.
 */
package com.dalvodex.trick2021

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.os.Vibrator
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.IOException

import kotlin.math.ln

/**
 * The activity is its own click, touch and chronometer tick listener, so every registration below
 * passes this and each callback branches on the view id.
 */
class AndroidNougatCallActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener, Chronometer.OnChronometerTickListener {

    lateinit var animCallStatusPulse: Animation
    lateinit var ivAnimation: ImageView
    lateinit var chronometer: Chronometer
    lateinit var ivHoldCall: ImageView

    /**
     * Companion fields outlive a single instance. This is what lets setCallData release the player
     * left behind by an earlier screen.
     */
    companion object {
        private val VERSION_NUMBER = "fake_data"
        var audioPath: String = "none"
        lateinit var pref: SharedPreferences
        lateinit var mp: MediaPlayer
        lateinit var mpAudio: MediaPlayer
        lateinit var call_type: String
        /**
         * Set to true once mpAudio has been stopped and released, so that the end-call, back and
         * talk-limit paths release it only once.
         */
        var isReleased: Boolean = false
        lateinit var db: CallHistoryDBOpenHelper
        lateinit var v: Vibrator
        /**
         * Becomes true when a swipe answers or rejects the call. This stops the ring timer from
         * closing the screen afterwards.
         */
        var call_value: Boolean = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_android_nougat_call)
        Log.d("AlarmReceiver", "nougat")
        // A fresh audio player and reset flags for each screen, since the companion keeps the
        // previous call's values.
        mpAudio = MediaPlayer()
        call_value = false
        audioPath = "none"
        // The preferences file is named by VERSION_NUMBER. Mode 0 is private mode.
        pref = this.getSharedPreferences(VERSION_NUMBER, 0)
        v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        OnAttachedToWindow()
        db = CallHistoryDBOpenHelper(this)
        setCallData()
        ivAnimation = findViewById(R.id.ivRingAnimation)
        // The pulse and bottom animations restart each other from their onAnimationEnd callbacks.
        // This makes a loop that runs until clearAnimation is called in onTouch.
        animCallStatusPulse = AnimationUtils.loadAnimation(this@AndroidNougatCallActivity, R.anim.call_pulse_anim)
        val animCallStatusPulseBottom = AnimationUtils.loadAnimation(this@AndroidNougatCallActivity, R.anim.call_anim_in_bottom)
        ivAnimation.startAnimation(animCallStatusPulse)
        animCallStatusPulse.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                ivAnimation.startAnimation(animCallStatusPulseBottom)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        animCallStatusPulseBottom.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                ivAnimation.startAnimation(animCallStatusPulse)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        findViewById<ImageView>(R.id.ivPhone).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnReject).setOnTouchListener(this)
        findViewById<ImageView>(R.id.btnAnswer).setOnTouchListener(this)
        findViewById<ImageView>(R.id.ivPhone).setOnTouchListener(this)
        findViewById<ImageButton>(R.id.fabEndCall).setOnClickListener(this)
        // The "fake_call" extra is required, and the !! throws if it is missing. Only the
        // "scheduled" type loads name, number, photo and audio from the database.
        call_type = intent.getStringExtra("fake_call")!!
        if (call_type == "scheduled") {
            val scheduledCall = db.getScheduledCall(intent.getStringExtra("call_id")!!)
            val number: String = scheduledCall.number
            val name: String = scheduledCall.name
            val img: String = scheduledCall.image
            audioPath = scheduledCall.audioPath
            // "no_photo" marks a call without an image. In that case the default avatar stays
            // visible.
            if (img != "no_photo") {
                findViewById<ImageView>(R.id.ivDefaultAvatar).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.imgContactImage).visibility = View.VISIBLE
                Glide.with(this).load(Uri.parse(img))
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.imgContactImage))
            }
            findViewById<TextView>(R.id.tvContactName).text = name
            findViewById<TextView>(R.id.tvContactNumber).text = number
        }
    }

    private fun setCallData() {
        // The player of an earlier screen, e.g. one recreated on rotation, is released first, so
        // it does not go on ringing.
        try {
            mp.release()
        } catch (e: UninitializedPropertyAccessException) {
        }
        mp = MediaPlayer()
        // Without a saved ringtone, the system default ringtone URI is used. If there is none
        // either, the empty string skips the sound and the ring timer.
        val ringtone = pref.getString("pref_call_ring_uri", RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)?.toString() ?: "")!!
        if (ringtone != "") {
            val ringTime = pref.getLong("pref_call_ring_time", 15000)
            val settingsValue = pref.getInt("pref_ring_volume", 5).toFloat()
            // The volume setting is mapped on a log curve. A setting of 5 gives 1 − ln(95)/ln(100)
            // ≈ 0.011, a setting of 50 gives about 0.15, and 0 gives silence.
            val settingLevel = 1 - ln(100 - settingsValue.toDouble()) / ln(100.0).toFloat()
            mp.setVolume(settingLevel.toFloat(), settingLevel.toFloat())
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            val uri = Uri.parse(ringtone)
            // The Ringtone lookup only checks that the URI resolves. A null result selects the
            // bundled call_sound resource.
            val ringTone = RingtoneManager.getRingtone(this, uri)
            if (ringTone != null) {
                try {
                    mp.setDataSource(this, uri)
                } catch (e: IOException) {
                    mp.setDataSource(this, Uri.parse("android.resource://" + this.packageName + "/" + R.raw.call_sound))
                }
            } else {
                mp.setDataSource(this, Uri.parse("android.resource://" + this.packageName + "/" + R.raw.call_sound))
            }
            mp.setLooping(true)
            // With sound turned off, the player still runs at zero volume, so the ring timer below
            // still ends the call.
            if (!pref.getBoolean("pref_call_option_sound", true)) {
                mp.setVolume(0f, 0f)
            }
            mp.prepare()
            mp.start()
            // The tick interval equals the duration, so the only useful callback is onFinish,
            // after ringTime ms (15000 by default).
            object : CountDownTimer(ringTime, ringTime) {  //here we start a countdown timer for the call sound
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    if (!call_value) {
                        finish()
                        mp.stop()
                        if (v.hasVibrator()) {
                            v.cancel()
                        }
                    }
                }
            }.start()
        }

        // Vibration does not depend on whether a ringtone was found.
        if (pref.getBoolean("pref_call_vibrate_sound", false)) {
            // The pattern waits 0 ms, vibrates 100, pauses 200, vibrates 300 and pauses 400.
            // Repeat index 0 loops from the start until v.cancel().
            val pattern = longArrayOf(0, 100, 200, 300, 400)
            v.vibrate(pattern, 0)
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row for the URI. It returns null when the
     * query returns no cursor.
     */
    private fun getPath(uri: Uri): Any? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        var path = cursor.getString(column_index)
        cursor.close()
        return path
    }

    /**
     * These window flags let the call show over the lock screen, dismiss the keyguard, switch the
     * screen on and keep it on.
     */
    fun OnAttachedToWindow() {
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    /**
     * Ending the call stops and releases the recorded audio only while it is playing. It also
     * stops vibration before closing the activity.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabEndCall -> {
                if (!isReleased) {
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                if (v.hasVibrator()) {
                    v.cancel()
                }

                finish()
            }
        }
    }

    /**
     * Back press stops the ringtone, the recorded audio and the vibration before the normal back
     * handling closes the screen.
     */
    override fun onBackPressed() {
        mp.stop()
        if (!isReleased) {
            if (mpAudio.isPlaying) {
                mpAudio.stop()
                mpAudio.release()
                isReleased = true
            }
        }
        if (v.hasVibrator()) {
            v.cancel()
        }
        super.onBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            R.id.ivPhone -> {
                findViewById<ImageView>(R.id.ivPhone).visibility = View.GONE
                ivAnimation.clearAnimation()
                ivAnimation.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layoutPhoneActions).visibility = View.VISIBLE

                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        val xValue = event.x
                        // a swipe of more than 150 px decides between answering and rejecting
                        if (Math.abs(xValue - 0f) > 150) {
                            if (v.hasVibrator()) {
                                v.cancel()
                            }

                            // Marks the call as handled before either branch, so the pending ring
                            // timer leaves the screen alone.
                            call_value = true
                            if (xValue > 0f) {

                                findViewById<ImageView>(R.id.btnAnswer).background = resources.getDrawable(R.drawable.bg_answer_android7)
                                findViewById<ImageView>(R.id.btnAnswer).setColorFilter(resources.getColor(R.color.colorWhite))
                                mp.stop()
                                initOnGoingCall()
                            } else {
                                findViewById<ImageView>(R.id.btnReject).background = resources.getDrawable(R.drawable.bg_reject_android7)
                                findViewById<ImageView>(R.id.btnReject).setColorFilter(resources.getColor(R.color.colorWhite))
                                mp.stop()
                                finish()
                            }

                        } else {
                            findViewById<ImageView>(R.id.ivPhone).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.layoutPhoneActions).visibility = View.GONE
                            ivAnimation.startAnimation(animCallStatusPulse)

                        }
                    }

                    MotionEvent.ACTION_DOWN -> {
                        event.x
                    }

                }
            }
        }
        // The return value comes from the activity's own onTouchEvent, not from the handling
        // above.
        return super.onTouchEvent(event)
    }

    /**
     * Switches the screen into the talking state. Scheduled calls may supply an audio file to play
     * as the caller's voice.
     */
    private fun initOnGoingCall() {
        if (!audioPath.equals("none")) {
            // Audio that cannot be opened leaves the call silent, with only the timer.
            try {
                mpAudio.setDataSource(this, Uri.parse(audioPath))
                // The recorded audio plays at a fixed low volume of 0.1 on both channels.
                mpAudio.setVolume(0.1f, 0.1f)
                mpAudio.prepare()
                mpAudio.start()
                // Cleared so that the end-call, back and talk-limit paths will stop and release
                // this player.
                isReleased = false
            } catch (e: IOException) {
            }
        }
        findViewById<ConstraintLayout>(R.id.layoutPhoneActions).visibility = View.GONE
        findViewById<ImageButton>(R.id.fabEndCall).visibility = View.VISIBLE
        findViewById<Chronometer>(R.id.chronometerDuration).visibility = View.VISIBLE
        ivHoldCall = findViewById(R.id.btnHoldCall)
        ivHoldCall.visibility = View.VISIBLE
        chronometer = findViewById(R.id.chronometerDuration)
        // A base of the current elapsed time makes the display start at 00:00.
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
        // From here on, onChronometerTick runs each time the display advances and compares it with
        // the talk limit.
        chronometer.onChronometerTickListener = this
    }

    /**
     * Times under 60 seconds take the second branch, which formats them as zero minutes. For
     * example, 45 becomes "00:45". On a match, the audio is released once and the screen closes.
     */
    override fun onChronometerTick(chronometer: Chronometer) {
        // The talk limit is compared with the chronometer text: 180 matches "03:00", 90 "01:30".
        var call_time: Int = pref.getInt("pref_call_talk_time", 180)
        if (call_time >= 60) {
            val mm: Int = call_time / 60
            val ss: String = String.format("%02d:%02d", mm, call_time % 60)
            if (chronometer.text.toString() == ss) {
                if (!isReleased) {
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                finish()

            }
        } else {
            if (chronometer.text.toString() == String.format("%02d:%02d", 0, call_time)) {
                if (!isReleased) {
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                finish()
            }
        }
    }

    /**
     * A scheduled call closes every activity in this task's affinity, while other call types close
     * only this screen.
     */
    fun finishA() {
        if (call_type == "scheduled")
            this.finishAffinity()
        else {
            finish()
        }
    }
}
