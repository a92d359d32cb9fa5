/*
 * Simulates an incoming phone call: the screen rings with a chosen or default ringtone, can
 * vibrate, and closes by itself if nobody answers in time. Dragging the answer button far enough
 * stops the ring, can play a stored audio clip, and starts a talk timer. The call ends when the
 * timer reaches the talk-time setting, or when a deny/end button or Back is pressed. The
 * call_value flag marks the call as answered or ended, so the ring timeout leaves the screen alone
 * once it is set. The isReleased flag ensures mpAudio is stopped and released at most once per
 * start.
 */
package com.dalvodex.trick2021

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
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.TranslateAnimation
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

class IosCallSlideActivity : AppCompatActivity(), View.OnClickListener,
    Chronometer.OnChronometerTickListener, View.OnTouchListener {
    lateinit var db: CallHistoryDBOpenHelper
    lateinit var mp: MediaPlayer
    lateinit var mpAudio: MediaPlayer
    lateinit var v: Vibrator
    lateinit var pref: SharedPreferences
    private val VERSION_NUMBER = "fake_data"
    lateinit var chronometer: Chronometer
    lateinit var call_type: String
    /**
     * Set to true once the call is answered or declined. The ring timeout only closes the screen
     * while it is false, and onTouch answers only once.
     */
    var call_value: Boolean = false
    /**
     * True after mpAudio has been stopped and released. It goes back to false each time new audio
     * starts.
     */
    var isReleased = false
    /**
     * "none" means there is nothing to play after answering. Scheduled calls replace it with their
     * stored path.
     */
    var audioPath: String = "none"

    var screenWidth: Int = 0
    var screenHeight: Int = 0
    /**
     * The touch x, in pixels within the answer button, that counts as answering. onCreate lowers
     * it to 400 on narrow screens.
     */
    var slideWidth: Int = 600


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ios_call_slide)
        // The window flags are applied right after the content view is set, so the call shows over
        // the lock screen.
        OnAttachedWindow()


        mpAudio = MediaPlayer()
        db = CallHistoryDBOpenHelper(this)
        // This preferences file holds the ring, vibrate and talk-time settings that setCallData
        // and onChronometerTick read.
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        // The vibrator must be assigned before setCallData, because setCallData may start
        // vibrating.
        v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Ringing starts before the call type is read, so every call type rings.
        setCallData()
        findViewById<ImageButton>(R.id.fabDenyCall).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabEndCall).setOnClickListener(this)
        // The fake_call extra is required, and the !! throws if it is missing. Only "scheduled"
        // loads details from the database; any other type leaves the views as the layout sets
        // them.
        call_type = intent.getStringExtra("fake_call")!!
        if (call_type.equals("scheduled")) {
            val call_id: String = intent.getStringExtra("call_id")!!
            val callDetails: CallDetails = db.getScheduledCall(call_id)
            findViewById<TextView>(R.id.tvContactNumber).text = callDetails.number
            val name: String = callDetails.name
            val image: String = callDetails.image


            findViewById<TextView>(R.id.tvContactName).text = name
            audioPath = callDetails.audioPath


            // "no_photo" marks a call without an image. Otherwise the text is shifted left first,
            // and then Glide loads the image into the round view.
            if (!image.equals("no_photo")) {
                setContactImage()
                val imgUri = Uri.parse(image)
                Glide.with(this).load(imgUri).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircleImageView>(R.id.imgContactImage))
            }


        }
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels

        // For example, a width of 720 gives slideWidth 400, while 1080 keeps 600.
        if (screenWidth <= 800) {
            slideWidth = 400//for low size screen
        }

        findViewById<ImageButton>(R.id.btnSlideToAnswer).setOnTouchListener(this)
    }

    /**
     * On every move, a zero-duration TranslateAnimation between the touch x and the slide
     * background's x is started on the button. The method returns true so that the button consumes
     * every touch event.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view != null) {
            if (event != null && event.action == MotionEvent.ACTION_MOVE) {
                val touchX = event.getX()
                val bg = findViewById<ImageView>(R.id.bg_slide_to_answer)
                val slideBgX = bg.getX()
                val anim = TranslateAnimation(touchX, slideBgX, 0f, 0f)
                anim.duration = 0
                view.startAnimation(anim)

                Log.d("ACTION_MOVE", " " + event.getX())
                // The x is relative to the button, so the finger must travel slideWidth pixels
                // inside it. Setting call_value here keeps later move events from answering again.
                if (event.getX() >= slideWidth && !call_value) {
                    view.clearAnimation()

                    call_value = true
                    mp.stop()
                    if (v.hasVibrator()) {
                        v.cancel()
                    }
                    if (audioPath != "none") {
                        // A reset lets mpAudio accept a new data source.
                        mpAudio.reset()
                        // Audio that cannot be opened leaves the call silent, with only the timer.
                        try {
                            mpAudio.setDataSource(this, Uri.parse(audioPath))
                            val volume = 0.1f
                            mpAudio.setVolume(volume, volume)
                            mpAudio.prepare()
                            mpAudio.start()
                            isReleased = false
                        } catch (e: IOException) {

                        }


                    }

                    findViewById<ConstraintLayout>(R.id.rlCallIncomingButtons).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.ltPhoneAnswering).visibility = View.VISIBLE
                    val contactNumber = findViewById<TextView>(R.id.tvContactNumber)
                    contactNumber.visibility = View.INVISIBLE
                    findViewById<Chronometer>(R.id.chronometerDuration).visibility = View.VISIBLE
                    chronometer = findViewById(R.id.chronometerDuration)
                    // Using the current elapsed time as the base makes the display start at 00:00.
                    // The tick listener then checks the talk limit on every tick.
                    chronometer.base = SystemClock.elapsedRealtime()
                    chronometer.start()
                    chronometer.onChronometerTickListener = this


                }


            }
        }
        return true;
    }

    private fun setCallData() {
        //set call data
        mp = MediaPlayer()
        // Priority order: the saved preference, then the system default ringtone, then an empty
        // string. An empty string skips ringing and the timeout, but not the vibration.
        var strRingUri: String
        val uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
        if (uri != null) {
            strRingUri = pref.getString("pref_call_ring_uri", uri.toString())!!
        } else {
            strRingUri = pref.getString("pref_call_ring_uri", "")!!
        }
        if (strRingUri != "") {
            // The defaults are a 15000 ms ring and a volume of 5.
            val lRingTime = pref.getLong("pref_call_ring_time", 15000)
            val ringVolume = pref.getInt("pref_ring_volume", 5).toFloat()
            // This maps the 0–99 setting onto a logarithmic gain. A setting of 5 gives 1 -
            // ln(95)/ln(100) ≈ 0.011, 0 gives 0, and 99 gives 1.
            val logVolume = (1 - Math.log(100 - ringVolume.toDouble()) / Math.log(100.toDouble())).toFloat()
            mp.setVolume(logVolume, logVolume)
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            val parseUri = Uri.parse(strRingUri)
            // If no ringtone can be made from the URI, or setDataSource throws an IOException, the
            // bundled custom_mp3 raw resource plays instead.
            if (RingtoneManager.getRingtone(this, parseUri) != null) {
                try {
                    mp.setDataSource(this, parseUri)
                } catch (e: IOException) {
                    //custom sound file
                    val parseUriCustom =
                        Uri.parse("android.resource://" + this.packageName + "/" + R.raw.custom_mp3)
                    mp.setDataSource(this, parseUriCustom)
                }
            } else {
                mp.setDataSource(this, Uri.parse("android.resource://" + this.packageName + "/" + R.raw.custom_mp3))
            }
            // Looping keeps the ring going until the call is answered, declined or times out.
            mp.isLooping = true
            // With sound turned off, the player still runs, just muted.
            if (!pref.getBoolean("pref_call_option_sound", true)) {
                mp.setVolume(0f, 0f)
            }
            mp.prepare()
            mp.start()
            // The tick interval equals the duration, so onFinish fires once after lRingTime. It
            // closes the screen only if the call was not handled.
            object : CountDownTimer(lRingTime, lRingTime) {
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
        //Vibration call
        if (pref.getBoolean("pref_call_vibrate_sound", false)) {
            // The pattern is 0 ms wait, 100 ms on, 200 ms off, 300 ms on and 400 ms off. A repeat
            // index of 0 loops the whole pattern until cancel is called.
            val mVibratePattern = longArrayOf(0, 100, 200, 300, 400)
            v.vibrate(mVibratePattern, 0)
        }
    }

    /**
     * Returns the DATA column of the first row of the query, or null when the resolver returns no
     * cursor.
     */
    private fun getPath(uri: Uri): Any? {
        val projection = arrayOf(MediaStore.Video.Media.DATA)
        val cursor: Cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        cursor.moveToFirst()
        val s = cursor.getString(column_index)
        cursor.close()
        return s
    }

    /**
     * The screen is allowed to draw past its edges, shows above and dismisses the keyguard, turns
     * the screen on and keeps it on.
     */
    fun OnAttachedWindow() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun setContactImage() {
        // A bias of 0.1 moves the name, number and chronometer toward the left to make room for the
        // photo.
        findViewById<CircleImageView>(R.id.imgContactImage).visibility = View.VISIBLE
        var params: ConstraintLayout.LayoutParams =
            findViewById<TextView>(R.id.tvContactName).layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = 0.1f // left
        findViewById<TextView>(R.id.tvContactName).layoutParams = params
        params =
            findViewById<TextView>(R.id.tvContactNumber).layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = 0.1f // left
        findViewById<TextView>(R.id.tvContactNumber).layoutParams = params
        params =
            findViewById<Chronometer>(R.id.chronometerDuration).layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = 0.1f // left
        findViewById<Chronometer>(R.id.chronometerDuration).layoutParams = params
    }

    public override fun onClick(view: View) {
        when (view.id) {
            // Both buttons end the call the same way: they mark it handled, stop the vibration,
            // the audio and the ring, and then close.
            R.id.fabDenyCall, R.id.fabEndCall -> {
                call_value = true
                if (v.hasVibrator()) v.cancel()

                // The isPlaying check is made before stopping, so audio that has already finished
                // is not stopped or released here.
                if (!isReleased && mpAudio.isPlaying()) {
                    mpAudio.stop();
                    mpAudio.release();
                    isReleased = true;
                }

                mp.stop();
                finish();


            }
        }
    }


    /**
     * Back stops the ring, the audio and the vibration before the default handling closes the
     * screen.
     */
    override fun onBackPressed() {
        mp.stop();

        if (!isReleased && mpAudio.isPlaying()) {
            mpAudio.stop();
            mpAudio.release();
            isReleased = true;
        }

        if (v.hasVibrator()) {
            this.v.cancel();
        }

        super.onBackPressed()
    }

    override fun onChronometerTick(chronometer: Chronometer) {
        // The talk limit is given in seconds and defaults to 180.
        val mSeconds = pref.getInt("pref_call_talk_time", 180)
        // stop the voice once the configured talk time is reached

        if (mSeconds >= 60) {
            val min = mSeconds / 60;
            // The talk limit is compared against the chronometer text, so it must be built the
            // same way: 180 seconds gives min 3 and "03:00", 90 seconds "01:30".
            if (chronometer.text.toString() == String.format("%02d:%02d", min, mSeconds % 60)) {
                if (!isReleased && mpAudio.isPlaying()) {
                    mpAudio.stop();
                    mpAudio.release();
                    isReleased = true;
                }

                finish();
            };

        } else {
            // Limits under a minute compare against "00:ss"; for example, 45 seconds gives
            // "00:45".
            if (chronometer.text.toString() == String.format("%02d:%02d", 0, mSeconds)) {
                if (!isReleased && mpAudio.isPlaying()) {
                    mpAudio.stop();
                    mpAudio.release();
                    isReleased = true;
                }

                finish();
            };
        }
    }


    /**
     * A scheduled call closes every activity in the task's affinity, while any other type closes
     * only this screen.
     */
    fun finishA() {
        if (call_type.equals("scheduled")) {
            finishAffinity()
        } else {
            finish()
        }
    }
}
