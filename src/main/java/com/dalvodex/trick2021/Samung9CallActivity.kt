/*
 * Simulates an incoming phone call screen that shows over the lock screen, rings and vibrates
 * according to SharedPreferences, and, for scheduled calls, shows the name, number, photo and
 * audio stored in the call history database. Answering stops the ring, plays the stored audio and
 * starts a chronometer that closes the screen once the preferred talk time is reached. Denying,
 * ending or going back stops playback and finishes. An unanswered call closes itself after the
 * ring time. The flags call_value and isReleased are shared between these paths and keep them from
 * acting twice.
 */
package com.dalvodex.trick2021

import android.content.SharedPreferences
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.os.Vibrator
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

class Samung9CallActivity : AppCompatActivity(), View.OnClickListener,
    Chronometer.OnChronometerTickListener {
    /**
     * Must be assigned before setCallData runs, because that method reads every ring and vibration
     * setting from it.
     */
    lateinit var pref: SharedPreferences
    /**
     * Plays the ringtone and is stopped by every button, by the ring timer and by back.
     */
    lateinit var mp: MediaPlayer
    /**
     * Plays the scheduled call's audio after answering; it is released at most once, guarded by
     * isReleased.
     */
    lateinit var mpAudio: MediaPlayer
    /**
     * Set to true by any button, so the ring timer does not close a call the user has already
     * handled.
     */
    var call_value: Boolean = false
    /**
     * Used as the name of the SharedPreferences file, not as a version.
     */
    private val VERSION_NUMBER = "fake_data"
    lateinit var chronometer: Chronometer
    lateinit var call_type: String
    lateinit var v: Vibrator
    lateinit var db: CallHistoryDBOpenHelper
    /**
     * "none" means no audio to play, and non-scheduled calls keep this value.
     */
    var audioPath: String = "none"
    /**
     * True once mpAudio has been stopped and released, so end, back and the talk-time check never
     * release it twice.
     */
    var isReleased: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout3)
        OnAttachWindow()

        mpAudio = MediaPlayer()
        db = CallHistoryDBOpenHelper(this)
        pref = getSharedPreferences(VERSION_NUMBER, MODE_PRIVATE)
        // Created before setCallData, which vibrates with it.
        v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        setCallData()

        val animSlideLeft: Animation =
            AnimationUtils.loadAnimation(this, R.anim.slide_left_infinitive)
        val animSlideRight: Animation =
            AnimationUtils.loadAnimation(this, R.anim.slide_right_infinitive)
        findViewById<ImageView>(R.id.arrow_right).startAnimation(animSlideRight)
        findViewById<ImageView>(R.id.arrow_left).startAnimation(animSlideLeft)


        // Bắt Sự Kiện Click cho các nút Đổ chuông, Nhận, Bỏ
        findViewById<ImageButton>(R.id.fabAnswerCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabDenyCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabEndCall).setOnClickListener(this)

        // The launching intent must carry this extra, and only the value "scheduled" loads stored
        // call data.
        call_type = intent.getStringExtra("fake_call")!!
        if (call_type == "scheduled") {
            val scheduledCallId = intent.getStringExtra("call_id")!!
            // Looks up the scheduled call by the id string passed in the intent.
            val scheduledCall = db.getScheduledCall(scheduledCallId)
            val name = scheduledCall.name
            val number = scheduledCall.number
            var imgPath = scheduledCall.image
            audioPath = scheduledCall.audioPath

            findViewById<TextView>(R.id.tvContactName).text = name
            findViewById<TextView>(R.id.tvContactNumber).text = number

            // "no_photo" marks a call without an image, so the image view is left as the layout
            // defines it.
            if (imgPath != "no_photo") {
                findViewById<CircleImageView>(R.id.imgContactImage).visibility = View.VISIBLE
                // thumbnail(0.5f) shows a half-size preview while the full image loads.
                Glide.with(this).load(Uri.parse(imgPath)).thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircleImageView>(R.id.imgContactImage))
            }
        }
    }


    // Setup custom ringtone and custom vibrate then call

    //Khởi Tạo Âm Thanh Và Rung Điện Thoại!!
    private fun setCallData() {
        mp = MediaPlayer()

        val defaultRingtoneUri: Uri? = RingtoneManager.getActualDefaultRingtoneUri(
            this,
            RingtoneManager.TYPE_RINGTONE
        )
        var ringtoneUriString: String
        // The chosen URI is the saved preference if there is one, otherwise the system default
        // ringtone, otherwise an empty string.
        if (defaultRingtoneUri != null) ringtoneUriString =
            pref.getString("pref_call_ring_uri", defaultRingtoneUri.toString())!!
        else ringtoneUriString = pref.getString("pref_call_ring_uri", "")!!

        // An empty URI skips both the ringing and the auto-close timer, so only vibration, if
        // enabled, remains.
        if (ringtoneUriString != "") {
            val duration: Long = pref.getLong(
                "pref_call_ring_time",
                15000
            )

            val volLevel = pref.getInt("pref_ring_volume", 5).toFloat()
            // Maps the 0 to 100 setting onto a logarithmic gain: 0 gives 1 - 1 = 0, the default 5
            // gives 1 - ln95/ln100 ≈ 0.011, and 50 gives about 0.15.
            val tempLevel = 1 - Math.log((100 - volLevel).toDouble()) / Math.log(100.0)
            val volume = tempLevel.toFloat()

            mp.setVolume(volume, volume)
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)

            val uri: Uri = Uri.parse(ringtoneUriString)

            val ringtone: Ringtone? = RingtoneManager.getRingtone(this, uri)

            // A URI that RingtoneManager cannot resolve, or that fails to open, rings a packaged
            // resource.
            if (ringtone != null) {
                try {
                    mp.setDataSource(this, uri)
                } catch (e: IOException) {
                    mp.setDataSource(
                        this,
                        Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound)
                    )
                }
            } else {
                mp.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_sound))
            }

            mp.setLooping(true)

            // With sound turned off the player still loops at zero volume, so the timer and the
            // stop calls behave the same way.
            if (!pref.getBoolean("pref_call_option_sound", true)) {
                mp.setVolume(0f, 0f)
            }
            // A synchronous prepare must finish before start, or start fails.
            mp.prepare()
            mp.start()

            // Uses the duration as its interval too, so onFinish fires once, after 15 seconds by
            // default.
            object : CountDownTimer(duration, duration) {
                override fun onTick(p0: Long) {
                }

                override fun onFinish() {
                    // Only a call that no button has handled is closed here, and its ring and
                    // vibration are stopped.
                    if (!call_value) {
                        finish()
                        mp.stop()

                        if (v.hasVibrator()) v.cancel()
                    }
                }
            }.start()
        }

        if (pref.getBoolean("pref_call_vibrate_sound", false)) {
            // Read as alternating wait and vibrate times in ms: wait 0, vibrate 100, pause 200,
            // vibrate 300, pause 400.
            val pattern = longArrayOf(0, 100, 200, 300, 400)
            // Indicate to repeat the pattern by specifying 0 (start index of pattern)
            v.vibrate(pattern, 0)
        }
    }


    /**
     * Returns the file path in the DATA column of the first row that the query returns, or null
     * when the resolver gives no cursor.
     */
    private fun getPath(uri: Uri): Any? {
        val projection = arrayOf(MediaStore.Audio.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        cursor.moveToFirst()
        val s = cursor.getString(column_index)
        cursor.close()
        return s
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //                                    EVENT NÚT BẤM
    //////////////////////////////////////////////////////////////////////////////////////////////

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabAnswerCall -> {
                call_value = true
                mp.stop()

                if (v.hasVibrator()) v.cancel()

                // Only scheduled calls set a real path, so other answered calls play nothing and
                // just run the timer.
                if (audioPath != "none") {
                    // Audio that cannot be opened leaves the call silent, with only the timer.
                    try {
                        mpAudio.setDataSource(this, Uri.parse(audioPath))
                        mpAudio.setVolume(0.1f, 0.1f)
                        mpAudio.prepare()
                        mpAudio.start()
                        // Resets the guard so that ending the call, back or the talk-time check
                        // will release this player.
                        isReleased = false
                    } catch (e: IOException) {
                    }
                }
                findViewById<TextView>(R.id.incoming_call).visibility = View.GONE
                findViewById<TextView>(R.id.cardview_send_message).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.rlCallIncomingButtons).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rlPhoneAnswering).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.fabEndCall).visibility = View.VISIBLE
                findViewById<Chronometer>(R.id.chronometerDuration).visibility = View.VISIBLE
                chronometer =
                    findViewById<Chronometer>(R.id.chronometerDuration)
                // Setting the base to now makes the display start at 00:00.
                chronometer.base = SystemClock.elapsedRealtime()

                chronometer.start()
                // Each tick then compares the displayed text against the talk-time limit in
                // onChronometerTick.
                chronometer.onChronometerTickListener = this
            }
            R.id.fabDenyCall -> {
                if (v.hasVibrator()) v.cancel()

                call_value = true
                mp.stop()
                finish()
            }
            R.id.fabEndCall -> {
                call_value = true
                mp.stop()
                // The audio player is released only while it is playing, and never twice.
                if (!isReleased)
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                finish()
            }
        }
    }

    /**
     * Ends the call when the chronometer's text equals the talk-time preference, in seconds,
     * written as MM:SS.
     */
    override fun onChronometerTick(chronometer: Chronometer) {
        // 180 SECS = 3MINS , CONVERT 180 TO 3:00 FORMAT
        var duration = pref.getInt("pref_call_talk_time", 180)
        if (duration >= 60) {
            val times = duration / 60
            // The chronometer text is MM:SS. With the default 180 seconds, times is 3 and the call
            // ends when the text reads "03:00"; 90 seconds end at "01:30".
            if (chronometer.text.toString() == String.format("%02d:%02d", times, duration % 60)) {
                if (!isReleased)
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                finish()
            }
        } else if (chronometer.text.toString() == String.format("%02d:%02d", 0, duration)) {
            if (!isReleased)
                if (mpAudio.isPlaying) {
                    mpAudio.stop()
                    mpAudio.release()
                    isReleased = true
                }
            finish()
        }
    }

    /**
     * Stops the ring, the call audio and the vibration before the default back handling closes the
     * activity.
     */
    override fun onBackPressed() {
        mp.stop()
        if (!isReleased)
            if (mpAudio.isPlaying) {
                mpAudio.stop()
                mpAudio.release()
                isReleased = true
            }

        if (v.hasVibrator()) v.cancel()
        super.onBackPressed()
    }

    /// end_call_funtion ///
    fun finishA() {
        // A scheduled call closes every activity in the task affinity, and any other call closes
        // only this screen.
        if (call_type == "scheduled") {
            finishAffinity()
        } else {
            finish()
        }
    }


    // Show the call over the lock screen and keep the screen on
    fun OnAttachWindow() {
        // Lets the window extend past the screen edges, under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

}
