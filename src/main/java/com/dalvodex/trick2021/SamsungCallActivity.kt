/*
 * Shows a full-screen imitation of an incoming phone call: the window wakes and unlocks the
 * device, a looping ringtone and optional vibration start, and arrow and indicator animations
 * repeat until the user acts. For scheduled calls, the name, number, photo and audio path come
 * from CallHistoryDBOpenHelper using the intent's call_id. Answering stops the ringing, switches
 * to the in-call layout, starts a chronometer and may play a recorded audio clip. The tick handler
 * closes the screen once the configured talk time is shown. All mutable state lives in
 * companion-object fields shared by every instance, so onCreate must assign pref and v before
 * setCallData reads them.
 */
package com.dalvodex.trick2021

import android.content.Context
import android.content.SharedPreferences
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
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import de.hdodenhof.circleimageview.CircleImageView
import java.io.IOException

/**
 * Acts as its own click listener for the three call buttons and as the chronometer's tick
 * listener, so both kinds of events land on this instance.
 */
class SamsungCallActivity : AppCompatActivity(), View.OnClickListener, Chronometer.OnChronometerTickListener {
    /**
     * The steps run in this order: the layout is set before any findViewById, and db, v, pref and
     * mpAudio are assigned before setCallData and the click handlers use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_s7_marshmallow_incoming_call)
        db = CallHistoryDBOpenHelper(this)
        v = this.getSystemService(VIBRATOR_SERVICE) as Vibrator
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        mpAudio = MediaPlayer()
        // These flags live in the companion object and keep their values from an earlier call
        // screen, so each new screen resets them.
        call_value = false
        shouldStopAnimations = false
        audioPath = "none"
        photo = "no_photo"
        OnAttachedToWindow()
        setCallData()
        findViewById<View>(R.id.fabAnswerCall).setOnClickListener(this)
        findViewById<View>(R.id.fabDenyCall).setOnClickListener(this)
        findViewById<View>(R.id.fabEndCall).setOnClickListener(this)
        setAnimation()
        // The fake_call extra must be present; the non-null assertion throws if the intent lacks
        // it.
        call_type = intent.getStringExtra("fake_call")!!

        if (call_type == "scheduled"){
            // Gettin fakedata from scheduled calls and apply
            val uid = intent.getStringExtra("call_id")!!
            // Only scheduled calls read call data from the database; other call types keep the
            // layout's own text and the "no_photo" and "none" defaults set above.
            val call = db.getScheduledCall(uid)
            val number = call.number
            val name = call.name
            photo=call.image
            audioPath=call.audioPath
            // "no_photo" marks a call without an image and is checked again when answering, to
            // decide whether the contact block moves to the top.
            if (photo!= "no_photo"){
                findViewById<CircleImageView>(R.id.imgContactImage).visibility = View.VISIBLE
                // Glide first shows a thumbnail at half size and caches both the original and the
                // transformed image on disk.
                Glide.with(this).load(Uri.parse(photo)).thumbnail(.5f).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(findViewById(R.id.imgContactImage))
            }
            else findViewById<CircleImageView>(R.id.imgContactImage).visibility = View.GONE

            Log.d("Fakedata", "name is $name")
            findViewById<TextView>(R.id.tvContactName).text = name
            findViewById<TextView>(R.id.tvContactNumber).text = number
        }

    }

    /**
     * Ringing needs a URI: a saved pref_call_ring_uri is used, or else the system default
     * ringtone. If neither exists, the empty fallback skips playback and the timeout timer, and
     * only vibration can still start.
     */
    private fun setCallData() {
        var ringTime: Long
        // The player of an earlier screen, e.g. one recreated on rotation, is released first, so
        // it does not go on ringing.
        try {
            mp.release()
        } catch (e: UninitializedPropertyAccessException) {
        }
        mp = MediaPlayer()
        val uri: Uri?
        var ringUri: String

        // Retrieve the default ringtone onces from user data
        uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
        ringUri = if (uri != null) {
            pref.getString("pref_call_ring_uri", uri.toString())!!
        } else {

            pref.getString("pref_call_ring_uri", "")!!
        }
        if (ringUri != "") {
            // The ring timeout defaults to 15000 ms, after which an unanswered call closes itself.
            ringTime = pref.getLong("pref_call_ring_time", 15000)

            // Configure ring settings
            val volume = pref.getInt("pref_ring_volume", 5).toFloat()
            // Maps the 0–99 volume setting onto a curve: 5 gives 1 - ln(95)/ln(100) ≈ 0.011, and
            // 50 gives 1 - ln(50)/ln(100) ≈ 0.15, so low settings stay very quiet.
            var logVolume = (Math.log((100 - volume).toDouble()) / Math.log(100.0)).toFloat()
            logVolume = 1 - logVolume
            mp.setVolume(logVolume, logVolume)
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            val ringURI = Uri.parse(ringUri)

            // A URI that RingtoneManager cannot resolve, or one whose data source throws
            // IOException, falls back to the bundled R.raw.ring resource.
            if (RingtoneManager.getRingtone(this, ringURI)!= null){
                try {
                    mp.setDataSource(this, Uri.parse(ringUri))
                } catch (e: IOException) {
                    ringUri = "android.resource://" + packageName + "/" + R.raw.ring

                    mp.setDataSource(this, Uri.parse(ringUri))
                }
            } else {
                mp.setDataSource(this, Uri.parse("android.resource://" + packageName + "/" + R.raw.ring))
            }
            mp.isLooping = true
            // With sound turned off, the player still runs muted, so the looping state and the
            // timeout behave the same as with audio.
            if (!pref.getBoolean("pref_call_option_sound", true)) {
                mp.setVolume(.0f, .0f)
            }
            mp.prepare()
            mp.start()
            // Because the interval equals the total time, the timer's only useful callback is
            // onFinish, which fires once after ringTime.
            object : CountDownTimer(ringTime, ringTime) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // Stop ringing if the call was neither answered nor denied
                    if (!call_value) {
                        this@SamsungCallActivity.finish()
                        mp.stop()
                        if (v.hasVibrator()) {
                            v.cancel()
                        }
                    }
                }
            }.start()
        }
        if (pref.getBoolean("pref_call_vibrate_sound", false)) {

            // Check if user selected vibration option and run vibration pattern
            val pattern = longArrayOf(0, 100, 200, 300, 400)
            // Repeat index 0 restarts the pattern at its first element, so the buzz continues
            // until some path calls v.cancel().
            v.vibrate(pattern, 0)
        }
    }

    /**
     * Takes the file path from the DATA column of the first row the content resolver returns for
     * the URI. Returns null only when the query itself yields no cursor.
     */
    private fun getPath(uri: Uri): Any? {
        // Uri to path handler
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
            ?: return null
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val s = cursor.getString(column_index)
        cursor.close()
        return s
    }

    /**
     * AnimationSet(false) lets each child keep its own interpolator, and both 1000 ms animations
     * run as one set. A single set instance is shared by all nine views, so one listener drives
     * the loop for every view.
     */
    private fun setAnimation() {

        // Enter - Exit animations for incoming call animation
        val enter = AnimationUtils.loadAnimation(this, R.anim.sam_tooltip_enter)
        enter.setDuration(1000)
        val out = AnimationUtils.loadAnimation(this, R.anim.sam_tooltip_exit)
        out.setDuration(1000)
        mAnimationSet = AnimationSet(false)
        mAnimationSet.addAnimation(enter)
        mAnimationSet.addAnimation(out)
        findViewById<ImageView>(R.id.arrow_right1).startAnimation(mAnimationSet)
        findViewById<ImageView>(R.id.arrow_right2).startAnimation(mAnimationSet)
        findViewById<ImageView>(R.id.arrow_right3).startAnimation(mAnimationSet)
        findViewById<CircleImageView>(R.id.loading1).startAnimation(mAnimationSet)
        findViewById<CircleImageView>(R.id.loading2).startAnimation(mAnimationSet)
        findViewById<CircleImageView>(R.id.loading3).startAnimation(mAnimationSet)
        findViewById<ImageView>(R.id.arrow_left1).startAnimation(mAnimationSet)
        findViewById<ImageView>(R.id.arrow_left2).startAnimation(mAnimationSet)
        findViewById<ImageView>(R.id.arrow_left3).startAnimation(mAnimationSet)
        // Each time the set ends, it is restarted on the right arrows and the loading circles; the
        // left arrows are not restarted here.
        mAnimationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // onClick sets shouldStopAnimations to true when the call is answered, which
                // breaks this loop.
                if (!shouldStopAnimations) {
                    findViewById<ImageView>(R.id.arrow_right1).startAnimation(
                        mAnimationSet
                    )
                    findViewById<ImageView>(R.id.arrow_right2).startAnimation(
                        mAnimationSet
                    )
                    findViewById<ImageView>(R.id.arrow_right3).startAnimation(
                        mAnimationSet
                    )
                    findViewById<CircleImageView>(R.id.loading1).startAnimation(
                        mAnimationSet
                    )
                    findViewById<CircleImageView>(R.id.loading2).startAnimation(
                        mAnimationSet
                    )
                    findViewById<CircleImageView>(R.id.loading3).startAnimation(
                        mAnimationSet
                    )
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * The flags let the screen show above the lock screen, dismiss the keyguard, turn the display
     * on and keep it on while the call is shown.
     */
    fun OnAttachedToWindow() {

        // Flag slots for the device to show in the lock screen
        this.window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Every branch sets call_value, so the ring timeout can no longer close the screen on its own.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabAnswerCall -> {
                if (v.hasVibrator()) {
                    v.cancel()
                }
                if (mp.isPlaying) {
                    mp.stop()
                }
                call_value = true
                findViewById<View>(R.id.tvIncoming).visibility = View.GONE
                findViewById<View>(R.id.chronometerDuration).visibility = View.VISIBLE
                findViewById<CircleImageView>(R.id.loading1).visibility = View.INVISIBLE
                findViewById<CircleImageView>(R.id.loading2).visibility = View.INVISIBLE
                findViewById<CircleImageView>(R.id.loading3).visibility = View.INVISIBLE
                // The flag is raised before cancel(), so an onAnimationEnd caused by the cancel
                // does not restart the set.
                shouldStopAnimations = true
                mAnimationSet.cancel()
                findViewById<ImageView>(R.id.arrow_left1).clearAnimation()
                findViewById<ImageView>(R.id.arrow_left2).clearAnimation()
                findViewById<ImageView>(R.id.arrow_left3).clearAnimation()
                findViewById<ImageView>(R.id.arrow_right3).clearAnimation()
                findViewById<ImageView>(R.id.arrow_right2).clearAnimation()
                findViewById<ImageView>(R.id.arrow_right1).clearAnimation()
                findViewById<View>(R.id.fabEndCall).visibility = View.VISIBLE
                findViewById<View>(R.id.fabAnswerCall).visibility = View.GONE
                findViewById<View>(R.id.fabDenyCall).visibility = View.GONE
                if (photo != "no_photo"){
                    // The cast assumes contact_info sits inside a RelativeLayout; pinning it to
                    // the parent's top makes room for the photo during the call.
                    val params = findViewById<LinearLayout>(R.id.contact_info).layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    findViewById<LinearLayout>(R.id.contact_info).layoutParams = params
                }

                findViewById<ImageView>(R.id.arrow_right1).visibility = View.GONE
                findViewById<ImageView>(R.id.arrow_right2).visibility = View.GONE
                findViewById<ImageView>(R.id.arrow_right3).visibility = View.GONE
                findViewById<ImageView>(R.id.arrow_left1).visibility = View.GONE
                findViewById<ImageView>(R.id.arrow_left2).visibility = View.GONE
                findViewById<ImageView>(R.id.arrow_left3).visibility = View.GONE
                val animSlide = AnimationUtils.loadAnimation(this, R.anim.slide_right)
                findViewById<View>(R.id.fabEndCall).startAnimation(animSlide)
                // fillAfter keeps the end button at the slide's final position until the listener
                // clears the animation and re-anchors it with constraints.
                animSlide.fillAfter = true
                animSlide.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    // After the slide, the end button is placed between guideline and guideline2
                    // by cloning the current constraints, editing them and applying them back.
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<View>(R.id.fabEndCall).clearAnimation()
                        val rlCallOption =
                            findViewById<RelativeLayout>(R.id.rlPhoneAnswering)
                        rlCallOption.visibility = View.VISIBLE
                        val set = ConstraintSet()
                        val layout = findViewById<ConstraintLayout>(R.id.root_contrains_layout)
                        set.clone(layout)
                        set.connect(R.id.fabEndCall, ConstraintSet.START, R.id.guideline, ConstraintSet.END, 0)
                        set.connect(R.id.fabEndCall, ConstraintSet.END, R.id.guideline2, ConstraintSet.START, 0)
                        findViewById<View>(R.id.fabEndCall).visibility = View.VISIBLE
                        set.applyTo(layout)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                setChronometer()
            }
            // Declining only stops ringing and vibration and closes the screen; no chronometer or
            // audio was started on this path.
            R.id.fabDenyCall -> {
                call_value = true
                if (mp.isPlaying) {
                    mp.stop()
                }
                if (v.hasVibrator()) {
                    v.cancel()
                }
                finish()
            }
            // mpAudio is released only while playing, and isReleased blocks a second release,
            // since a released MediaPlayer throws on later calls.
            R.id.fabEndCall -> {
                call_value = true
                shouldStopAnimations = false
                if (v.hasVibrator()) {
                    v.cancel()
                }
                if (!isReleased) {
                    if (mpAudio.isPlaying()) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased=true
                    }
                }
                call_value = true
                finish()
            }
        }
    }

    /**
     * Setting base to the current elapsed time makes the display start at 00:00, and the listener
     * then checks it against the talk time on every tick.
     */
    private fun setChronometer() {
        chronometer = findViewById(R.id.chronometerDuration)
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
        chronometer.onChronometerTickListener = this

        if (audioPath != "none"){
            // Audio that cannot be opened leaves the call silent, with only the timer.
            try {
                mpAudio.setDataSource(this, Uri.parse(audioPath))
                // Call audio plays at a fixed tenth of full volume, whatever the ring volume
                // setting is.
                mpAudio.setVolume(0.1f, 0.1f)
                mpAudio.prepare()
                mpAudio.start()
                // isReleased is cleared only after playback starts, marking mpAudio as live for
                // the release guards.
                isReleased = false
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Ends the call when the chronometer's displayed text exactly matches the talk time, which
     * defaults to 180 seconds, formatted as MM:SS.
     */
    override fun onChronometerTick(chronometer: Chronometer) {

        val talk_time = pref.getInt("pref_call_talk_time", 180)

        // For talk times under a minute the minutes are always zero: 45 gives "00:45".
        if (talk_time >= 60) {
            val duration = talk_time / 60
            // 180 gives "03:00", and 150 gives "02:30".
            if (chronometer.text.toString() == String.format("%02d:%02d", duration, talk_time % 60)) {
                if (!isReleased) {
                    if (mpAudio.isPlaying()) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }

                this.finish()
            }
        } else {
            // Configuare chronometer feature current texttime
            if (chronometer.text.toString() == String.format("%02d:%02d", 0, talk_time)) {
                // Release audiodata in conversation if ended in timeevent case or not
                if (!isReleased) {
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased=true
                    }
                }
                this.finish()
            }
        }
    }

    /**
     * Stops ringing, call audio and vibration before the default back handling closes the
     * activity, so nothing keeps running after it.
     */
    override fun onBackPressed() {
        if (mp.isPlaying) {
            mp.stop()
        }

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

    /**
     * Scheduled calls end with the whole task affinity, while other call types close only this
     * activity.
     */
    fun finishA() {
        if (call_type =="scheduled")
            finishAffinity()
        else
            finish()
    }

    /**
     * These fields are static, so they are shared by all instances and outlive any single
     * activity; the flags are reset in onCreate and the lateinit members are reassigned there.
     */
    companion object {
        lateinit var mp: MediaPlayer
        lateinit var v: Vibrator
        lateinit var pref: SharedPreferences
        lateinit var chronometer: Chronometer
        lateinit var mpAudio: MediaPlayer
        /**
         * True once mpAudio has been released; every stop-and-release path checks it first.
         */
        var isReleased: Boolean = false
        lateinit var db: CallHistoryDBOpenHelper
        var shouldStopAnimations = false
        /**
         * Becomes true as soon as the user answers, denies or ends the call, and the ring timeout
         * checks it.
         */
        var call_value = false
        var audioPath = "none"
        lateinit var call_type : String
        /**
         * Name of the SharedPreferences file that holds all the call settings read above.
         */
        private var VERSION_NUMBER = "fake_data"

        /**
         * "no_photo" stays in place unless a scheduled call supplies an image URI.
         */
        var photo = "no_photo"

        lateinit var mAnimationSet: AnimationSet
    }
}
