/*
 * Simulates an incoming phone call screen: on creation it wakes the device over the lock screen,
 * starts a looping ringtone and optional vibration, and keeps the answer, deny and remind buttons
 * animating. Answering hides the incoming buttons, starts a talk timer and, for scheduled calls,
 * plays the stored recording; the timer closes the screen once it reaches the configured talk
 * time. Deny, the end button, the back key, an unanswered ring timeout and the talk timeout each
 * finish the activity after stopping the sound or vibration still running. call_value tells the
 * ring timer whether the user has already acted, and isReleased keeps the recording player from
 * being stopped and released twice.
 */
package com.dalvodex.trick2021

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
import com.dalvodex.trick2021.aamryqnr.CallDetails

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

/**
 * The activity is its own click and chronometer tick listener, so the buttons and the duration
 * chronometer pass events straight to onClick and onChronometerTick.
 */
class AndroidXiaomi9CallActivity : AppCompatActivity(), View.OnClickListener, Chronometer.OnChronometerTickListener {
    lateinit var v: Vibrator
    lateinit var mp: MediaPlayer
    lateinit var mpAudio: MediaPlayer
    /**
     * Set true by the button handlers; the ring timer closes the screen only while it is still
     * false, so an answered or dismissed call is not finished again by that timer.
     */
    var call_value: Boolean = false
    /**
     * "none" means there is no recording to play on answer; only the scheduled branch of onCreate
     * replaces it.
     */
    var audioPath: String = "none"
    lateinit var call_type: String
    lateinit var db : CallHistoryDBOpenHelper
    lateinit var chronometer : Chronometer
    /**
     * True once mpAudio has been stopped and released, so the end button, the talk timeout and the
     * back key release it at most once between them.
     */
    var isReleased : Boolean = false
    lateinit var pref: SharedPreferences
    /**
     * Name of the SharedPreferences file from which the ring, vibration, volume and talk time
     * settings are read.
     */
    private val VERSION_NUMBER = "fake_data"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_android_xiaomi9_call)

        mpAudio = MediaPlayer()
        db = CallHistoryDBOpenHelper(this)
        pref = getSharedPreferences(VERSION_NUMBER, MODE_PRIVATE)

        v = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // setCallData reads pref and may start vibrating v, so both must be assigned above;
        // calling it earlier would throw on the uninitialized lateinit fields.
        OnAttachedWindow()
        setCallData()

        val animCallStatusUp = AnimationUtils.loadAnimation(this, R.anim.slide_up)
        val animCallStatusDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        val animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce)
        val animBounceOther = AnimationUtils.loadAnimation(this, R.anim.bounce_other)
        val layout: ConstraintLayout = findViewById(R.id.rlCallIncomingButtons)

        findViewById<ImageView>(R.id.iv_arrow_up).startAnimation(animCallStatusUp)
        findViewById<ImageButton>(R.id.fabAnswerCall).startAnimation(animBounce)
        findViewById<ImageButton>(R.id.fabDenyCall).startAnimation(animBounceOther)
        findViewById<ImageButton>(R.id.fabRemind).startAnimation(animBounceOther)

        // Each arrow animation starts the other when it ends, so the arrow moves up and down for
        // as long as the screen is shown.
        animCallStatusUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.iv_arrow_up).startAnimation(animCallStatusDown)
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        animCallStatusDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.iv_arrow_up).startAnimation(animCallStatusUp)
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        findViewById<ImageButton>(R.id.fabAnswerCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabDenyCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabEndCallReceive).setOnClickListener(this)

        // Throws if the "fake_call" extra is absent; only the value "scheduled" loads a stored
        // contact, otherwise the layout's own name and number stay.
        call_type = intent.getStringExtra("fake_call")!!

        if (call_type == "scheduled") {
            val callId = intent.getStringExtra("call_id")!!
            val scheduledCall: CallDetails = db.getScheduledCall(callId)

            val number: String = scheduledCall.number
            val name: String = scheduledCall.name
            val image: String = scheduledCall.image
            audioPath = scheduledCall.audioPath

            // "no_photo" marks a scheduled call without an image, leaving the layout's default
            // contact picture.
            if (image != "no_photo") {
                Glide.with(this)
                    .load(Uri.parse(image))
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircleImageView>(R.id.imgContactImage))
            }

            Log.d("Fakedata", "name is $name")
            findViewById<TextView>(R.id.tvContactName).text = name
            findViewById<TextView>(R.id.tvContactNumber).text = number
        }
    }



    private fun setCallData() {
        mp = MediaPlayer()

        // The saved ringtone wins; if none is saved, the system default is used, and with neither,
        // prefUri stays empty and no ringtone or ring timer is started, though vibration may still
        // be.
        val defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
        var prefUri: String = ""

        if (defaultUri != null) {
            prefUri = pref.getString("pref_call_ring_uri", defaultUri.toString())!!
        } else {
            prefUri = pref.getString("pref_call_ring_uri", "")!!
        }

        if (prefUri != "") {
            var ringTime = pref.getLong("pref_call_ring_time", 15000)
            var volume = pref.getInt("pref_ring_volume", 5).toFloat()
            // Maps the 0..99 setting onto a curve: 5 gives 1 - ln95/ln100 ≈ 0.011, 50 gives ≈
            // 0.15, and 99 gives 1.
            var logVolume=(Math.log((100 - volume).toDouble())/Math.log(100.0)).toFloat()
            mp.setVolume(1 - logVolume, 1 - logVolume);

            Log.d("RING1", "is $prefUri")
            // The ringtone plays on the music stream, so the media volume controls it rather than
            // the ringer volume.
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)

            val RingtoneUri: Uri = Uri.parse(prefUri)

            // check for existence of media
            if (RingtoneManager.getRingtone(this, RingtoneUri) != null) {
                try {
                    mp.setDataSource(this, RingtoneUri)
                } catch (e: IOException) {
                    // fall back to the bundled ringtone
                    val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.default_call_ring)
                    mp.setDataSource(this, uri)
                }

            } else {
                mp.setDataSource(this, Uri.parse("android.resource://" + packageName + "/" + R.raw.default_call_ring))
            }

            // Looping keeps the ring going until a button, the back key or the ring timer stops
            // it.
            mp.isLooping = true

            // Muting only zeroes the volume; the player still runs and the ring timer still ends
            // the call.
            if (pref.getBoolean("pref_call_option_sound", true) == false) {
                mp.setVolume(0f, 0f);
            }

            mp.prepare()
            mp.start()




            // With the interval equal to the total, onTick does no work and onFinish fires once
            // after ringTime, 15000 ms unless configured.
            object : CountDownTimer(
                ringTime,
                ringTime
            ) {
                override fun onFinish() {
                    if (!call_value) {
                        finish()
                        mp.stop()
                        val hasVibrator = v.hasVibrator()

                        if (hasVibrator) {
                            v.cancel()
                        }
                    }
                }

                override fun onTick(millisUntilFinished: Long) {

                }
            }.start()


        }

        var callVibrate = pref.getBoolean("pref_call_vibrate_sound", false)
        if (callVibrate) {
            // The pattern alternates pause and buzz lengths in ms starting with a pause; repeat
            // index 0 loops it from the start until cancel() is called.
            val vibratePattern = longArrayOf(0, 100, 200, 300, 400)
            v.vibrate(vibratePattern, 0)
        }

    }

    /**
     * Reads the DATA column of the first row the content resolver returns for uri, or null when
     * the query itself returns null.
     */
    private fun getPath(uri: Uri): Any? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor =
            getContentResolver().query(uri, projection, null, null, null) ?: return null
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val s = cursor.getString(column_index)
        cursor.close()
        return s
    }

    fun OnAttachedWindow() {
        // Lets the window extend past the screen bounds, then shows it over the lock screen,
        // dismisses the keyguard, turns the screen on and keeps it on for the whole call.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )


        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.fabAnswerCall -> {
                // Marking the call as handled stops the ring timer from closing the now-answered
                // call.
                call_value = true
                mp.stop()
                val hasVibrator = v.hasVibrator()

                if (hasVibrator) {
                    v.cancel()
                }

                val layout: ConstraintLayout = findViewById(R.id.rlCallIncomingButtons)
                layout.visibility=View.GONE
                val layoutAnswer: ConstraintLayout = findViewById(R.id.rlPhoneAnswering)
                layoutAnswer.visibility=View.VISIBLE

                findViewById<Chronometer>(R.id.chronometerDuration).visibility=View.VISIBLE


                chronometer=findViewById(R.id.chronometerDuration)
                // Counting from now makes the chronometer read 00:00 at the moment of answering,
                // which onChronometerTick compares against.
                chronometer.setBase(SystemClock.elapsedRealtime())
                chronometer.start()
                chronometer.setOnChronometerTickListener(this)

                if(audioPath!="none"){
                    // reset() returns the player to its idle state, the only state in which
                    // setDataSource is accepted.
                    mpAudio.reset()
                    // Audio that cannot be opened leaves the call silent, with only the timer.
                    try {
                        mpAudio.setDataSource(this, Uri.parse(audioPath))

                        mpAudio.setVolume(0.1f, 0.1f)
                        mpAudio.prepare()
                        mpAudio.start()
                        isReleased=false
                    } catch (e: IOException) { }
                }
            }
            // Deny stops the ringtone and vibration and closes the screen before any talk timer or
            // recording has started.
            R.id.fabDenyCall ->{
                call_value = true
                mp.stop()
                val hasVibrator = v.hasVibrator()

                if (hasVibrator) {
                    v.cancel()
                }
                finish()
            }

            R.id.fabEndCallReceive->{
                val hasVibrator = v.hasVibrator()

                if (hasVibrator) {
                    v.cancel()
                }
                // The recording is released only while it is playing; one that has already
                // finished is left as it is.
                if(!isReleased){
                    if(mpAudio.isPlaying){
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

    fun finishA(){
        // Scheduled calls close this activity together with the activities below it in the same
        // task; other calls close only this screen.
        if(call_type=="scheduled"){
            finishAffinity()
        }else{
            finish()
        }
    }

    override fun onChronometerTick(chronometer: Chronometer) {
        // Read on every tick, in seconds, default 180; the chronometer text is compared with the
        // formatted limit once per second.
        var timeOut : Int = pref.getInt("pref_call_talk_time",180)

        if(timeOut>=60){
            var time: Int = timeOut / 60
            // The chronometer shows "MM:SS". With the default of 180 s, time = 3 and the call ends
            // at "03:00"; 90 s ends at "01:30".
            if(chronometer.text.toString()==String.format("%02d:%02d", time, timeOut % 60)){
                if(!isReleased){
                    if(mpAudio.isPlaying){
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased=true
                    }
                }
                finish()
            }
        }else{
            // Limits under a minute are matched as seconds alone, so 45 ends the call at "00:45".
            if(chronometer.text.toString()==String.format("%02d:%02d", 0, timeOut)){
                if(!isReleased){
                    if(mpAudio.isPlaying){
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased=true
                    }
                }
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back stops every sound and vibration source before the default handling closes the
        // screen.
        mp.stop()
        if(!isReleased){
            if(mpAudio.isPlaying){
                mpAudio.stop()
                mpAudio.release()
                isReleased=true
            }
        }
        val hasVibrator = v.hasVibrator()

        if (hasVibrator) {
            v.cancel()
        }
        super.onBackPressed()
    }

}
