/*
 * Simulates an incoming phone call screen that rings, vibrates and shows over the lock screen,
 * then, once answered, plays an optional recording and counts talk time. onCreate sets the window
 * flags, creates both players, opens the call history database and reads preferences before
 * setCallData starts the ringtone, its give-up timer and the vibration. A "scheduled" call then
 * fills the name, number, photo and audio path from the database. The buttons, the back press, the
 * ring timer and the chronometer share call_value, isReleased and the two players, so each exit
 * stops sound and the recording is not released twice.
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
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvodex.trick2021.aamryqnr.CallDetails

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

class iosCallActivity : AppCompatActivity(), View.OnClickListener,
    Chronometer.OnChronometerTickListener{
    private val VERSION_NUMBER = "fake_data"
    /**
     * Set true by every button; the ring timer finishes the activity only while it is still false.
     */
    var call_value : Boolean = false
    lateinit var v:Vibrator
    /**
     * Plays the looping ringtone; created in setCallData and stopped on each way out of the call.
     */
    lateinit var mp: MediaPlayer
    lateinit var pref: SharedPreferences
    lateinit var call_type : String
    lateinit var chronometer: Chronometer

    /**
     * Plays the recording after answering; it is only given a data source when audioPath is not
     * "none".
     */
    lateinit var mpAudio: MediaPlayer
    /**
     * "none" means no recording; a scheduled call replaces it with the stored path.
     */
    var audioPath: String = "none"
    /**
     * True once mpAudio has been stopped and released, so later exits skip it; set back to false
     * after a successful start.
     */
    var isReleased = false
    lateinit var db : CallHistoryDBOpenHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ios_call)
        OnAttachedWindow()
        mpAudio = MediaPlayer()
        db = CallHistoryDBOpenHelper(this)
        // pref and v must be assigned before setCallData, which reads the ring settings and may
        // start vibrating.
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        setCallData()

        findViewById<ImageButton>(R.id.fabAnswerCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabDenyCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabEndCall).setOnClickListener(this)

        // The extra is required; without it the non-null assertion throws and the activity fails
        // to start.
        call_type = intent.getStringExtra("fake_call")!!

        if (call_type == "scheduled"){
            val id = intent.getStringExtra("call_id")!!
            // The call_id extra, also required here, selects the stored call whose number, name,
            // photo and audio path fill the screen.
            val call_details : CallDetails = db.getScheduledCall(id)
            findViewById<TextView>(R.id.tvContactNumber).text = call_details.number
            val name = call_details.name
            val photo = call_details.image
            findViewById<TextView>(R.id.tvContactName).text = name
            audioPath = call_details.audioPath

            // "no_photo" marks a call without an image; otherwise the image view is revealed, the
            // texts shifted, and Glide loads the photo URI with a half-size thumbnail first.
            if(photo != "no_photo") {
                setContactImage()
                val uri = Uri.parse(photo)
                Glide.with(this).load(uri).thumbnail(.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById(
                    R.id.imgContactImage))
            }
        }
    }

    private fun setCallData(){
        mp = MediaPlayer()
        val defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
            this,
            RingtoneManager.TYPE_RINGTONE
        )
        // A saved pref_call_ring_uri wins; otherwise the system default ringtone is used, or an
        // empty string when the device has none, which skips ringing and the give-up timer
        // entirely.
        var call_ring_uri : String = if(defaultRingtoneUri != null){
            pref.getString(
                "pref_call_ring_uri",
                defaultRingtoneUri.toString()
            )!!
        } else {
            pref.getString(
                "pref_call_ring_uri",
                ""
            )!!
        }

        if (call_ring_uri != "") {
            // Ringing lasts 15000 ms unless configured; the volume is stored as a whole number
            // with a default of 5.
            val ringTime = pref.getLong("pref_call_ring_time", 15000)
            val volume: Float = pref.getInt("pref_ring_volume", 5).toFloat()

            // Maps the setting onto a logarithmic gain, 1 - ln(100 - volume) / ln(100): for 5 that
            // is 1 - 4.554/4.605 ≈ 0.011, and for 50 it is 1 - 3.912/4.605 ≈ 0.150.
            val logVolume = Math.log((100 - volume).toDouble())
            val logScale = (1 - logVolume / (Math.log(100.0))).toFloat()

            mp.setVolume(logScale, logScale)
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)

            val uri = Uri.parse(call_ring_uri)
            // A URI that RingtoneManager cannot resolve, or one whose data source throws
            // IOException, falls back to the bundled raw iphone sound.
            val ring = RingtoneManager.getRingtone(this, uri)
            if(ring != null){
                try {
                    mp.setDataSource(this, uri)
                }
                catch (e: IOException){
                    mp.setDataSource(this, Uri.parse("android.resource://"+packageName+"/" +R.raw.iphone))
                }
            } else {
                mp.setDataSource(this, Uri.parse("android.resource://"+packageName+"/" +R.raw.iphone))
            }

            mp.isLooping = true
            // Only the mute depends on this check; prepare and start on the next lines run either
            // way, so a muted call still has a playing, looping player to stop.
            if(!pref.getBoolean("pref_call_option_sound", true))
                mp.setVolume(0f, 0f)
                // prepare is synchronous and must complete before start.
                mp.prepare()
                mp.start()

            // The interval equals the total, so onFinish fires once after ringTime and onTick has
            // nothing to do.
            object: CountDownTimer(ringTime, ringTime){
                override fun onTick(p0: Long) { }

                override fun onFinish() {
                    if(!call_value){
                        // Finish activity
                        finish()
                        mp.stop()
                        if(v.hasVibrator())
                            v.cancel()
                    }
                }
            }.start()
        }

        // The pattern alternates off and on times starting with off: no delay, 100 ms on, 200 off,
        // 300 on, 400 off; repeat index 0 loops it until cancel is called.
        if(pref.getBoolean("pref_call_vibrate_sound", false)){
            val pattern = longArrayOf(0, 100, 200, 300, 400)
            v.vibrate(pattern, 0)
        }
    }

    private fun getPath(uri: Uri): Any? {
        val projection = arrayOf(MediaStore.Audio.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
        val column_index: Int =
            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        cursor.moveToFirst()
        val s: String? = cursor.getString(column_index)
        cursor.close()
        return s
    }

    // Load into locked screen
    fun OnAttachedWindow() {
        // Lets the window draw past the system bars, wake and keep the screen on, and appear above
        // the lock screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    private fun setContactImage(){
        // Reveals the photo and moves the name and number toward the left edge with a horizontal
        // bias of 0.1.
        findViewById<CircleImageView>(R.id.imgContactImage).visibility = ViewGroup.VISIBLE
        var layoutParams = findViewById<TextView>(R.id.tvContactName).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalBias  = 0.1f
        findViewById<TextView>(R.id.tvContactName).layoutParams = layoutParams

        layoutParams = findViewById<TextView>(R.id.tvContactNumber).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalBias  = 0.1f
        findViewById<TextView>(R.id.tvContactNumber).layoutParams = layoutParams

        // The chronometer, shown where the number was once the call is answered, gets the same bias.
        layoutParams = findViewById<Chronometer>(R.id.chronometerDuration).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalBias  = 0.1f
        findViewById<Chronometer>(R.id.chronometerDuration).layoutParams = layoutParams
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabAnswerCall -> {
                // Marks the call as handled so the ring timer will not close it.
                call_value = true
                mp.stop()
                if(v.hasVibrator()){
                    v.cancel()
                }

                if(audioPath != "none"){
                    // Audio that cannot be opened leaves the call silent, with only the timer.
                    try {
                        mpAudio.setDataSource(this, Uri.parse(audioPath))
                        mpAudio.setVolume(0.1f, 0.1f)
                        mpAudio.prepare()
                        mpAudio.start()
                        // Reached only after start succeeds, so a failed load leaves isReleased
                        // unchanged.
                        isReleased = false
                    }
                    catch (e: IOException){
                    }
                }

                // Swaps the incoming buttons for the in-call layout and the number for the running
                // duration.
                findViewById<ConstraintLayout>(R.id.ltCallIncomingButtons).visibility = View.GONE
                findViewById<TextView>(R.id.tvContactNumber).visibility = View.INVISIBLE
                findViewById<Chronometer>(R.id.chronometerDuration).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ltPhoneAnswering).visibility =
                    View.VISIBLE
                chronometer = findViewById(R.id.chronometerDuration)
                // A base of the current elapsed time makes the display start at 00:00; the tick
                // listener then checks each second against the talk-time limit.
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
                chronometer.onChronometerTickListener = this
            }
            R.id.fabDenyCall -> {
                // Declining never started the recording, so only the vibration and ringtone are
                // stopped.
                call_value = true
                if(v.hasVibrator())
                    v.cancel()
                mp.stop()
                finish()
            }
            R.id.fabEndCall -> {
                call_value = true
                // The recording is stopped and released only while it is still playing; one that
                // already ended is left unreleased.
                if(!isReleased){
                    if(mpAudio.isPlaying){
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                mp.stop()
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Stops the ringtone, recording and vibration before the default back handling closes the
        // activity.
        mp.stop()
        if(!isReleased){
            if(mpAudio.isPlaying){
                mpAudio.stop()
                mpAudio.release()
                isReleased = true
            }
        }
        if(v.hasVibrator())
            v.cancel()
        super.onBackPressed()
    }

    override fun onChronometerTick(chronometer: Chronometer) {
        // Talk time in seconds, default 180. For 180, minutes is 3 and the call ends when the
        // display reads "03:00". For 90, at "01:30"; for 45, at "00:45".
        val time = pref.getInt("pref_call_talk_time", 180)
        if(time >= 60){
            val minutes : Int = (time / 60)
            // Matches the Chronometer's default MM:SS text, so the call ends on the tick that
            // shows the limit; a still-playing recording is released once, then the activity
            // finishes.
            if(chronometer.text.toString() == String.format("%02d:%02d", minutes, time % 60)){
                if(!isReleased){
                    if(mpAudio.isPlaying){
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                finish()
            }
        } else {
            // Below 60 the whole value counts as seconds with minutes fixed at zero, followed by
            // the same release and finish as above.
            if(chronometer.text.toString() == String.format("%02d:%02d", 0, time)){
                if(!isReleased){
                    if(mpAudio.isPlaying){
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                finish()
            }
        }
    }

    fun finishA() {
        if(call_type == "scheduled"){
            finishAffinity()
        } else {
            finish()
        }
    }
}
