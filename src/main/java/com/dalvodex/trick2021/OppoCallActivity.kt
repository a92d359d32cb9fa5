/*
 * Shows a simulated incoming-call screen that rings and vibrates and, once answered, plays an
 * optional recording while a chronometer counts up to a set talk time. onCreate wakes the screen
 * over the lock screen and opens the call history database and the preferences. setCallData then
 * starts the ringtone, a ring timeout and the vibration, and a scheduled call's contact details
 * and audio path are loaded from the database. The flag call_value is shared by the click handler
 * and the ring timeout: once any button sets it, the timeout no longer closes the screen. Ending
 * the call, pressing back or reaching the talk time all stop mpAudio, and isReleased makes sure it
 * is released only once.
 */
package com.dalvodex.trick2021

import android.content.ContentResolver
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
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Chronometer

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.IOException

import kotlinx.android.synthetic.main.activity_oppo_call.*

class OppoCallActivity : AppCompatActivity(), View.OnClickListener,
    Chronometer.OnChronometerTickListener {
    // Ringtone player: it is set up and started in setCallData, and stopped by every button, by
    // back and by the ring timeout.
    lateinit var mp: MediaPlayer
    // Player for the answered call's recording, created in onCreate so that it exists even when no
    // audio path is set.
    lateinit var mpAudio: MediaPlayer
    // Becomes true when any call button is pressed, so the ring timeout's onFinish leaves the
    // screen open.
    var call_value: Boolean = false
    // Name of the SharedPreferences file that every pref_* setting here is read from.
    private val VERSION_NUMBER = "fake_data"
    lateinit var pref: SharedPreferences
    lateinit var v: Vibrator
    lateinit var chronometer: Chronometer
    lateinit var call_type: String
    lateinit var db: CallHistoryDBOpenHelper
    // The value "none" means no recording, so answering plays nothing; a scheduled call replaces
    // it with its stored audio path.
    var audioPath: String = "none"
    // Set true after mpAudio.release() so that a second stop or release on the freed player is
    // skipped; starting the audio resets it to false.
    var isReleased = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oppo_call)
        mpAudio = MediaPlayer()

        OnAttachWindow()
        db = CallHistoryDBOpenHelper(this)
        pref = this.getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        v = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Must come after pref and v are assigned, because setCallData reads both right away.
        setCallData()

        val animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce)
        val animBounceOther = AnimationUtils.loadAnimation(this, R.anim.bounce_other)
        fabAnswerCall.startAnimation(animBounce)
        fabDenyCall.startAnimation(animBounceOther)
        fabRemind.startAnimation(animBounceOther)
        fabAnswerCall.setOnClickListener(this)
        fabDenyCall.setOnClickListener(this)
        fabEndCall.setOnClickListener(this)

        // Check intent for extra
        call_type = intent.getStringExtra("fake_call")!!

        // Fake call is scheduled: load its details
        if (call_type == "scheduled") {
            // A scheduled intent must also carry "call_id"; the !! throws if it is missing.
            val call_id = intent.getStringExtra("call_id")!!
            val call = db.getScheduledCall(call_id)
            val phone = "Mobile " + call.number
            val name = call.name
            val image = call.image
            audioPath = call.audioPath
            tvContactName.setText(name)
            tvContactNumber.setText(phone)
            // "no_photo" is the stored marker for a call without a photo, in which case the image
            // view is removed from the layout.
            if (image != "no_photo") {
                setContactImage()
                Glide.with(this).load(Uri.parse(image)).thumbnail(0.5f).diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).into(imgContactImage)
            } else {
                imgContactImage.visibility = View.GONE
            }
        }
    }

    private fun setCallData() {
        mp = MediaPlayer()

        // SETTING VALUE FOR RINGTONE
        var defaultRingUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
        // An empty URI after the preference lookup means no ringtone, so the whole ring block is
        // skipped, along with its timeout. Only the vibration can then alert, and it runs until a
        // button or back is pressed.
        var call_ring_uri = ""
        if (defaultRingUri != null) {
            // Getting ringtone from preferences, defaulting to the system ringtone
            call_ring_uri = pref.getString("pref_call_ring_uri", defaultRingUri.toString())!!
        } else {
            // No system ringtone: default to empty
            call_ring_uri = pref.getString("pref_call_ring_uri", "")!!
        }
        if (call_ring_uri != "") {
            val call_ring_timeout = pref.getLong("pref_call_ring_time", 15000)
            val volume = pref.getInt("pref_ring_volume", 5)
            // RING VOLUME
            val logVolume = (Math.log((100 - volume).toDouble()) / Math.log(100.0)).toFloat()
            mp.setVolume(1 - logVolume, 1 - logVolume)
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // RING TONE URI
            val toneURI = Uri.parse(call_ring_uri)
            // A URI that RingtoneManager cannot resolve rings the bundled sound.
            if (RingtoneManager.getRingtone(this, toneURI) != null) {
                try {
                    mp.setDataSource(this, toneURI)
                } catch (e: IOException) {
                    // Handle default ringtone is set to "None" in Settings,
                    // RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
                    // returns not null value...
                    val uri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE
                                + "://" + packageName + "/" + R.raw.dollar
                    )
                    mp.setDataSource(this, uri)
                }
            } else {
                mp.setDataSource(this, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.dollar))
            }
            mp.setLooping(true)
            // CALL SOUND OPTION
            val call_option_sound = pref.getBoolean("pref_call_option_sound", true)
            if (!call_option_sound) {
                // With the sound option off, the player still prepares and loops silently, so the
                // timeout and the stop calls behave as usual.
                mp.setVolume(0.toFloat(), 0.toFloat())
            }
            mp.prepare()
            mp.start()
            // Count down timer to fake call
            object : CountDownTimer(
                call_ring_timeout,
                call_ring_timeout
            ) {

                override fun onTick(millisUntilFinished: Long) {
                }

                // Runs once after call_ring_timeout ms (15000 by default). It closes an unanswered
                // call and stops both the ring and the vibration.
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

        // VIBRATE SOUND
        val vibrate_sound = pref.getBoolean("pref_call_vibrate_sound", false)
        if (vibrate_sound) {
            // Alternating off/on durations in ms: 0 off, 100 on, 200 off, 300 on, 400 off. Repeat
            // index 0 loops the pattern until v.cancel().
            val pattern = longArrayOf(0, 100, 200, 300, 400)
            v.vibrate(pattern, 0)
        }
    }

    // Looks up the MediaStore DATA column for the URI and returns the first row's value, or null
    // when the query returns no cursor.
    private fun getPath(uri: Uri): Any? {
        val projection = arrayOf(MediaStore.Audio.Media.DATA)
        val cursor = this.contentResolver.query(uri, projection, null, null, null) ?: return null
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        cursor.moveToFirst()
        val s = cursor.getString(column_index)
        cursor.close()
        return s
    }

    // These flags let the screen turn on, show above the lock screen and stay lit while the call
    // screen is open.
    fun OnAttachWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Left-aligns the name, number and "incoming" labels when a photo is shown, with a start
    // margin of 16 px on the name only.
    private fun setContactImage() {
        imgContactImage.visibility = View.VISIBLE
        var params = tvContactName.layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = 0.0f
        params.marginStart = 16
        tvContactName.layoutParams = params
        params = tvContactNumber.layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = 0.0f
        tvContactNumber.layoutParams = params
        params = incoming_call.layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = 0.0f
        incoming_call.layoutParams = params
        // chronometerDuration gets the same LayoutParams object as incoming_call, so both views
        // share one instance.
        chronometerDuration.layoutParams = params
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabDenyCall -> {
                call_value = true
                mp.stop()
                if (v.hasVibrator()) {
                    v.cancel()
                }
                finish()
            }

            R.id.fabAnswerCall -> {
                // Set before anything else, so that a ring timeout firing later does not close the
                // answered call.
                call_value = true
                mp.stop()
                if (v.hasVibrator()) {
                    v.cancel()
                }
                if (audioPath != "none") {
                    // Audio that cannot be opened leaves the call silent, with only the timer.
                    try {
                        mpAudio.setDataSource(this, Uri.parse(audioPath))
                        mpAudio.setVolume(0.1f, 0.1f)
                        mpAudio.prepare()
                        mpAudio.start()
                        isReleased = false
                    } catch (e: IOException) {
                    }
                }
                incoming_call.visibility = View.GONE
                ltCallIncomingButtons.visibility = View.GONE
                // Switches from the ringing buttons to the in-call layout that holds fabEndCall.
                ltPhoneAnswering.visibility = View.VISIBLE
                chronometerDuration.visibility = View.VISIBLE
                // Chronometer Call duration
                chronometer = chronometerDuration
                // Counting starts from the moment of answering, so the shown time is the talk time
                // that onChronometerTick compares against.
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
                // The listener is attached only on answer, so the talk-time limit applies only to
                // answered calls.
                chronometer.onChronometerTickListener = this
            }

            R.id.fabEndCall -> {
                call_value = true
                mp.stop()
                // mpAudio is stopped and released only while it is still playing. If it has
                // finished or never started, it is left unreleased and isReleased stays as it was.
                if (!isReleased) {
                    if (mpAudio.isPlaying) {
                        mpAudio.stop()
                        mpAudio.release()
                        isReleased = true
                    }
                }
                finish()
            }

            else -> {
            }
        }
    }

    // The Chronometer's text is compared as an "MM:SS" string on each tick, and the screen closes
    // on the exact match.
    override fun onChronometerTick(chronometer: Chronometer) {
        val call_duration = pref.getInt("pref_call_talk_time", 180)
        // The default of 180 s gives 3 minutes, compared as "03:00"; 150 s gives "02:30".
        if (call_duration >= 60) {
            val call_time_minutes = call_duration / 60
            val timeForCallMinutes = String.format("%02d:%02d", call_time_minutes, call_duration % 60)
            if (chronometer.text.toString() == timeForCallMinutes) {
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
            // Talk times under a minute use a zero minute field, for example 45 s gives "00:45".
            val timeForCall = String.format("%02d:%02d", 0, call_duration)
            if (chronometer.text.toString() == timeForCall) {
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

    // Same cleanup as ending the call, plus cancelling vibration, since back can be pressed while
    // still ringing.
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

    // A scheduled call closes every activity in the task through finishAffinity(); any other call
    // type closes only this screen.
    fun finishA() {
        if (call_type == "scheduled") {
            finishAffinity()
        } else {
            finish()
        }
    }
}
