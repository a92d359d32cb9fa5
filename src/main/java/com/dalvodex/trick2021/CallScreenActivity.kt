/*
 * Shows a full-screen simulated incoming call built from values stored in CallerPrefs. onCreate
 * reads the caller's name, number, image, tune, recording name and screen number, then starts the
 * ringtone and logs a CallRecord with the current time. It then inflates one of seven layouts
 * chosen by the screen number. Each layout wires its controls to answerCall and endCall, which
 * both stop the one Ringtone created in onCreate. answerCall overlays CallScreenFragment and may
 * play the recording through the shared mediaPlayer field; stopPlaying and onDestroy release that
 * player, restore the audio mode and signal MyService.
 */
package com.dalvodex.trick2021

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.dalvodex.trick2021.mjvjctuniywivsc.HoistoryMainDb
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.dalvodex.trick2021.tatnfmut.MyService
import com.dalvodex.trick2021.tatnfmut.SwipeTouchListener
import com.dalvodex.trick2021.models.CallRecord
import com.skyfishjy.library.RippleBackground
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.screen_1.*
import kotlinx.android.synthetic.main.screen_2.*
import kotlinx.android.synthetic.main.screen_3.*
import kotlinx.android.synthetic.main.screen_4.*
import kotlinx.android.synthetic.main.screen_5.*
import kotlinx.android.synthetic.main.screen_6.*
import kotlinx.android.synthetic.main.screen_7.*

class CallScreenActivity : AppCompatActivity() {

    // Source of every caller setting; it is created at the start of onCreate, and answerCall
    // dereferences it with !!, so it must be set before any handler runs.
    private var callerInfo: CallerPrefs? = null
    // Filled in onCreate from a nullable result with toString, so a missing stored value shows as
    // the text "null" rather than as an empty string.
    private var callerName = ""
    private var callerNumber = ""

    // Set only by startPlaying and cleared by stopPlaying, so the safe calls in stopPlaying do
    // nothing when no recording was started.
    private var mediaPlayer: MediaPlayer? = null
    // Loaded in onCreate and started on the up arrow of screen 0 and on the answer control of
    // screens 2 and 3.
    private var bounceAnimation: Animation? = null
    private var arrowUpView: ImageView? = null
    private var arrowDownView: ImageView? = null
    // Holds the value of getRecordingName, not the tune; answerCall passes it to startPlaying, and
    // getRingtonePath returns it.
    private var ringtonePath: String? = null
    private var database: HoistoryMainDb? = null
    // The same Ringtone object that onCreate passes to the answer and decline handlers, kept here
    // so onDestroy can stop it too.
    private var callRingtone: Ringtone? = null


    override fun onDestroy() {
        // Playback is released before the service is signalled, so the MediaPlayer is freed even
        // if stopMyService fails. A call left unanswered, e.g. with back, stops ringing here, and
        // the device audio mode goes back to normal.
        stopPlaying()
        callRingtone?.stop()
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_NORMAL
        stopMyService()
        super.onDestroy()
    }

    // Lays the content out behind the bars and hides both the status and navigation bars; with
    // IMMERSIVE, a swipe from the edge brings the bars back. It runs after setupStatusBar in
    // onCreate, so it overwrites the visibility flags that were set there.
    private fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    // Lets the call screen appear over the lock screen, dismiss the keyguard, wake the display and
    // keep it on while this window is shown.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.addFlags(
            WindowManager
                .LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }


    // Compares the class name of each running service with MyService. Any exception is printed and
    // reported as not running, so the caller then skips signalling the service.
    private fun isMyServiceRunning(): Boolean {
        try {
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (MyService::class.java.name == service.service.className) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    // Reads the window attributes, then sets or clears the given bits and writes the attributes
    // back, which applies the change. For example, with flags 0b0110 and bits 0b0100, on leaves
    // 0b0110 and off gives 0b0010.
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val winParams = window.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        window.attributes = winParams
    }

    // On API 19 and 20 both bars become translucent, and from 19 on the layout extends under the
    // status bar. From Lollipop on, translucent status is cleared again and both bars are given a
    // transparent colour instead, because a bar colour only shows when translucent status is off.
    private fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                true
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce)
        val animation2 = AnimationUtils.loadAnimation(this, R.anim.bounce_other)


        // Both objects must exist before the caller values are read and before the call record is
        // inserted.
        callerInfo = CallerPrefs(this)
        database = HoistoryMainDb.getInstance(this)


        callerName = callerInfo?.getCallerName().toString()
        callerNumber = callerInfo?.getCallerNumber().toString()
        Log.d("SDASD2onCreate22", "onCreate:        " + callerInfo?.getCallerImage())


        setupStatusBar()
        hideSystemUi()

        // The tune is read as a URI string from the prefs. Any exception thrown while starting
        // playback is swallowed, so the screen still opens.
        val ringtone = RingtoneManager.getRingtone(
            applicationContext,
            Uri.parse(callerInfo?.getCallTune())
        )
        callRingtone = ringtone
        try {
            ringtone.play()
        } catch (e: Exception) {
        }
        // Gives the day, the full English month name, a four-digit year, four spaces, and then the
        // 12-hour time without an AM/PM marker.
        val sdf = SimpleDateFormat("dd MMMM yyyy    hh:mm:ss", Locale.US)
        val currentDate = sdf.format(Date())

        val callRecord = CallRecord()
        callRecord.name = callerName
        callRecord.number = callerNumber
        callRecord.date = currentDate

        // Every run of onCreate, including one after a configuration change, inserts another
        // record.
        database?.getCallDao()?.insert(callRecord)


        ringtonePath = callerInfo?.getRecordingName()

        // With no else branch, a null screen number or a value outside 0 to 6 sets no layout at
        // all. Values 2 and 3 open screen_5 and screen_3 respectively.
        when (callerInfo?.getScreenNumber()) {
            0 -> {
                setContentView(R.layout.screen_1)

                arrowDownView = findViewById(R.id.img_arrow_down)
                arrowUpView = findViewById(R.id.img_arrow_up)

                img_arrow_up.startAnimation(bounceAnimation)
                // Answer and decline receive the local ringtone, so the ringing stops in both
                // paths.
                attend.setOnClickListener { answerCall(ringtone) }

                caller_name.text = callerName
                caller_number.text = callerNumber

                // The second load runs only when the stored image string differs from the resource
                // URI built for R.drawable.gnt_ad_indicator_width.
                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {

                    img_caller.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller)
                }


                endCall.setOnClickListener { endCall(ringtone) }
            }
            1 -> {

                setContentView(R.layout.screen_2)
                // The caller image is also drawn as a background blurred with radius 22, behind
                // the sharp copy that is loaded below.
                Glide.with(this)
                    .load(callerInfo?.getCallerImage())
                    .apply(bitmapTransform(BlurTransformation(22)))
                    .into(img_bg_caller)

                val waveOne= findViewById<RippleBackground>(R.id.first_wave)
                    val waveTwo= findViewById<RippleBackground>(R.id.second_wave)
                // Both ripple views must exist in screen_2, or findViewById returns null and this
                // call fails.
                waveOne.startRippleAnimation()
                waveTwo.startRippleAnimation()

                attend_2.setOnClickListener { answerCall(ringtone) }
                caller_name_2.text = callerName
                caller_number_2.text = callerNumber
                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {


                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller_2)
                }

                endCall_2.setOnClickListener { endCall(ringtone) }
            }
            2 -> {

                // This layout has no decline button: ending the call is done only by swiping down
                // on attend_5.
                setContentView(R.layout.screen_5)

                Glide.with(this)
                    .load(callerInfo?.getCallerImage())
                    .into(img_caller_5)

                attend_5.startAnimation(bounceAnimation)
                try {

                    // A swipe up on the answer control answers and a swipe down ends the call;
                    // each override runs its action before calling the base handler.
                    attend_5.setOnTouchListener(object : SwipeTouchListener(this@CallScreenActivity) {
                        override fun onSwipeUp() {
                            answerCall(ringtone)
                            super.onSwipeUp()
                        }

                        override fun onSwipeDown() {
                            endCall(ringtone)
                            super.onSwipeDown()
                        }

                    })
                } catch (e: Exception) {

                }

                // A plain tap on the same control also answers.
                attend_5.setOnClickListener { answerCall(ringtone) }
                caller_name_5.text = callerName
                caller_number_5.text = callerNumber

                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {

                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller_5)
                }


            }
            3 -> {

                // Works like screen_5, with the bounce animation, the swipe handling and the tap
                // to answer on attend_3.
                setContentView(R.layout.screen_3)


                Glide.with(this)
                    .load(callerInfo?.getCallerImage())
                    .into(img_caller_3)


                attend_3.startAnimation(bounceAnimation)
                try {

                    attend_3.setOnTouchListener(object : SwipeTouchListener(this@CallScreenActivity) {
                        override fun onSwipeUp() {
                            answerCall(ringtone)
                            super.onSwipeUp()
                        }

                        override fun onSwipeDown() {
                            endCall(ringtone)
                            super.onSwipeDown()
                        }

                    })
                } catch (e: Exception) {

                }

                attend_3.setOnClickListener { answerCall(ringtone) }


                caller_name_3.text = callerName
                caller_number_3.text = callerNumber

                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {

                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller_3)
                }


            }
            4 -> {
                // Works like screen 0, with separate answer and decline buttons, but without
                // animation.
                setContentView(R.layout.screen_4)
                Glide.with(this)
                    .load(callerInfo?.getCallerImage())
                    .into(img_caller_4)

                attend4.setOnClickListener { answerCall(ringtone) }
                caller_name_4.text = callerName
                caller_number_4.text = callerNumber
                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {


                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller_4)
                }

                endCall4.setOnClickListener { endCall(ringtone) }
            }
            5 -> {

                // Works like screen_2, with two ripple views, but without the blurred background.
                setContentView(R.layout.screen_6)
                Glide.with(this)
                    .load(callerInfo?.getCallerImage())
                    .into(img_caller_6)

                val waveOne= findViewById<RippleBackground>(R.id.first_wave_6)
                val waveTwo= findViewById<RippleBackground>(R.id.second_wave_6)
                waveOne.startRippleAnimation()
                waveTwo.startRippleAnimation()
                attend6.setOnClickListener { answerCall(ringtone) }
                caller_name_6.text = callerName
                caller_number_6.text = callerNumber
                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {

                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller_6)
                }

                endCall6.setOnClickListener { endCall(ringtone) }
            }
            6 -> {

                // Same structure as screen_6, using the views with the suffix 72 and the ripple
                // ids ending in 7.
                setContentView(R.layout.screen_7)

                Glide.with(this)
                    .load(callerInfo?.getCallerImage())
                    .into(img_caller_72)

                val waveOne= findViewById<RippleBackground>(R.id.first_wave_7)
                val waveTwo= findViewById<RippleBackground>(R.id.second_wave_7)
                waveOne.startRippleAnimation()
                waveTwo.startRippleAnimation()
                attend7.setOnClickListener { answerCall(ringtone) }
                caller_name_72.text = callerName
                caller_number_72.text = callerNumber
                if (callerInfo?.getCallerImage() != resourceToUri(this, R.drawable.gnt_ad_indicator_width)) {

                    Glide.with(this)
                        .load(callerInfo?.getCallerImage())
                        .into(img_caller_72)
                }

                endCall7.setOnClickListener { endCall(ringtone) }


            }

        }
    }

    // Stops the ringing, makes relFrag visible and replaces the content with CallScreenFragment
    // for the stored screen number. If recording is enabled, it plays ringtonePath on the
    // voice-call stream. The !! calls throw if callerInfo or either stored value is null.
    fun answerCall(ringtone: Ringtone) {
        ringtone.stop()
        relFrag.visibility = View.VISIBLE
        showFragment(
            CallScreenFragment.newInstance(
                callerInfo?.getScreenNumber()!!
            )
        )

        if (callerInfo?.isRecording()!!) {
            startPlaying(ringtonePath, false)
        }

    }

    // Returns the recording name read in onCreate; it is null before onCreate has run.
    fun getRingtonePath(): String? = ringtonePath

    // finish leads to onDestroy, which calls stopPlaying and stops the ringtone again. The second
    // stopPlaying does nothing because mediaPlayer is already null.
    fun endCall(ringtone: Ringtone) {
        stopPlaying()
        ringtone.stop()
        finish()
    }

    fun resourceToUri(context: Context, resID: Int): String {
        return Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.resources.getResourcePackageName(resID) + '/' +
                    context.resources.getResourceTypeName(resID) + '/' +
                    context.resources.getResourceEntryName(resID)
        ).toString()
    }

    // Replaces whatever occupies the root content container, and it is not added to the back
    // stack, so back closes the activity. commit schedules the change rather than running it at
    // once.
    protected fun showFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(0, 0)
        ft.replace(android.R.id.content, fragment)
        ft.commit()
    }

    // It switches the audio mode before playback, and onDestroy restores MODE_NORMAL. With ringing
    // true, the clip uses music attributes; otherwise it uses the voice-call stream, which is the
    // only mode answerCall uses.
    fun startPlaying(path: String?, ringing: Boolean) {
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // This switches the device audio mode to communication. onDestroy sets it back.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)

        val player = MediaPlayer()

        try {

                player.setDataSource(path)

            // With ringing set, the clip is prepared and started with music attributes. Otherwise
            // it plays on the voice-call stream.
            if (ringing) {
                Log.d("mAudioManagerasd", "startPlaying:         " + ringing)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    player.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                }



                if (player.isPlaying) {
                    player.stop()
                    player.reset()
                    player.prepare()
                    player.start()
                } else {
                    player.prepare()
                    player.start()
                }
            } else {
                Log.d("mAudioManagerasd", "startPlaying222222:         " + ringing)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    player.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                            .build()
                    )
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                }
                player.prepare()
                player.start()
            }
        } catch (e: IOException) {
            Log.e("Loagasd", "prepare() failed")
        }

        mediaPlayer = player
    }

    // Runs stop, reset and release in that order, then drops the reference so that later calls and
    // onDestroy do nothing.
    fun stopPlaying() {
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    // Runs only when isMyServiceRunning finds the service. On Android O and later it sends the
    // "Turn Off" action through startService and leaves MyService to stop itself; on earlier
    // versions it calls stopService directly. Exceptions are printed, not thrown.
    fun stopMyService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isMyServiceRunning()) {
                    startService(
                        Intent(this, MyService::class.java)
                            .setAction("Turn Off")
                    )
                }
            } else {
                if (isMyServiceRunning()) {
                    stopService(Intent(this, MyService::class.java))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
