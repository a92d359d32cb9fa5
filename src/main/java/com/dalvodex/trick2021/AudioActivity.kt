/*
 * Lets the user pick one audio clip from the device's MediaStore, preview it, or record a new clip
 * from the microphone, and then returns the chosen path and name as the activity result. It also
 * runs an ad waterfall: an adaptive AdMob banner first, then a MoPub banner as fallback, plus
 * AdMob and MoPub interstitials that may be shown before the activity closes. onCreate reads the
 * ad limits from SharedPreferences, loads audio rows into the companion-level audioList, builds
 * the list adapter, and wires the record button. The record button goes through a permission check
 * to recordAudio. That method uses a plain file on API 28 and lower, and a pending MediaStore row
 * written through a file descriptor on newer releases. Daily impression and click counters live in
 * the same preferences under day-of-year keys, so onCreate must assign pref before any ad or
 * counter helper runs.
 */
package com.dalvodex.trick2021

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvodex.trick2021.aamryqnr.Audio
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Serves as its own adapter item listener, player completion listener and view click listener, so
 * list taps, playback ends and the three tappable views all come back into this class.
 */
class AudioActivity : AppCompatActivity(), AudioAdapter.ItemClickLister, MediaPlayer.OnCompletionListener, View.OnClickListener {
    private var mInterstitialAd //Facebook Interstitial
            : com.facebook.ads.InterstitialAd? = null
    /**
     * Created and configured in initAdmobBanner; it is put into the LtAdd container only once an
     * ad has loaded.
     */
    lateinit var adMobBannerView: AdView
    /**
     * Replaced by a new view on every initMopubBannerAd call.
     */
    lateinit var moPubView: MoPubView
    /**
     * Write descriptor for the MediaStore row created by recordAudio on API 29 and above; closed
     * when recording is stopped or cancelled.
     */
    lateinit var file: ParcelFileDescriptor
/**
 * Only read in the shown code: a non-null value sends the confirm button through showAdDialog, and
 * the dialog's OK button shows it ahead of the MoPub one.
 */
var mAdmobInterstitial //Admob Interstitial
        : InterstitialAd? = null
    /**
     * Created by loadMopubInterstitial unless an interstitial was shown within inter_show_time; it
     * is only shown once isReady reports true.
     */
    var mInterstitial //Mopub Interstitial
            : MoPubInterstitial? = null
    private lateinit var adView: LinearLayout
    private lateinit var nativeBannerAd: NativeBannerAd
    private lateinit var nativeAdLayout: NativeAdLayout

    /**
     * Kept at class level, so these values are shared by every instance of the activity and
     * outlive a recreated activity; the list adapter and selection state are reachable from
     * outside through them.
     */
    companion object {
        /**
         * Filled by loadAudio only when the query returns at least one row; until then it is null
         * and initRecycleview attaches no adapter.
         */
        var audioList: ArrayList<Audio>? = null
        /**
         * Passed to setResult as the result code, not used as a request code.
         */
        private var REQUEST_AUDIO = 4
        /**
         * Request code for the record and storage permission request, matched in
         * onRequestPermissionsResult.
         */
        private var REQUEST = 12
        private var LOG_TAG = "AudioActivity"
        /**
         * A new recorder is built for each recording; the stop and cancel paths call stop then
         * reset on it.
         */
        private var mRecorder: MediaRecorder? = null
        /**
         * Re-bound to the timer inside each recording dialog that recordAudio shows.
         */
        var chronometer: Chronometer? = null
        var adapter: AudioAdapter? = null
        /**
         * Current selection: itemClicked sets both values and the confirm button returns them. On
         * API 28 and lower, recordAudio also overwrites fileName with the new recording's full
         * path.
         */
        var filePath = "none"
        var fileName = "None"
        /**
         * Assigned only on the API 28 and lower recording path.
         */
        lateinit var outFile: File
        /**
         * Single preview player shared by playback and recording; after stop and release it is
         * always replaced with a fresh MediaPlayer, because a released player cannot be reused.
         */
        lateinit var mp: MediaPlayer
        /**
         * Assigned first in onCreate; every counter and ad helper reads it, so none of them may
         * run before that.
         */
        lateinit var pref: SharedPreferences
        /**
         * Name of the preferences file that holds the ad limits, counters and saved selection.
         */
        private var VERSION_NUMBER = "fake_data"
        internal var hasPermission = false
    }


    /**
     * Content Uri of the pending row inserted by recordAudio on API 29 and above; being lateinit,
     * it throws if it is read before a recording has started.
     */
    lateinit var newAudioUri: Uri
    /**
     * Default limits, replaced in onCreate by stored values. Times are in milliseconds: 3600000 is
     * one hour, 18000000 five hours and 7200000 two hours.
     */
    var banner_day_limit = 8
    private var admob_click_day_limit = 2

    var inter_day_limit = 3
    var fb_banner_day_limit = 10
    private var banner_click_time = 3600000L
    private var inter_click_time = 18000000L
    private var inter_show_time = 3600000L
    var fb_banner_click_time = 7200000L

    /**
     * Display name of the latest MediaStore recording, used for its list entry in
     * stopRecordingNew.
     */
    var name = "audio"


    /**
     * Order matters here: pref before the limits and helpers, loadAudio before initRecycleview
     * because the adapter is built from audioList, and setInhouseBannerHeight before the banner so
     * the placeholder is sized first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        this.setSupportActionBar(findViewById(R.id.toolbar))
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        banner_day_limit = pref.getInt("banner_day_limit", 8)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)
        inter_day_limit = pref.getInt("inter_day_limit", 3)
        banner_click_time = pref.getLong("banner_click_time", 3600000L)
        inter_click_time = pref.getLong("inter_click_time", 18000000L)
        inter_show_time = pref.getLong("inter_show_time", 3600000L)

        fb_banner_day_limit = pref.getInt("fb_banner_day_limit", 10)
        fb_banner_click_time = pref.getLong("fb_banner_click_time", 7200000L)
        Log.d("admobADs","fb limit is "+fb_banner_day_limit+"inter_click_time is  "+inter_click_time+"fb click time is  "+fb_banner_click_time)

        // Must run before initRecycleview, which builds its adapter from the list filled here.
        loadAudio()


        // The toolbar set as action bar above makes supportActionBar non-null here; home presses
        // are handled in onOptionsItemSelected.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initRecycleview()


        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Records at once if both permissions are held; otherwise the permission prompt is
                // shown and recording continues in onRequestPermissionsResult.
                getPermissionToRecordAudio()
            }
        })

        // Uses the banner height stored by an earlier initAdmobBanner call; on a first launch
        // nothing is stored yet, so the 60 dp default applies.
        setInhouseBannerHeight()

        initAdmobBanner()

        // Both interstitials are requested; each returns early while a recorded interstitial show
        // time is still inside the inter_show_time window.
        loadMopubInterstitial()
        loadAdmobInterstitial()
       findViewById<ImageView>(R.id.ivCheck).setOnClickListener(this)
       findViewById<ImageView>(R.id.ivNoAudio).setOnClickListener(this)

        findViewById<View>(R.id.LtAdQuotes).setOnClickListener(this)

    }

    /**
     * A stored time of 0 means no show has been recorded, so loading goes ahead. Otherwise loading
     * is skipped until that time plus inter_show_time has passed: a show at time T with the
     * one-hour default blocks loading until T + 3600000.
     */
    private fun loadMopubInterstitial() {
        if (pref.getLong("inter_ad_shown_time", 0) != 0L) {
            if (pref.getLong(
                    "inter_ad_shown_time",
                    0
                ) + inter_show_time > System.currentTimeMillis()
            ) {
                return
            }
        }
        // A new interstitial object is built on each call and starts loading at once.
        mInterstitial = MoPubInterstitial(
            this,
            resources.getString(R.string.mopub_interstitial_id)
        )
        mInterstitial!!.load()
    }

    /**
     * Skips loading when today's AdMob interstitial count is above 3, or when the last recorded
     * interstitial show is still within inter_show_time.
     */
    private fun loadAdmobInterstitial() {
          Log.d("AdMobInter","load ad")

        val countAdmobCount = getAdmobInterShowCount()
        // The return value is discarded; the call matters because, on a new day, it resets the
        // stored click day and click count.
        getAdmobClickCount()

        // A count of 3 still loads; 4 or more returns.
        if (countAdmobCount > 3) {
            return
        }

        if (pref.getLong("inter_ad_shown_time", 0) != 0L) {
            if (pref.getLong(
                    "inter_ad_shown_time",
                    0
                ) + inter_show_time > System.currentTimeMillis()
            ) {
                return
            }
        }

        val adRequest = AdRequest.Builder().build()
        // The load result goes to AdmobInterstitialLoadCallback, which is given this activity.
        InterstitialAd.load(
            this,
            resources.getString(R.string.admob_interstitial_id),
            adRequest,
            AdmobInterstitialLoadCallback(this)
        )
    }

    /**
     * Builds an adaptive banner, saves its height once per orientation, and attaches listeners
     * that count daily impressions and clicks. It then picks AdMob or MoPub: MoPub when the daily
     * click cap is reached or a click happened within banner_click_time, AdMob while today's show
     * count is at most banner_day_limit, and MoPub otherwise.
     */
    private fun initAdmobBanner() {
        adMobBannerView = AdView(this)
        val adSize = getAdSize()
        val orientation = resources.configuration.orientation

        // Heights are stored only if the key is absent, so later launches size the placeholder in
        // setInhouseBannerHeight to the first measured banner height for that orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!pref.contains("banner_height_portrait")) pref.edit()
                .putInt("banner_height_portrait", adSize.height).apply()
        } else if (!pref.contains("banner_height_landscape")) pref.edit()
            .putInt("banner_height_landscape", adSize.height).apply()
        adMobBannerView.setAdSize(adSize)
        adMobBannerView.adUnitId = resources.getString(R.string.admob_banner_id)

        val adRequest = AdRequest.Builder().build()
        adMobBannerView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // A loaded banner replaces whatever is in LtAdd and hides the placeholder view
                // that sits in its place.
                findViewById<View>(R.id.LtAdQuotes).visibility =
                    View.INVISIBLE
                val linearLayoutAd = findViewById<LinearLayout>(R.id.LtAdd)
                if (linearLayoutAd != null) {
                    linearLayoutAd.removeAllViews()
                    linearLayoutAd.setBackgroundColor(resources.getColor(R.color.colorWhite))
                    linearLayoutAd.addView(adMobBannerView)
                }
                // Daily counter: if the stored day equals today, the count rises by one; otherwise
                // the day is replaced and the count starts at 1. With stored day 40, today 40 and
                // count 2, the count becomes 3; if today is 41, the day becomes 41 and the count
                // 1.
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val previousDay = pref.getInt("banner_admob_shown_day", 0)
                val editor = pref.edit()
                if (previousDay == currentDay) {
                    val count = pref.getInt("banner_admob_count", 0)
                    editor.putInt("banner_admob_count", count + 1)
                } else {
                    editor.putInt("banner_admob_shown_day", currentDay)
                    editor.putInt("banner_admob_count", 1)
                }
                editor.apply()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Any AdMob load failure falls through to the MoPub banner.
                initMopubBannerAd()
                super.onAdFailedToLoad(loadAdError)
            }

            // Records the click time that starts the banner_click_time block, and adds one to
            // today's click count that is checked against admob_click_day_limit. onAdClicked below
            // does the same, and each callback that fires adds one.
            override fun onAdOpened() {
                val editor = pref.edit()
                val timeAfterClick = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", timeAfterClick)
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val clickDay = pref.getInt("ad_click_day", 0)
               if (clickDay == currentDay) {
                    val count = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", count + 1)
                } else {
                    editor.putInt("ad_click_day", currentDay)
                    editor.putInt("ad_click_count", 1)
                }

                editor.apply()
            }

            override fun onAdClicked() {
                val editor = pref.edit()
                val timeAfterClick = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", timeAfterClick)
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val clickDay = pref.getInt("ad_click_day", 0)

              if (clickDay == currentDay) {
                    val count = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", count + 1)
                } else {
                      editor.putInt("ad_click_day", currentDay)
                      editor.putInt("ad_click_count", 1)
                }
                editor.apply()
            }

            override fun onAdClosed() {}
        }

        // Both helpers reset their stored counter to zero when the stored day differs from today,
        // so these reads are already today's values.
        val countBannerShown = getAdmobShowCount()
        val admobClickCount = getAdmobClickCount()
        Log.d("admobClickCount2", " is $admobClickCount")

     // With the default limit of 2, a second click today sends this and later launches to MoPub
     // until the day changes.
     if (admobClickCount >= admob_click_day_limit) {
           initMopubBannerAd()
           return
        }
        // A click at time T with the one-hour default keeps AdMob off until T + 3600000, even if
        // the daily limits still allow it.
        if (pref.getLong("banner_admob_click_time", 0) != 0L) {
            if (pref.getLong(
                    "banner_admob_click_time",
                    0
                ) + banner_click_time > System.currentTimeMillis()
            ) {
                initMopubBannerAd()
                return
            }
        }

        // The comparison is inclusive: with a limit of 8 and a count of 8, one more AdMob load is
        // still made.
        if (countBannerShown <= banner_day_limit) {
            adMobBannerView.loadAd(adRequest)
        } else {
            initMopubBannerAd()
        }
    }

    /**
     * Converts the full display width from pixels to dp for the adaptive banner. At 1080 px and
     * density 2.75 the width is 392.7, truncated to 392 dp, and the SDK returns a banner size for
     * that width in the current orientation.
     */
    @SuppressLint("NewApi", "LocalSuppress")
    private fun getAdSize(): AdSize {
        val display = this.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = outMetrics.widthPixels.toFloat()

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun initFacebookBanner() {
        nativeBannerAd = NativeBannerAd(this, resources.getString(R.string.facebook_native_banner_id))
        val nativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad, adError: AdError) {
                findViewById<LinearLayout>(R.id.LtAdd).removeAllViews()
                Log.d("facebookAd", "ad error " + adError.errorMessage)
                findViewById<View>(R.id.LtAdQuotes).visibility =
                    View.VISIBLE
                initMopubBannerAd()
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("facebookAd", "ad loaded")
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    findViewById<View>(R.id.LtAdQuotes).visibility =
                        View.VISIBLE
                    return;
                }
                findViewById<View>(R.id.LtAdQuotes).visibility =
                    View.INVISIBLE
                inflateAd()
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val previousDay = pref.getInt("banner_ad_shown_day", 0)
                val editor = pref.edit()
                if (previousDay == currentDay) {
                    val count = pref.getInt("banner_ad_count", 0)
                    editor.putInt("banner_ad_count", count + 1)
                } else {
                    editor.putInt("banner_ad_shown_day", currentDay)
                    editor.putInt("banner_ad_count", 1)
                }
                editor.apply()
            }

            override fun onAdClicked(ad: Ad) {
                val editor = pref.edit()
                val timeAfterClick = System.currentTimeMillis()
                Log.d("adcount", "is clicked")
                editor.putLong("banner_ad_click_time", timeAfterClick)
                editor.apply()
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        }

        val countFacebookDisplayed = getFacebookShowCount()

         if (pref.getLong("banner_ad_click_time", 0) != 0L) {
            if (pref.getLong(
                    "banner_ad_click_time",
                    0
                ) + fb_banner_click_time > System.currentTimeMillis()
            ) {
                findViewById<NativeAdLayout>(R.id.native_banner_ad_container).removeAllViews()

                findViewById<View>(R.id.LtAdQuotes).visibility =
                    View.VISIBLE
                initMopubBannerAd()
                return
            }
        }

        if (countFacebookDisplayed <= fb_banner_day_limit) {
            // Load ads into Native Banner Ad
            nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build()
            )
        } else {
            findViewById<NativeAdLayout>(R.id.native_banner_ad_container).removeAllViews()

            findViewById<View>(R.id.LtAdQuotes).visibility =
                View.VISIBLE
            initMopubBannerAd()
        }
    }
    /**
     * Read-and-reset counter: a new day writes today's day with a count of 0 and returns 0;
     * otherwise it returns the stored count that onAdLoaded increments.
     */
    private fun getAdmobShowCount(): Int {
        val editor = pref.edit()
        var count: Int
        val previousDay = pref.getInt("banner_admob_shown_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != previousDay) {
            editor.putInt("banner_admob_shown_day", currentDay)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
            count = 0
        } else {
            count = pref.getInt("banner_admob_count", 0)
        }
        return count
    }
    /**
     * Same read-and-reset rule, applied to the click day and count that onAdOpened and onAdClicked
     * update.
     */
    private fun getAdmobClickCount(): Int {
        val editor = pref.edit()
        var count: Int
        val previousClickDay = pref.getInt("ad_click_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != previousClickDay) {
            editor.putInt("ad_click_day", currentDay)
            editor.putInt("ad_click_count", 0)
            editor.apply()
            count = 0
        } else {
            count = pref.getInt("ad_click_count", 0)
        }
        return count
    }
    private fun getFacebookShowCount(): Int {
        val editor = pref.edit()

        var count: Int
        val previousDay = pref.getInt("banner_ad_shown_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != previousDay) {
            editor.putInt("banner_ad_shown_day", currentDay)
            editor.putInt("banner_ad_count", 0)
            editor.apply()
            count = 0
        } else {
            count = pref.getInt("banner_ad_count", 0)
        }
        return count
    }
    private fun inflateAd() {
        // Unregister last ad
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        nativeAdLayout =
            findViewById(R.id.native_banner_ad_container)
        val inflater = LayoutInflater.from(this)
        // Inflate the Ad view.
        adView = inflater.inflate(
            R.layout.native_banner_layout,
            nativeAdLayout,
            false
        ) as LinearLayout
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer =
            adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView =
            AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon =
            adView.findViewById<MediaView>(R.id.native_icon_view)
        val nativeAdTitle =
            adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext =
            adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel =
            adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction =
            adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the CTA button to listen for clicks.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdIcon,
            clickableViews
        )
    }

    /**
     * Dispatches the three views registered in onCreate: clearing the selection, confirming it,
     * and the in-house placeholder.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivNoAudio -> {
                // Position -1 means nothing is selected, which matches the default that
                // initRecycleview passes to the adapter.
                pref.edit {
                    putString("pref_device_audio_name", "None")
                    putString("pref_device_audio_path", "none")
                    putInt("pref_audio_position", -1)
                }
                val intent = Intent()
                intent.putExtra("audio", "none")
                intent.putExtra("name", "None")
                // The caller receives REQUEST_AUDIO as the result code, with the extras audio and
                // name carrying the selection or its none values.
                setResult(REQUEST_AUDIO, intent)
                // The adapter is reached through the companion field, so its highlight is cleared
                // before the activity finishes.
                adapter?.setToNone()
                adapter?.notifyDataSetChanged()

                finish()
            }
            R.id.ivCheck -> {
                pref.edit {
                    // Saves whatever itemClicked last set; if nothing was tapped, these are the
                    // companion's initial none values.
                    putString("pref_device_audio_name", fileName)
                    putString("pref_device_audio_path", filePath)
                }

                val intent = Intent()
                intent.putExtra("audio", filePath)
                intent.putExtra("name", fileName)
                setResult(REQUEST_AUDIO, intent)

                // Any AdMob interstitial, or a MoPub interstitial that reports ready, goes through
                // the confirmation dialog; with neither, the activity finishes at once with the
                // result already set.
                if (mAdmobInterstitial == null) {
                    if (mInterstitial == null) {
                        finish()
                    } else if (!mInterstitial!!.isReady) {
                        finish()
                    } else {
                        showAdDialog()
                    }
                } else {
                    showAdDialog()

                }
            }
          R.id.LtAdQuotes -> {
            // Opens a store listing through the market scheme; without an app that handles it,
            // startActivity throws and a toast is shown instead.
            val uri = Uri.parse("market://details?id=com.unit.whatsappstatussaver")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
              startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
              Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
            }
          }
        }
    }

    /**
     * The dialog cannot be dismissed without pressing OK. OK shows the AdMob interstitial if one
     * exists, otherwise a ready MoPub one, and then finishes the activity either way, so the
     * result set in onClick is delivered after the ad.
     */
    private fun showAdDialog() {

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.ad_alert_music)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok) { dialog, pos ->
            if (mAdmobInterstitial != null) {
                showAdmobInterstitial()
            } else if (mInterstitial != null) {
                if (mInterstitial!!.isReady) {
                    showMopubInterstitial()
                }
            }

            dialog.dismiss()
            finish()
        }
        builder.create().show()
    }

    /**
     * Shows the interstitial over this activity; does nothing when none is held.
     */
    private fun showAdmobInterstitial() {
        if (mAdmobInterstitial != null) {
            mAdmobInterstitial!!.show(this@AudioActivity)
        }
    }

    /**
     * Read-and-reset counter on the interstitial day and count keys; loadAdmobInterstitial
     * compares its value with 3.
     */
    private fun getAdmobInterShowCount(): Int {
        val editor = pref.edit()
        var count: Int
        val previousDay = pref.getInt("inter_admob_shown_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != previousDay) {
            editor.putInt("inter_admob_shown_day", currentDay)
            editor.putInt("inter_admob_count", 0)
            editor.apply()
            count = 0
        } else {
            count = pref.getInt("inter_admob_count", 0)
        }
        return count
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow finishes the activity without calling setResult.
            android.R.id.home -> {
                this.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows a timer dialog with cancel and stop buttons, binds the chronometer from it, and only
     * then starts recording, so startRecording finds the timer it starts. Cancel and back discard
     * the take; stop keeps it and adds it to the list.
     */
    private fun recordAudio() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setCancelable(true)
        builder.setNegativeButton(resources.getText(R.string.progress_dialog_cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (outFile.exists()) {
                            outFile.delete()
                        }
                        stopRecording()
                    }
                    else {
                        // On newer releases the MediaStore row is removed, and the recorder,
                        // descriptor and timer are cleaned up here directly instead of in
                        // stopRecordingNew, which would add a list entry.
                        this@AudioActivity.contentResolver.delete(newAudioUri, null, null)

                        try {
                            mRecorder?.stop()
                            mRecorder?.reset()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        file.close()
                        chronometer?.stop()
                        chronometer?.base = SystemClock.elapsedRealtime()
                    }
                })


        // Keeps the recording; both stop methods also add the new clip to the top of the list
        // view.
        builder.setPositiveButton(resources.getText(R.string.progress_dialog_stop),
                DialogInterface.OnClickListener { dialog, which ->
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        stopRecording()
                    } else {
                        Log.d("Audioact", "stop new audio uri $newAudioUri")
                        stopRecordingNew()
                    }
                    // The toast is shown on every stop press, whether or not the recorder stopped
                    // cleanly.
                    Toast.makeText(this@AudioActivity, "Recording saved successfully.", Toast.LENGTH_SHORT).show()

                })

        val view = layoutInflater.inflate(R.layout.record_audio, null)
        builder.setView(view)

        val alert = builder.show()
        // Looked up after show, when the dialog's content view is in place; the chronometer sits
        // in the record_audio layout set above.
        chronometer = alert.findViewById(R.id.chronometerTimer)

        // The dialog is cancelable, so a back press or a tap outside it comes here and gets the
        // same discard steps as the cancel button.
        alert.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                    if (outFile.exists()) {
                        outFile.delete()
                    }
                    stopRecording()
                } else {

                    this@AudioActivity.contentResolver.delete(newAudioUri, null, null)

                    try {
                        mRecorder?.stop()
                        mRecorder?.reset()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    file.close()
                    chronometer?.stop()
                    chronometer?.base = SystemClock.elapsedRealtime()
                }
            }
        })

        // API 28 and lower record into a timestamped file at the root of external storage; API 29
        // and above use MediaStore.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            fileName = (Environment.getExternalStorageDirectory().absolutePath + "/" + "Fake_call_audio_record_" +
                    System.currentTimeMillis().toString() + ".mp3")
            outFile = File(fileName)
            startRecording(fileName)
        } else {
            // RELATIVE_PATH becomes the music directory joined with the Fake Call folder and a
            // trailing slash, and IS_PENDING 1 hides the row from other apps while it is first set
            // up.
            val volumeName = MediaStore.VOLUME_EXTERNAL_PRIMARY
            val collection = MediaStore.Audio.Media.getContentUri(volumeName)
            val path = File(Environment.DIRECTORY_MUSIC, "Fake Call")
            val date = System.currentTimeMillis()
            val contentValues = ContentValues()
            // Stored in the field so that stopRecordingNew can label the list entry with this
            // display name.
            name = "Fake_call_audio_record_" + System.currentTimeMillis().toString() + ".mp3"
            contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, name)
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, date)
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, date)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "$path/")
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)

            // Throws if the provider returns no Uri for the insert.
            newAudioUri = contentResolver.insert(collection, contentValues)!!

            Log.d("Audioact", "new audio uri $newAudioUri")

            // Opened for writing and kept in the file field until a stop or cancel path closes it.
            file = contentResolver.openFileDescriptor(newAudioUri, "w")!!

            startRecordingNew(file)

            // The pending flag is cleared right after recording starts, so the row is visible
            // while the recorder is still writing to it.
            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            contentResolver.update(newAudioUri, contentValues, null, null)
        }

    }

    /**
     * Stops and replaces the preview player before recording. The recorder calls follow
     * MediaRecorder's required order: audio source, then output format, then output target and
     * encoder, then prepare and start. The output is 3GP with AMR narrowband audio.
     */
    private fun startRecording(fileName: String) {

        if(mp.isPlaying){
            mp.stop()
            mp.release()
            mp = MediaPlayer()
        }

        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mRecorder!!.setOutputFile(fileName)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            Log.e("tag", "prepare() failed")
            e.printStackTrace()
        }
        chronometer?.base = SystemClock.elapsedRealtime()
        chronometer?.start()

    }

    /**
     * Same setup as startRecording, but writes to the MediaStore descriptor instead of a path.
     */
    private fun startRecordingNew(descriptor: ParcelFileDescriptor) {

        if(mp.isPlaying){
            mp.stop()
            mp.release()
            mp = MediaPlayer()
        }

        Log.d("Audioact", "start recording$descriptor")
        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mRecorder!!.setOutputFile(descriptor.fileDescriptor)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            Log.e("tag", "prepare() failed")
            e.printStackTrace()
        }
        chronometer?.base = SystemClock.elapsedRealtime()
        chronometer?.start()
    }

    /**
     * MediaRecorder.stop throws when no valid audio was captured, for example when stop is pressed
     * at once; the broad catch keeps the stop path running. The list entry is added only if the
     * file still exists.
     */
    private fun stopRecording() {
        try {
            mRecorder?.stop()
            mRecorder?.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        chronometer?.stop()
        chronometer?.base = SystemClock.elapsedRealtime()
        if (outFile.exists()) {

            val contentUri: Uri = Uri.fromFile(outFile)
            // Asks the media scanner to index the new file so that later MediaStore queries find
            // it.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))

            // The byte length is formatted by getFileSize, for example 51200 bytes as "50 KB".
            val size = getFileSize(outFile.length().toInt())
            val name = outFile.name

            val retriever = MediaMetadataRetriever()
            // An empty take, e.g. stopped at once, has no duration to read; it is listed as 0:00.
            val duration = try {
                retriever.setDataSource(outFile.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } catch (e: RuntimeException) {
                null
            }
            retriever.release()
            // Milliseconds become m:ss through getCorrectDuration; a missing duration becomes 0
            // and shows as 0:00.
            val durationTime = getCorrectDuration(duration?.toLong() ?: 0)
            // The list entry's path is the absolute file path, the same form loadAudio uses on
            // these releases.
            val audio = Audio(name, durationTime, size, outFile.absolutePath)
            adapter?.addItem(audio)
            // Scrolls the list to its first position after the new item is added.
            findViewById<RecyclerView>(R.id.rcvAudio).smoothScrollToPosition(0)
        }
    }

    /**
     * Stops the recorder, closes the MediaStore descriptor, resets the timer, then reads duration
     * and size back through the content Uri to build a list entry whose path is that Uri's string.
     */
    private fun stopRecordingNew() {
        Log.d("Audioact", "stop recording")
        try {
            mRecorder?.stop()
            mRecorder?.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The recorder is done with the descriptor opened in recordAudio.
        file.close()
        chronometer?.stop()
        chronometer?.base = SystemClock.elapsedRealtime()

        if (newAudioUri != null) {
            // Ask the media scanner to pick up the recording
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newAudioUri))

            val retriever = MediaMetadataRetriever()
            // An empty take, e.g. stopped at once, has no duration to read; it is listed as 0:00.
            val duration = try {
                retriever.setDataSource(this, newAudioUri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } catch (e: RuntimeException) {
                null
            }
            retriever.release()
            // Size comes from the provider's OpenableColumns.SIZE column; if the column is missing
            // (index -1) or there is no row, the size is shown as "0".
            val cursor = contentResolver.query(newAudioUri, null, null, null, null)

            val size: String
            if (cursor != null) {
                val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                Log.d("Audioact", "size index  $sizeIndex")
                size = if (cursor.moveToFirst() && sizeIndex >= 0) getFileSize(cursor.getInt(sizeIndex)) else "0"
                cursor.close()
            } else {
                size = "0"
            }

            val durationTime = getCorrectDuration(duration?.toLong() ?: 0)
            val audio = Audio(name, durationTime, size, newAudioUri.toString())
            adapter?.addItem(audio)
            findViewById<RecyclerView>(R.id.rcvAudio).smoothScrollToPosition(0)

        }
    }

    /**
     * Creates the shared preview player before any list tap can use it. The adapter is attached
     * only when audioList is non-null, is also stored in the companion field for onClick, and gets
     * the saved selection position (default -1).
     */
    private fun initRecycleview() {
        mp = MediaPlayer()

        findViewById<RecyclerView>(R.id.rcvAudio)
                .apply { adapter = audioList?.let { AudioAdapter(it, this@AudioActivity, pref.getInt("pref_audio_position", -1)) }.also {
                    AudioActivity.adapter = it
                } }
                .apply { layoutManager = LinearLayoutManager(this@AudioActivity) }
    }

    /**
     * Selects the tapped row and previews it. Any clip already playing is stopped and its player
     * replaced first; the saved path is a file path on API 28 and lower and a content Uri string
     * above that, so the matching setDataSource form is used.
     */
    override fun itemClicked(position: Int) {
        filePath = audioList!![position].path
        val uri = Uri.parse(filePath)
        fileName = audioList!![position].name
        if (mp.isPlaying) {
            mp.stop()
            mp.release()
            mp = MediaPlayer()
        }
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                mp.setDataSource(filePath)
            } else {
                mp.setDataSource(this@AudioActivity, uri)
            }
            mp.prepare()
            mp.start()
        } catch (e: Exception)
        {
            e.printStackTrace()
        }
        mp.setOnCompletionListener(this)

        // The position is saved so that the next initRecycleview highlights the same row.
        pref.edit {
            putInt("pref_audio_position", position)
        }
    }


    /**
     * Releases the finished player and installs a fresh one, so the next isPlaying check runs on a
     * usable instance.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mp = MediaPlayer()
    }

    /**
     * Stops playback that is still running when the activity is destroyed.
     */
    override fun onDestroy() {
        if (mp.isPlaying) {
            mp.stop()
        }
        super.onDestroy()
    }

    /**
     * Queries all external audio newest first (DATE_ADDED DESC) and builds one entry per row with
     * a formatted size and duration. audioList is only replaced when there are rows; otherwise it
     * keeps any list a previous instance built.
     */
    private fun loadAudio() {

        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val sortbyDate = MediaStore.Audio.Media.DATE_ADDED + " DESC"
        val cursor = contentResolver.query(uri, null, null, null, sortbyDate)
        if (cursor != null && cursor.count > 0) {
            audioList = ArrayList()
            while (cursor.moveToNext()) {
                val size = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                val id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                val finalsize = getFileSize(size)
                val finalDuration = getCorrectDuration(duration)

                // API 28 and lower store the DATA file path; newer releases store a content Uri
                // built from the row id.
                val path =
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        cursor.getString(
                            cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                        )
                    } else {
                        // For example, id 42 gives the external audio content Uri with /42
                        // appended.
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id.toLong()).toString()
                    }
                audioList!!.add(Audio(name, finalDuration, finalsize, path))
            }
        }
        cursor?.close()
    }

    /**
     * Formats a byte count in three bands: 500 gives "500B", 2047 gives "1 KB" because of integer
     * division, and 1572864 gives "1.5 MB" through the one-decimal pattern.
     */
    fun getFileSize(size: Int): String {
        val df = DecimalFormat("#.#")
        return when {
            size < 1024 -> "${size}B"
            size in 1024..1048575 -> "${size / 1024} KB"
            else -> "${df.format(size / (1024.0 * 1024.0))} MB"
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, with no hours: 125000 gives 125
     * seconds, that is 2 minutes and 5 seconds, shown as "2:05"; 3725000 gives "62:05".
     */
    private fun getCorrectDuration(duration: Long):String{

        val totalSec = duration / 1000
        val sec = totalSec % 60
        val min = totalSec / 60
        return if (sec < 10)
            "$min:0$sec"
        else
            "$min:$sec"
    }

    private fun requestPerm() {
        var permissions: Array<String> = arrayOf()

        if (Build.VERSION.SDK_INT >= 16) {
            permissions =
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST)
        }
    }

    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }

        return true
    }

    /**
     * Records only if the result holds exactly two entries and both are granted, in the order they
     * were requested. An empty result is ignored, and any denial closes the activity with a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST) {
            if (grantResults.isNotEmpty()) {
                if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    recordAudio()
                    Toast.makeText(this, "Record Audio permission granted", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "You must give permissions", Toast.LENGTH_SHORT).show()
                    this.finish()
                }
            }
        }
    }

    /**
     * Checks record and storage permissions together. If both are held it records at once;
     * otherwise it requests both under REQUEST, and recording continues in
     * onRequestPermissionsResult.
     */
    fun getPermissionToRecordAudio() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            recordAudio()
        } else
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST
            )
    }

    /**
     * Fallback banner: makes LtAdd visible, creates a new MoPubView, starts its load, and puts it
     * in place of the placeholder when it loads. The failure callback does nothing, so on failure
     * the placeholder stays as it is.
     */
    private fun initMopubBannerAd() {
        val linearLayoutAd = findViewById<LinearLayout>(R.id.LtAdd)
        linearLayoutAd.visibility = View.VISIBLE
        moPubView = MoPubView(this)
        val adUnitId = resources.getString(R.string.mopub_id)
        moPubView.adUnitId = adUnitId

        moPubView.loadAd()
        moPubView.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {
                findViewById<View>(R.id.LtAdQuotes).visibility =
                    View.INVISIBLE
                val linearLayoutAd = findViewById<LinearLayout>(R.id.LtAdd)
                if (linearLayoutAd != null) {
                    linearLayoutAd.removeAllViews()
                    linearLayoutAd.setBackgroundColor(resources.getColor(R.color.colorWhite))
                    linearLayoutAd.addView(moPubView)
                }
            }

            override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {

            }

            override fun onBannerClicked(banner: MoPubView?) {

            }

            override fun onBannerExpanded(banner: MoPubView?) {

            }

            override fun onBannerCollapsed(banner: MoPubView?) {
            }
        }

    }

    /**
     * Shows the MoPub interstitial only when one exists and reports ready, and then assigns
     * MopubInterstitialListener to it.
     */
    private fun showMopubInterstitial() {
        if (mInterstitial != null) {
            if (mInterstitial!!.isReady) {
                mInterstitial!!.show()
                mInterstitial!!.setInterstitialAdListener(MopubInterstitialListener())
            }
        }
    }

    /**
     * Sizes the in-house placeholder to the AdMob banner height stored for the current
     * orientation, or 60 dp if none is stored yet. The same pixel height becomes LtAdd's minimum
     * height, so the ad area keeps one height whether the placeholder or a banner is in it.
     */
    fun setInhouseBannerHeight() {
        var BANNER_HEIGHT = 60
        val orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            BANNER_HEIGHT = pref.getInt("banner_height_portrait", 60)

        } else {
            BANNER_HEIGHT = pref.getInt("banner_height_landscape", 60)
        }

        if (findViewById<View>(R.id.LtAdQuotes) != null) {
            val layoutParams = findViewById<View>(R.id.LtAdQuotes)
                .layoutParams

            if (layoutParams != null) {
                layoutParams.height = convertDpToPixel(BANNER_HEIGHT.toFloat(), this).toInt()

                findViewById<View>(R.id.LtAdQuotes)
                    .layoutParams = layoutParams

                val linearLayoutAd = findViewById<LinearLayout>(R.id.LtAdd)
                linearLayoutAd.minimumHeight = layoutParams.height
            }
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 60 dp at 480 dpi gives 60 × 3 = 180 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

}
