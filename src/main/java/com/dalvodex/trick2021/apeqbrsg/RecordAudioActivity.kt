/*
 * Records microphone audio into 3GP files under recordingsDir, lists those files in a RecyclerView
 * through RecordingsAdapter, and plays one back on request. The play_img button passes toggleState
 * to toggleRecording and then flips it. When a recording is stopped and an interstitial is loaded,
 * the ad is shown first, and its onAdClosed callback calls stopRecording and loads a new ad.
 * loadRecordings rebuilds audioItems and creates a new adapter. It runs from onCreate, from
 * onResume and after each stopRecording. recorder and mediaPlayer hold the native media objects,
 * and stopRecording, stopPlayback and onStop release them and set the fields back to null.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.dalvodex.trick2021.adapters.RecordingsAdapter
import com.dalvodex.trick2021.models.AudioItem
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.kyleduo.switchbutton.SwitchButton
import com.mikhaellopez.circularimageview.CircularImageView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class RecordAudioActivity : AppCompatActivity() {
    /**
     * Returns the field unchanged; it is null until onCreate creates the ad.
     */
    fun getInterstitialAd(): InterstitialAd? {
        return interstitialAd
    }

    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only from the first entry of the permission result.
     */
    private var permissionGranted: Boolean = false

    /**
     * Request code sent by loadRecordings and checked in onRequestPermissionsResult.
     */
    private val CALL_PERMISSION = 1123
    /**
     * true means the next click on play_img starts a recording. The click handler reads it before
     * flipping it, so the first click starts and the second stops.
     */
    var toggleState = true
    var secondaryState = true
    private var switchButton: SwitchButton? = null
    /**
     * Set by onBackPressed so that onAdClosed finishes the activity instead of stopping the
     * recording and reloading the ad.
     */
    private var backPressed: Boolean? = false
    /**
     * Same directory that createFolder("/RecordingsFakeCall") creates under the external storage
     * root.
     */
    private val recordingsDir: String =
        Environment.getExternalStorageDirectory().toString() + "/RecordingsFakeCall"

    /**
     * Non-null from startRecording until stopRecording or onStop clears it.
     */
    private var recorder: MediaRecorder? = null

    private var mediaPlayer: MediaPlayer? = null

    fun getSettings(): CallerPrefs? {
        return settings
    }

    private var settings: CallerPrefs? = null
    private var adapter: RecordingsAdapter? = null
    /**
     * Replaced with a new list on every loadRecordings call, and the new adapter is built on that
     * list.
     */
    private var audioItems: ArrayList<AudioItem>? = ArrayList()
    /**
     * null until the first scan of an existing folder. Each such scan then replaces it with a new
     * list before filling it.
     */
    private var recordingPaths: ArrayList<String>? = null
    private var recordingFiles: Array<File>? = null
    /**
     * First visible row, saved in onPause and scrolled back to in onResume. It starts at 0.
     */
    private var lastScrollPosition: Int = 0

    /**
     * The banner is hidden right after the request starts. RecordAdLoadListener makes it visible
     * only if an ad arrives.
     */
    private fun setupAdView() {
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())
        adView.visibility = View.GONE
        adView.setAdListener(RecordAdLoadListener(adView))
    }

    /**
     * Plays the file at path and keeps the player in mediaPlayer so that stopPlayback and onStop
     * can release it. If prepare throws, the unstarted player is still stored.
     */
    private fun playRecording(path: String) {
        // A new player is made on every call. The completion listener below ends playback through
        // stopPlayback, the same path a manual stop takes.
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
            player.prepare()
            player.setOnCompletionListener(
                MediaPlayer.OnCompletionListener { mediaPlayer: MediaPlayer? ->
                    stopPlayback()
                })
            player.start()
        } catch (e: IOException) {
            Log.e("Loagasd", "prepare() failed")
        }
        this.mediaPlayer = player
    }

    /**
     * Output name has the form Recording-yyyy-MM-dd-HH-mm-ss.3gp inside recordingsDir.
     */
    private fun startRecording() {
        // The timestamp only goes down to the second, so two recordings started in the same second
        // get the same file path.
        val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val fileName =
            "Recording-${format.format(Date())}"

        val output: File =
            File("$recordingsDir/${fileName}.3gp")

        // Audio source, output format, output file and encoder are set in the order MediaRecorder
        // requires, before prepare.
        recorder = MediaRecorder()
        recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder?.setOutputFile(output.absolutePath)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        // If prepare or start throws, the recorder stays assigned, and stopRecording or onStop
        // later clears it.
        try {
            recorder?.prepare()
            recorder?.start()
        } catch (e: Exception) {
            Log.e("Logadfdsa", "prepare() failed")
            e.stackTrace
        }
    }

    private fun stopPlayback() {
        // Puts the adapter's current toggle view back to the idle icon before the player is
        // released.
        adapter?.getToggleView()?.setImageDrawable(resources.getDrawable(R.drawable.media2_widget_icon_margin))

        adapter?.notifyDataSetChanged()
        // Setting the field to null lets later calls, such as onDestroy after onStop, find nothing
        // left to release.
        mediaPlayer?.release()
        this.mediaPlayer =
            null
    }

    private fun stopRecording() {
        try {

            // stop() finishes writing the file. If it throws, release is skipped, and finally
            // still clears the field.
            recorder?.apply {
                stop()
                release()
            }

            recorder = null
        } catch (e: Exception) {

        } finally {
            recorder = null
        }



        // Scans the folder again so the file just finished shows up in the list.
        try {
            loadRecordings()



            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true when the folder already exists or mkdirs creates it, and false only when both
     * fail.
     */
    fun createFolder(folderName: String): Boolean {
        val file = File(Environment.getExternalStorageDirectory(), folderName)
        if (file.exists() || file.mkdirs()) {
            return true
        }
        Log.e("TravellerLog :: ", "Problem creating Image folder")
        return false
    }

    /**
     * true plays path; false stops whatever is playing and ignores path.
     */
    fun togglePlayback(
        play: Boolean,
        path: String
    ) {
        if (play) {
            playRecording(path)
        } else {
            stopPlayback()
        }
    }

    /**
     * When stopping and interstitialAd.isLoaded is true, interstitialAd.show() is called. stopRecording is
     * then left to the listener set in onCreate.
     */
    fun toggleRecording(start: Boolean) {
        if (start) {
            startRecording()
        } else {
            // interstitialAd is created in onCreate, so this needs onCreate to have run first.
            if (interstitialAd!!.isLoaded) {
                interstitialAd!!.show()
            } else {
                stopRecording()

            }
        }
    }

    /**
     * If any of the three permissions is missing, asks for them with CALL_PERMISSION and skips the
     * scan. Either way audioItems and a new adapter are rebuilt. If recordingPaths is still null,
     * the size check throws inside the try and the list stays empty.
     */
    fun loadRecordings() {
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.READ_EXTERNAL_STORAGE"
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
        ) {
            // The request runs asynchronously and this call does not scan.
            // onRequestPermissionsResult closes the activity on denial, and after a grant,
            // onResume runs loadRecordings again.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO"
                ), CALL_PERMISSION
            )
        } else {
            try {

                createFolder("/RecordingsFakeCall")
                val folder = File(recordingsDir)
                if (folder.isDirectory) {
                    // listFiles returns null on an I/O error, and the null branch below then shows
                    // the empty state.
                    recordingFiles = folder.listFiles()
                    if (recordingFiles != null && recordingFiles!!.size > 1) {
                        recordingFiles!!.sortWith(FileModifiedComparator())
                    }
                    if (recordingFiles != null) {
                        // This second sort uses File's path order and decides the final order.
                        // Because names are zero-padded and start with the year, path order
                        // matches creation order; for example, ...-09-59-59.3gp comes before
                        // ...-10-00-00.3gp.
                        recordingFiles!!.sort()
                    }
                    recordingPaths = ArrayList()
                    // With no files, the no-files text is shown and the list is hidden.
                    if (recordingFiles == null || recordingFiles!!.size <= 0) {
                        val textView: TextView? =
                            findViewCached(ViewIds.tvNofiles) as TextView?
                        textView?.visibility = View.VISIBLE

                        (findViewCached(ViewIds.recycler_view_audio) as RecyclerView?)?.visibility =
                            View.GONE
                    } else {
                        val tv_noFiles: TextView? =
                            findViewCached(ViewIds.tvNofiles) as TextView
                        // The list is shown again only when the empty state was showing.
                        if (tv_noFiles?.visibility == View.VISIBLE) {
                            val tv_noFiles: TextView? =
                                findViewCached(ViewIds.tvNofiles) as TextView
                            tv_noFiles?.visibility = View.GONE

                            val rv_audio_recordings: RecyclerView? =
                                findViewCached(ViewIds.recycler_view_audio) as RecyclerView?
                            rv_audio_recordings?.visibility = View.VISIBLE
                        }
                        for (file in recordingFiles!!) {
                            recordingPaths?.add(file.absolutePath)
                        }
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }

        // audioItems always starts empty here, so items from an earlier scan never carry over.
        val linearLayoutManager = LinearLayoutManager(this)
        if (audioItems != null) {
            audioItems = null

        }
        audioItems = ArrayList()

        try {
            if (recordingPaths?.size!! > 0) {
                for (str in recordingPaths!!) {

                    // Flag 1 marks a path found inside settings.recordingName, and flag 0 marks
                    // every other path.
                    if (settings?.recordingName!!.contains(str)) {
                        audioItems?.add(AudioItem(str, 1))


                    } else {
                        audioItems?.add(AudioItem(str, 0))
                    }

                }
            }
        } catch (e5: Exception) {
            e5.printStackTrace()
        }


        // A new adapter is created on every call, so notifyDataSetChanged calls made after this
        // point reach the new adapter.
        adapter = RecordingsAdapter(this, audioItems!!)
        (findViewCached(ViewIds.recycler_view_audio) as RecyclerView?)?.layoutManager =
            linearLayoutManager
        (findViewCached(ViewIds.recycler_view_audio) as RecyclerView?)?.adapter =
            adapter
    }


    /**
     * Shows settings.isRecording on the switch without animation, then keeps the setting and the
     * colours in step with later toggles. The thumb colour is set only for the on state.
     */
    fun setupSwitch(switchButton: SwitchButton) {
        // Needs settings to be set; onCreate assigns it before calling this.
        if (settings?.isRecording!!) {
            switchButton.setCheckedImmediately(true)
            switchButton.backColor =
                ColorStateList.valueOf(resources.getColor(R.color.danger_block_bg_green))
            switchButton.thumbColor =
                ColorStateList.valueOf(resources.getColor(R.color.light_green))
        } else {
            switchButton.setCheckedImmediately(false)
            switchButton.backColor =
                ColorStateList.valueOf(resources.getColor(R.color.danger_block_red))
        }

        // The listener only updates settings.isRecording and the colours; it neither starts nor
        // stops a recording.
        switchButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    getSettings()?.isRecording = true
                    switchButton.backColor =
                        ColorStateList.valueOf(resources.getColor(R.color.danger_block_bg_green))
                    switchButton.thumbColor =
                        ColorStateList.valueOf(resources.getColor(R.color.light_green))
                } else {
                    getSettings()?.isRecording = false
                    switchButton.backColor =
                        ColorStateList.valueOf(resources.getColor(R.color.danger_block_red))
                }
            }
        })
    }

    /**
     * Setting the flag before show() lets onAdClosed tell a back press apart from a stopped
     * recording.
     */
    override fun onBackPressed() {
        backPressed = true
        if (interstitialAd!!.isLoaded) {
            interstitialAd!!.show()
        } else {
            finish()

        }
        super.onBackPressed()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_audiorecorder)

        // The interstitial must exist before anything can click play_img or press back, because
        // those paths use it with !!.
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(this.resources.getString(R.string.ad_mob_interstitial_id))
        //To Load Interstitial Ad
        interstitialAd!!.loadAd(AdRequest.Builder().build())
        setupAdView()
        loadRecordings()
        val audio_item_btn: CircularImageView? =
            findViewCached(ViewIds.play_img) as CircularImageView
        audio_item_btn?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {

                toggleRecording(toggleState)

                val btn = findViewById<CircularImageView>(R.id.play_img)
                if (toggleState) {
                    btn.setImageResource(R.drawable.media2_widget_full_icon_padding)
                    toggleState = false
                } else {
                    btn.setImageResource(R.drawable.media2_widget_title_bar_height)
                    toggleState = true
                }
            }


        })
        // settings is assigned before setupSwitch, which reads it with !!.
        settings = CallerPrefs(this)
        switchButton = findViewById<SwitchButton>(R.id.switch_button)
        setupSwitch(switchButton!!)

        // When no back press is pending, the ad was shown by toggleRecording, so the recording is
        // stopped here. A new ad is then loaded, since a loaded interstitial is shown only once.
        interstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                if (backPressed == true) {
                    finish()
                } else {
                    stopRecording()
                    getInterstitialAd()?.loadAd(AdRequest.Builder().build())

                }
            }
        })
    }

    /**
     * stopPlayback accepts a null mediaPlayer. The ad listener is removed so that a later ad close
     * does not act on this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPlayback()
        if (interstitialAd != null) {
            if (interstitialAd != null) {
                interstitialAd?.setAdListener(null)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Throws when the recycler view or its layout manager is missing, and the exception is
        // only printed.
        try {
            val firstVisibleItemPosition =
                ((findViewCached(ViewIds.recycler_view_audio) as RecyclerView).layoutManager as LinearLayoutManager)
                    .findFirstVisibleItemPosition()
            lastScrollPosition = firstVisibleItemPosition
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result decides, which is READ_EXTERNAL_STORAGE in the array
        // loadRecordings requests. A denial closes the activity.
        val granted = requestCode == CALL_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED
        permissionGranted = granted
        if (!granted) {
            finish()
        }
    }

    /**
     * Detaches the adapter and rebuilds the list on every resume, then restores
     * lastScrollPosition. If scrollToPosition throws, scrollToPositionWithOffset is tried with
     * offset 0.
     */
    override fun onResume() {
        try {
            (findViewCached(ViewIds.recycler_view_audio) as RecyclerView?)?.adapter =
                null
            audioItems?.clear()
            loadRecordings()
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            ((findViewCached(ViewIds.recycler_view_audio) as RecyclerView?)?.layoutManager as LinearLayoutManager).scrollToPosition(
                lastScrollPosition
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ((findViewCached(ViewIds.recycler_view_audio) as RecyclerView?)?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                lastScrollPosition,
                0
            )
        }
        super.onResume()
    }

    /**
     * Both objects are released without calling stop() on the recorder. Setting the fields to null
     * makes later stopRecording and stopPlayback calls skip them.
     */
    override fun onStop() {
        super.onStop()
        recorder?.release()

        recorder = null
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Created on the first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stores what findViewById returns, but a stored null still fails the null check, so a missing
     * id is looked up again on every call.
     */
    fun findViewCached(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!![i]
        if (v == null) {
            v = findViewById(i)
            viewCache!![i] = v
        }
        return v
    }

}
