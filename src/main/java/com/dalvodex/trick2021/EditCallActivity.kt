/*
 * Lets the user fill in a name and number (typed or picked from contacts), an optional photo, an
 * audio choice, a device style and a start time, then schedules the call. Scheduling writes the
 * call to the database, to AppData.mCallArrayList and to SharedPreferences, and sets an exact
 * AlarmManager broadcast to AlarmReceiver. Form state lives in companion fields, and persisted
 * choices and ad counters live in the preferences file opened in onCreate. Taps that need a
 * permission set a flag first; requestPerm returns false when it must ask, and
 * onRequestPermissionsResult uses the flag to resume the action. The bottom banner tries AdMob
 * under daily show and click limits and a click cool-down, falls back to MoPub, and keeps a
 * placeholder view visible while no ad is shown; a Facebook interstitial is offered after
 * scheduling, at most once per configured gap.
 */
package com.dalvodex.trick2021

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvodex.trick2021.aamryqnr.CallDetails
import com.dalvodex.trick2021.aamryqnr.DeviceDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Handles every tap through onClick, and every picker or sub-screen result through
 * onActivityResult, switching on the companion request codes.
 */
class EditCallActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var interstitialAd: InterstitialAd
    private lateinit var nativeBannerAd: NativeBannerAd
    private lateinit var adView: LinearLayout
    private lateinit var nativeAdLayout: NativeAdLayout
    /**
     * Highest daily count of loaded Facebook native banners before initFacebookBanner stops
     * loading; replaced from preferences in onCreate.
     */
    var fb_banner_day_limit = 10
    /**
     * Milliseconds of pause after a Facebook banner click; 3600000 is one hour, so 3600000 * 2 is
     * 7200000.
     */
    var fb_banner_click_time: Long = 3600000 * 2 // 2 Hours
    /**
     * Least time in milliseconds between two interstitial shows, measured from the "ad_shown_time"
     * preference; 3600000 * 6 is 21600000.
     */
    var fb_inter_show_time: Long = 3600000 * 6 // 6 Hours
    /**
     * AdMob banners load while today's count is at most this value, so with 8 the counts 0 through
     * 8 still load, which allows nine loads in a day.
     */
    var banner_day_limit = 8
    /**
     * AdMob is tried only while today's click count is strictly below this, so with 2 the third
     * click of a day cannot happen on this screen.
     */
    var admob_click_day_limit = 2
    /**
     * Pause in milliseconds after an AdMob banner click, during which initAdmobBanner goes
     * straight to MoPub.
     */
    var banner_click_time: Long = 3600000 // 1 Hour
    lateinit var adMobBannerView: AdView
    lateinit var moPubView: MoPubView

    /**
     * Form state is kept in the companion, so it outlives a single activity instance and is shared
     * with whatever else reads it; onCreate resets only the schedule fields and, when extras
     * exist, audioPath and uri.
     */
    companion object {
        /**
         * These four flags record which action asked for storage permission;
         * onRequestPermissionsResult checks them in the order audio, settings, image, call and
         * runs the first one that is set.
         */
        var audioSelected = false
        var callSelected = false
        var settingsSelected = false
        var imageSelected = false
        /**
         * Stored with the call as given; "none" is the value used when no audio was chosen.
         */
        var audioPath = "none"
        var audioName = "None"
        /**
         * Epoch milliseconds at which the alarm fires; scheduleDate is its text form and the two
         * are updated together.
         */
        var scheduleTime: Long = 0
        /**
         * Assigned in onCreate before anything reads it, so reading it earlier would throw.
         */
        lateinit var scheduleDate: String
        /**
         * Photo for the call; null means no photo, which setNotification stores as "no_photo".
         */
        var uri: Uri? = null
        var scheduleText = "now"
        /**
         * PICK_CONTACT, REQUEST_DATE_SET, REQUEST_AUDIO, REQUEST_DEVICE and RESULT_LOAD_IMG tag
         * activity results; REQUEST_CONTACT and REQUEST_STORAGE tag permission requests.
         */
        private var PICK_CONTACT = 1
        private var REQUEST_CONTACT = 2
        private var REQUEST_DATE_SET = 3
        private var REQUEST_AUDIO = 4
        private var REQUEST_DEVICE = 5
        private var REQUEST_STORAGE = 6
        private var RESULT_LOAD_IMG = 8
        private const val ARG_SECTION_NUMBER = "section_number"
        /**
         * Result of the last requestPerm check, set true again when a permission callback grants.
         */
        internal var hasPermission = false

        /**
         * Name of the SharedPreferences file that holds the settings and counters of this screen.
         */
        private var VERSION_NUMBER = "fake_data"

        /**
         * Both are assigned in onCreate on every launch, so they refer to the most recently
         * created instance's context.
         */
        lateinit var db: CallHistoryDBOpenHelper
        lateinit var pref: SharedPreferences
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_call)
        // Must run before loadInterstitial and the preference reads below, which use pref.
        db = CallHistoryDBOpenHelper(this)
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)

        setSupportActionBar(findViewById(R.id.toolbar))

        loadInterstitial()

        // Valid only after setSupportActionBar above; the up arrow is handled in
        // onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The default schedule is "now"; for example, a screen opened at 1000000 ms gets a
        // schedule time of 1003000 ms.
        scheduleTime = System.currentTimeMillis() + 3000 // 3 seconds from current time
        scheduleDate = setDate(scheduleTime)


        val extras = intent.extras
        val deviceArrayList: ArrayList<DeviceDetails>

        // Reuses the cached device list; getDeviceList fills the same cache the first time.
        if(AppData.mDeviceArrayList.size>0) {
            deviceArrayList = AppData.mDeviceArrayList
        }else {
            deviceArrayList = getDeviceList()
        }

        // Stored values replace the field initializers; the defaults given here equal those
        // initializers (7200000 ms is 2 hours, 21600000 ms is 6 hours).
        banner_day_limit = pref.getInt("banner_day_limit", 8)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)
        fb_banner_day_limit = pref.getInt("fb_banner_day_limit", 10)
        banner_click_time = pref.getLong("banner_click_time", 3600000)
        fb_banner_click_time = pref.getLong("fb_banner_click_time", 7200000)
        fb_inter_show_time = pref.getLong("fb_inter_show_time", 21600000)

        // Extras mean an existing call is being edited; "number" must be present or the !! throws,
        // and "device" must be a valid index into deviceArrayList.
        if (extras != null) {
            val name = extras.getString("name")
            val number = extras.getString("number")!!
            val devicePos = extras.getInt("device")

            // The device index is saved so that setNotification can read "pref_device_pos" when
            // the call is scheduled.
            val editor = pref.edit()
            editor.putInt("pref_device_pos", devicePos)
            editor.putString("pref_device_name", deviceArrayList[devicePos].name)
            editor.putString("pref_schedule_text", "now")
            editor.apply()

            val deviceNameTextView = findViewById<TextView>(R.id.tvSelectedDevice)
            deviceNameTextView.text = deviceArrayList[devicePos].name

            val etName = findViewById<EditText>(R.id.tf_name)
            etName.setText(name)

            val etNumber = findViewById<EditText>(R.id.tf_phone_numbers)
            etNumber.setText(number)

            // A missing "audio" extra gives "none".
            audioPath = extras.getString("audio", "none")

            val photoPath = extras.getString("image")

            // "no_photo" is the same marker that setNotification stores for calls without a photo.
            if (photoPath != "no_photo") {
                uri = Uri.parse(photoPath)

                findViewById<View>(R.id.ivDefaultImage).visibility = View.INVISIBLE
                findViewById<View>(R.id.ivContactImage).visibility = View.VISIBLE
                findViewById<View>(R.id.ivRemoveImage).visibility = View.VISIBLE

                // If the image cannot load, Glide shows the add-contact drawable instead.
                Glide.with(this)
                        .load(uri)
                        .error(R.drawable.ic_add_contact)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(findViewById<CircleImageView>(R.id.ivContactImage))
            } else {
                findViewById<View>(R.id.ivContactImage).visibility = View.INVISIBLE
                findViewById<View>(R.id.ivRemoveImage).visibility = View.INVISIBLE
                findViewById<View>(R.id.ivDefaultImage).visibility = View.VISIBLE
            }
        } else {

            // Without extras, the last saved device name and audio name are shown, with
            // string-resource defaults when nothing was saved.
            val deviceNameTextView = findViewById<TextView>(R.id.tvSelectedDevice)
            deviceNameTextView.text = pref.getString("pref_device_name", resources.getString(R.string.nougat))
            val audioNameTextView = findViewById<TextView>(R.id.tvAudioName)
            audioNameTextView.text = pref.getString("pref_device_audio_name", resources.getString(R.string.none))
        }


        // Runs after setContentView, because the banner code looks up the ad container and
        // placeholder views.
        initAdmobBanner()


        // All of these views send their taps to onClick, which switches on the view id.
        findViewById<ImageButton>(R.id.btn_view_contact).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.LtAddVoice).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.LtSelectDevice).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.LtTime).setOnClickListener(this)
        findViewById<Button>(R.id.btCall).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.LtSettings).setOnClickListener(this)
        findViewById<View>(R.id.ivDefaultImage).setOnClickListener(this)
        findViewById<View>(R.id.ivContactImage).setOnClickListener(this)
        findViewById<View>(R.id.LtAdQuotes).setOnClickListener(this)
        findViewById<View>(R.id.ivRemoveImage).setOnClickListener(this)


    }

    /**
     * Chooses the banner source. AdMob loads only when three things hold: today's click count is
     * below admob_click_day_limit, no click happened within banner_click_time, and today's show
     * count is at most banner_day_limit. Otherwise the placeholder is shown and MoPub is tried.
     * Example: one click today at time T with a one-hour pause means that until T + 3600000 the
     * MoPub path is taken.
     */
    private fun initAdmobBanner() {
        adMobBannerView = AdView(this)

        val adSize = getAdSize()


        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The height is saved only once per orientation, because contains() blocks any later
            // write.
            if (!pref.contains("banner_height_portrait")) {
                pref.edit().putInt("banner_height_portrait", adSize.getHeight()).apply()
            }

        } else {


            if (!pref.contains("banner_height_landscape")) {
                pref.edit().putInt("banner_height_landscape", adSize.getHeight()).apply()
            }

        }

        adMobBannerView.setAdSize(adSize)
        adMobBannerView.adUnitId = resources.getString(R.string.admob_banner_id)

        val adRequest = AdRequest.Builder().build()


        // The listener must be set before loadAd below so that the load result reaches it.
        adMobBannerView.adListener = object : AdListener() {


            override fun onAdLoaded() {

                // The placeholder is hidden only after a real ad has arrived.
                findViewById<View>(R.id.LtAdQuotes).visibility = View.INVISIBLE


                // The container is cleared first so the AdMob view does not end up next to an
                // earlier MoPub view.
                if (findViewById<View>(R.id.LtAddFragment) != null) {
                    val linearLayout = findViewById<LinearLayout>(R.id.LtAddFragment)
                    linearLayout.removeAllViews()
                    findViewById<LinearLayout>(R.id.LtAddFragment).setBackgroundColor(resources.getColor(R.color.colorWhite))

                    linearLayout.addView(adMobBannerView)

                }


                // Daily counter keyed by DAY_OF_YEAR; if the stored day is 44 and today is 45, the
                // count restarts at 1, and otherwise it goes up by one.
                val cal: Calendar = Calendar.getInstance()
                val day: Int = cal.get(Calendar.DAY_OF_YEAR)
                val bannerAdShownDay = pref.getInt("banner_admob_shown_day", 0)

                val editor = pref.edit()
                if (bannerAdShownDay != day) {

                    editor.putInt("banner_admob_shown_day", day)
                    editor.putInt("banner_admob_count", 1)

                } else {

                    val shownBannerCount = pref.getInt("banner_admob_count", 0)
                    editor.putInt("banner_admob_count", shownBannerCount + 1)

                }
                editor.apply()


            }

            // A failed AdMob load falls through to MoPub.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                initMopubBannerAd()
                super.onAdFailedToLoad(loadAdError)
            }

            // onAdOpened and onAdClicked write the same click time and daily click count, so each
            // callback that fires adds one to the count.
            override fun onAdOpened() {

                val editor = pref.edit()
                val timeNow = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", timeNow)

                val cal: Calendar = Calendar.getInstance()
                val day: Int = cal.get(Calendar.DAY_OF_YEAR)
                val adClickedDay = pref.getInt("ad_click_day", 0)

                if (adClickedDay != day) {
                    editor.putInt("ad_click_day", day)
                    editor.putInt("ad_click_count", 1)

                } else {

                    val clickCount = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", clickCount + 1)

                }
                editor.apply()

            }

            override fun onAdClicked() {

                val editor = pref.edit()
                val timeNow = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", timeNow)

                val cal: Calendar = Calendar.getInstance()
                val day: Int = cal.get(Calendar.DAY_OF_YEAR)
                val adClickedDay = pref.getInt("ad_click_day", 0)

                if (adClickedDay != day) {
                    editor.putInt("ad_click_day", day)
                    editor.putInt("ad_click_count", 1)

                } else {

                    val clickCount = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", clickCount + 1)

                }
                editor.apply()

            }

            override fun onAdClosed() {}

        }

        // Must be read before the limit checks, because getAdmobShowCount also resets the counter
        // to 0 on a new day.
        val bannerAdShowCount = getAdmobShowCount()


        if (getAdmobClickCount() < admob_click_day_limit) {

            // 0 means no AdMob click has been recorded yet, so no pause applies.
            if (pref.getLong("banner_admob_click_time", 0L) != 0L) {
                // The code is still inside the pause while the click time plus banner_click_time
                // is later than now.
                if (pref.getLong("banner_admob_click_time", 0) + banner_click_time > System.currentTimeMillis()) {

                    findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE
                    initMopubBannerAd()
                    return
                }
            }

            if (bannerAdShowCount <= banner_day_limit) {
                adMobBannerView.loadAd(adRequest)
            } else {

                findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE
                initMopubBannerAd()
            }

        } else {

            findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE
            initMopubBannerAd()
        }

    }


    /**
     * Converts the full display width to density-independent pixels for an adaptive banner; for
     * example, 1080 px at density 2.75 gives 392 after truncation. getRealMetrics includes the
     * system bar area.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()

        display.getRealMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Works like the AdMob gate, with a click pause and a daily show limit but no daily click
     * limit. Every refusal path clears the native container, shows the placeholder and tries
     * MoPub.
     */
    private fun initFacebookBanner() {

        findViewById<LinearLayout>(R.id.LtAddFragment).visibility = View.VISIBLE

        nativeBannerAd = NativeBannerAd(this, resources.getString(R.string.facebook_first_native_banner_id))
        val listener: NativeAdListener = object : NativeAdListener {

            override fun onError(ad: Ad, adError: AdError) {
                findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE
                initMopubBannerAd()
            }


            override fun onAdLoaded(ad: Ad) {
                // A load callback for a different ad object only shows the placeholder and does
                // not count as a show.
                if (nativeBannerAd != null && nativeBannerAd == ad) {
                    findViewById<View>(R.id.LtAdQuotes).visibility = View.INVISIBLE
                    inflateAd()

                    val cal: Calendar = Calendar.getInstance()
                    val day: Int = cal.get(Calendar.DAY_OF_YEAR)
                    // Uses the same day-keyed reset as the AdMob banner, but with the
                    // "banner_ad_*" keys.
                    val bannerAdShownDay = pref.getInt("banner_ad_shown_day", 0)


                    val editor = pref.edit()
                    if (bannerAdShownDay != day) {

                        editor.putInt("banner_ad_shown_day", day)
                        editor.putInt("banner_ad_count", 1)

                    } else {

                        val shownBannerCount = pref.getInt("banner_ad_count", 0)
                        editor.putInt("banner_ad_count", shownBannerCount + 1)

                    }
                    editor.apply()
                } else {

                    findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE

                }
            }

            // Only the click time is stored; Facebook clicks have no daily count.
            override fun onAdClicked(ad: Ad) {
                val editor = pref.edit()
                val timeNow = System.currentTimeMillis()
                Log.d("adcount", "is clicked")
                editor.putLong("banner_ad_click_time", timeNow)
                editor.apply()
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }

            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }
        }

        val bannerAdShowCount = getFacebookShowCount()

        // 0 means no Facebook click has been recorded yet.
        if (pref.getLong("banner_ad_click_time", 0L) != 0L) {
            if (pref.getLong("banner_ad_click_time", 0) + fb_banner_click_time > System.currentTimeMillis()) {

                findViewById<NativeAdLayout>(R.id.native_banner_ad_container).removeAllViews()
                findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE
                initMopubBannerAd()
                return
            }
        }

        // Uses <=, so with a limit of 10 a banner still loads when 10 have already been counted
        // today.
        if (bannerAdShowCount <= fb_banner_day_limit) {
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(listener).build())
        } else {

            findViewById<NativeAdLayout>(R.id.native_banner_ad_container).removeAllViews()
            findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE
            initMopubBannerAd()
        }
    }

    /**
     * Returns today's AdMob click count. When the stored day is not today, it writes the new day
     * with a count of 0 and returns 0.
     */
    private fun getAdmobClickCount(): Int {
        val editor = pref.edit()
        var adAdmobClickedCount = 0

        val adShownDay = pref.getInt("ad_click_day", 0)

        val cal: Calendar = Calendar.getInstance()
        val day: Int = cal.get(Calendar.DAY_OF_YEAR)

        if (day != adShownDay) {
            editor.putInt("ad_click_day", day)
            editor.putInt("ad_click_count", 0)
            editor.apply()
        } else {
            adAdmobClickedCount = pref.getInt("ad_click_count", 0)
        }

        return adAdmobClickedCount
    }

    /**
     * Returns today's AdMob show count; a new day is saved with a count of 0 and returns 0.
     */
    private fun getAdmobShowCount(): Int {

        val editor = pref.edit()
        var adShownCount = 0

        val adShownDay = pref.getInt("banner_admob_shown_day", 0)

        val cal: Calendar = Calendar.getInstance()
        val day: Int = cal.get(Calendar.DAY_OF_YEAR)



        if (day != adShownDay) {
            editor.putInt("banner_admob_shown_day", day)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
        } else {
            adShownCount = pref.getInt("banner_admob_count", 0)
        }

        return adShownCount
    }

    /**
     * Same day-keyed read and reset as getAdmobShowCount, applied to the Facebook banner keys.
     */
    private fun getFacebookShowCount(): Int {

        val editor = pref.edit()
        var bannerAdShownCount = 0

        val bannerAdShownDay = pref.getInt("banner_ad_shown_day", 0)

        val cal: Calendar = Calendar.getInstance()
        val day: Int = cal.get(Calendar.DAY_OF_YEAR)

        if (day != bannerAdShownDay) {
            editor.putInt("banner_ad_shown_day", day)
            editor.putInt("banner_ad_count", 0)
            editor.apply()
        } else {
            bannerAdShownCount = pref.getInt("banner_ad_count", 0)
        }

        return bannerAdShownCount
    }

    /**
     * Builds the native banner view: it releases any views registered earlier, inflates the layout
     * without attaching it, then adds it to the container by hand. It fills in the ad text and
     * registers the layout and icon, with only the call-to-action button in the click list.
     */
    private fun inflateAd() {
        nativeBannerAd.unregisterView()

        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        val inflater = LayoutInflater.from(this)
        adView = inflater.inflate(R.layout.native_banner_layout, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        // The options view goes at index 0 of a container that was emptied first, so at most one
        // copy exists in it.
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon: MediaView = adView.findViewById(R.id.native_icon_view)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName


        // The button stays in the layout when hidden, because INVISIBLE keeps its space.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the CTA button to listen for clicks.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIcon,
                clickableViews)
    }


    /**
     * Builds the seven device entries. Each id equals its list position, so a saved device
     * position indexes the list directly. Two entries share the same name resource but use
     * different images. The list is also stored in AppData.mDeviceArrayList for later calls.
     */
    private fun getDeviceList(): ArrayList<DeviceDetails> {

        val deviceArrayList = ArrayList<DeviceDetails>()
        val deviceDetails0 = DeviceDetails(0, R.drawable.screenshot_moto, getString(R.string.nougat))
        val deviceDetails1 = DeviceDetails(1, R.drawable.screenshot_samsung, getString(R.string.samsung_s7))
        val deviceDetails2 = DeviceDetails(2, R.drawable.xioami_9_screenshot, getString(R.string.xiaomi_9))
        val deviceDetails3 = DeviceDetails(3, R.drawable.screenshot_ios, getString(R.string.ios))
        val deviceDetails4 = DeviceDetails(4, R.drawable.screenshot_oppo, getString(R.string.oppo))
        val deviceDetails5 = DeviceDetails(5, R.drawable.screenshot_s10, getString(R.string.s10))
        val deviceDetails6 = DeviceDetails(6, R.drawable.ios_slide, getString(R.string.ios))

        deviceArrayList.add(deviceDetails0)
        deviceArrayList.add(deviceDetails1)
        deviceArrayList.add(deviceDetails2)
        deviceArrayList.add(deviceDetails3)
        deviceArrayList.add(deviceDetails4)
        deviceArrayList.add(deviceDetails5)
        deviceArrayList.add(deviceDetails6)

        AppData.mDeviceArrayList = deviceArrayList

        return deviceArrayList
    }


    /**
     * The up arrow finishes with RESULT_OK, whether or not anything was scheduled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            android.R.id.home -> {
                setResult(Activity.RESULT_OK)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onClick(v: View) {

        when (v.id) {
            // The flag lets onRequestPermissionsResult open the audio screen once the storage
            // permission is granted.
            R.id.LtAddVoice -> {

                audioSelected = true
                callSelected = false
                settingsSelected = false
                // requestPerm is true only when the permission is already granted; otherwise this
                // tap ends here and the permission callback continues the action.
                if (requestPerm(READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) {
                    launchAudioActivity()
                }

            }
            // The result comes back in the REQUEST_DEVICE branch, which updates only the device
            // label.
            R.id.LtSelectDevice -> {
                audioSelected = false
                callSelected = false
                settingsSelected = false
                val intent = Intent(this, SelectDeviceActivity::class.java)
                startActivityForResult(intent, REQUEST_DEVICE)
            }
            // The flags are left alone because no permission is involved.
            R.id.LtTime -> {
                startActivityForResult(Intent(this, SetTimeActivity::class.java), REQUEST_DATE_SET)
            }
            // The name is checked before the number, so an empty name is the only error shown when
            // both fields are empty.
            R.id.btCall -> {
                callSelected = true
                audioSelected = false
                settingsSelected = false
                imageSelected = false
                val etName = findViewById<EditText>(R.id.tf_name)
                val etNumber = findViewById<EditText>(R.id.tf_phone_numbers)

                if (etName.text.toString().isEmpty()) {
                    Toast.makeText(this, R.string.valid_name, Toast.LENGTH_SHORT).show()
                } else if (etNumber.text.toString().isEmpty()) {
                    Toast.makeText(this, R.string.valid_no, Toast.LENGTH_SHORT).show()
                } else {
                    if (requestPerm(READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) {
                        saveData()

                    }
                }
            }
            // The settings screen opens either here or from the permission callback, but not from
            // both for the same tap.
            R.id.LtSettings -> {
                audioSelected = false
                callSelected = false
                settingsSelected = true

                if (requestPerm(READ_EXTERNAL_STORAGE, REQUEST_STORAGE))
                    startActivity(Intent(this, SettingsActivity::class.java))

            }


            // The default image and the contact image both open the gallery, so the user can add a
            // photo or replace it.
            R.id.ivDefaultImage -> {
                imageSelected = true
                audioSelected = false
                settingsSelected = false
                if (requestPerm(READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) pickFromGallery()

            }

            R.id.ivContactImage -> {
                imageSelected = true
                audioSelected = false
                settingsSelected = false
                if (requestPerm(READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) {
                    pickFromGallery()
                }

            }
            // Clearing uri makes the next save store "no_photo"; the remove button becomes GONE
            // here, while other paths make it INVISIBLE.
            R.id.ivRemoveImage -> {
                uri = null

                findViewById<View>(R.id.ivDefaultImage).visibility = View.VISIBLE
                findViewById<View>(R.id.ivContactImage).visibility = View.INVISIBLE
                findViewById<View>(R.id.ivRemoveImage).visibility = View.GONE
            }
            R.id.btn_view_contact -> {
                if (requestPerm(READ_CONTACTS, REQUEST_CONTACT)) {
                    selectContact()
                }

            }

            // The placeholder opens a store page; without an app that handles the market scheme,
            // startActivity throws, which the catch turns into a toast.
            R.id.LtAdQuotes -> {

                val uri = Uri.parse("market://details?id=com.example.promoapp")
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
     * Copies the form into preferences and then schedules. On API 23 and up without overlay
     * permission, it only opens the overlay settings screen and schedules nothing, so the user
     * must tap again after granting. With a null uri, Kotlin's toString stores "null" under
     * "pref_photo".
     */
    private fun saveData() {

        val editor = pref.edit()
        val etNumber = findViewById<EditText>(R.id.tf_phone_numbers)
        editor.putString("pref_number", etNumber.text.toString())

        val etName = findViewById<EditText>(R.id.tf_name)
        editor.putString("pref_name", etName.text.toString())
        editor.putString("pref_photo", uri.toString())
        editor.apply()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
            } else {
                setNotification()
            }
        } else setNotification()
    }

    /**
     * Does not load an interstitial while the last show is within fb_inter_show_time; a saved time
     * of 0 means no ad has been shown yet.
     */
    private fun loadInterstitial() {

        interstitialAd = InterstitialAd(this, resources.getString(R.string.facebook_interstitial_id))
        val listener: InterstitialAdListener = EditCallInterstitialAdListener()


        if (pref.getLong("ad_shown_time", 0L) != 0L) {
            if (pref.getLong("ad_shown_time", 0) + fb_inter_show_time > System.currentTimeMillis()) {
                return
            }
        }

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build())
    }

    /**
     * The show time is saved right after show(), and that time starts the gap checked here and in
     * setNotification.
     */
    private fun showInterstitial() {

        interstitialAd.show()
        pref.edit().putLong("ad_shown_time", System.currentTimeMillis()).apply()
    }

    /**
     * The dialog cannot be cancelled, so its only button is the way out, and that button shows the
     * interstitial.
     */
    private fun showAdDialog() {
        val build: AlertDialog.Builder = AlertDialog.Builder(this)
        build.setCancelable(false)

        build.setMessage(R.string.ad_alert)
        build.setPositiveButton(R.string.ok) { dialog, which ->
            showInterstitial()
            dialog.dismiss()
        }

        build.create().show()
    }

    /**
     * The result comes back under RESULT_LOAD_IMG.
     */
    private fun pickFromGallery() {
        val gallery = Intent(Intent.ACTION_PICK)
        gallery.type = "image/*"
        startActivityForResult(gallery, RESULT_LOAD_IMG)
    }

    /**
     * Shown when storage permission is denied during saving; OK asks for the permission again, and
     * a grant resumes saveData through the callFlag path.
     */
    private fun showdialog() {
        val build: AlertDialog.Builder = AlertDialog.Builder(this)
        build.setMessage(R.string.fake_sound)
        build.setPositiveButton(R.string.ok) { dialog, which ->
            requestPerm(READ_EXTERNAL_STORAGE, REQUEST_STORAGE)
            dialog.dismiss()
        }

        build.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

        build.create().show()
    }


    /**
     * Saves the call and sets its alarm. The current "pref_call_count" value is the database id,
     * the CallDetails id, the "call_id" extra and the PendingIntent request code, so each call
     * gets its own alarm. The count is raised by one afterwards: with a stored 4, this call uses 4
     * and 5 is saved.
     */
    private fun setNotification() {

        var callCount = pref.getInt("pref_call_count", 0)
        val devicePos = pref.getInt("pref_device_pos", 0)

        val intent = Intent(this, AlarmReceiver::class.java)
        val bundle = Bundle()
        bundle.putInt("call_id", callCount)
        bundle.putInt("pref_device_pos", pref.getInt("pref_device_pos", 0))

        intent.putExtras(bundle)
        val photo = uri?.toString() ?: "no_photo"
        Log.d("DB1", "photo " + uri.toString() + "audio " + audioPath + "device pos " + pref.getInt("pref_device_pos", 0) + " date is " + scheduleDate + "audio " + audioPath)
        // The stored photo is "no_photo" when uri is null, otherwise the URI text.
        val saveSuccess = db.saveData(callCount, findViewById<EditText>(R.id.tf_name).text.toString(), findViewById<EditText>(R.id.tf_phone_numbers).text.toString(), scheduleDate, devicePos, photo, audioPath)
        // The code treats -1 as a failed save; in that case no alarm is set and the form is kept.
        if (saveSuccess != -1L) {
            val callDetails = CallDetails(
                    callCount,
                    findViewById<EditText>(R.id.tf_name).text.toString(),
                    findViewById<EditText>(R.id.tf_phone_numbers).text.toString(),
                    scheduleDate,
                    devicePos,
                    photo,
                    audioPath
            )
            AppData.mCallArrayList.add(callDetails)

            val pendingIntent = PendingIntent.getBroadcast(this, callCount, intent, 0)

            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

            // On API 23 and up the alarm may fire in Doze; KitKat and up gets an exact alarm;
            // older versions use set().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            }
            callCount += 1
            val editor = pref.edit()
            editor.putInt("pref_call_count", callCount)
            editor.apply()
            // A negative value means the chosen time has passed, for example when the default
            // 3-second schedule was set long ago; AlarmManager fires past-time alarms right away,
            // and the toast then says 2 seconds.
            val timeLeft = scheduleTime - System.currentTimeMillis()
            Log.d("AlarmReceiver", " call count is $callCount")



            if (timeLeft >= 0) {
                Log.d("Time2", " $timeLeft")
                Toast.makeText(this, "Call Starts in ${timeLeft / 1000} Seconds", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Call Starts in 2 Seconds", Toast.LENGTH_SHORT).show()
            }

            // The form and schedule are reset so the next call starts from "now" with no photo;
            // the same editor is used again after the earlier apply.
            findViewById<EditText>(R.id.tf_name).text.clear()
            findViewById<EditText>(R.id.tf_phone_numbers).text.clear()
            editor.putString("pref_schedule_text", "now")
            editor.apply()

            findViewById<TextView>(R.id.tvTimeSet).text = "Now"
            scheduleTime = System.currentTimeMillis() + 3000 // 3 seconds from current time
            scheduleDate = setDate(scheduleTime)

            uri = null
            findViewById<View>(R.id.ivDefaultImage).visibility = View.VISIBLE
            findViewById<View>(R.id.ivContactImage).visibility = View.INVISIBLE
            findViewById<View>(R.id.ivRemoveImage).visibility = View.GONE

            // 180000 ms is three minutes. The ad dialog is offered only when the call is further
            // off than that, an interstitial is loaded, and the gap since the last show has
            // passed.
            if (timeLeft > 180000) {
                if (interstitialAd.isAdLoaded) {

                    if (pref.getLong("ad_shown_time", 0L) != 0L) {
                        if (pref.getLong("ad_shown_time", 0) + fb_inter_show_time > System.currentTimeMillis()) {
                            return
                        }
                    }

                    showAdDialog()
                }
            }
        }

    }

    private fun launchAudioActivity() {

        val audioIntent = Intent(this, AudioActivity::class.java)
        // Starts AudioActivity with the URI-read grant flag; the chosen audio comes back under
        // REQUEST_AUDIO.
        audioIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivityForResult(audioIntent, REQUEST_AUDIO)

    }

    /**
     * The picked contact URI comes back under PICK_CONTACT.
     */
    private fun selectContact() {
        // Select Phone Contacts
        val intentPickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)

        startActivityForResult(intentPickContact, PICK_CONTACT)
    }

    /**
     * Branches on the request code. Only the contact and gallery branches check resultCode; the
     * date, audio and device branches act whenever data is not null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var contactUri: Uri? = null

        if (requestCode == PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {
                var contactId = ""
                var contactName = ""
                var contactNumber = ""
                // Three queries run in turn: the picked contact row gives the name and id, the
                // phone table gives the first number, and the data table shows whether a photo row
                // exists.
                if (data != null) {
                    var idIndex = -1
                    var cursor: Cursor?
                    var cursorPhoto: Cursor?
                    var cursorPhone: Cursor?


                    cursor = contentResolver?.query(data.data!!, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID)
                            val hasPhoneIndex: Int = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                            val nameIndex: Int = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                            if (nameIndex != -1) {
                                contactName = cursor.getString(nameIndex)
                            }
                            // The id is taken when the HAS_PHONE_NUMBER column exists, whatever
                            // its value; without an id, number and photo stay empty.
                            if (hasPhoneIndex != -1 && idIndex != -1) {
                                contactId = cursor.getString(idIndex)
                            }
                        }
                        cursor.close()
                    }


                    if (idIndex != -1 && contactId != "") {
                        cursorPhone = contentResolver?.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                arrayOf(contactId),
                                null
                        )
                        // Only the first phone row is used; no row, or no NUMBER column, leaves
                        // contactNumber empty.
                        val phoneNumberIndex: Int = if (cursorPhone != null) {
                            if (cursorPhone.moveToFirst()) {
                                cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            } else -1
                        } else -1
                        if (cursorPhone != null && phoneNumberIndex != -1) {
                            contactNumber = cursorPhone.getString(phoneNumberIndex)
                        }
                        cursorPhone?.close()


                        cursorPhoto = contentResolver?.query(
                                ContactsContract.Data.CONTENT_URI,
                                null, ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "='" +
                                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                                arrayOf(contactId),
                                null
                        )
                        if (cursorPhoto != null) {
                            if (cursorPhoto.moveToFirst()) {

                                // toLong is safe at this point because contactId came from the _ID
                                // column and is not empty.
                                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.toLong())
                                uri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)

                            }
                        }
                        cursorPhoto?.close()
                    }
                }

                // uri is replaced here in every case by getPhotoUri, which runs the photo-row
                // check again on its own.
                uri = getPhotoUri(contactId)


                findViewById<EditText>(R.id.tf_name).setText(contactName)
                findViewById<EditText>(R.id.tf_phone_numbers).setText(contactNumber)

                Log.d("URI", "uri " + contactUri)


                // Without a photo the default image comes back, so a photo from an earlier pick
                // does not stay on screen.
                if (uri != null) {

                    findViewById<View>(R.id.ivDefaultImage).visibility = View.INVISIBLE
                    findViewById<View>(R.id.ivContactImage).visibility = View.VISIBLE
                    findViewById<View>(R.id.ivRemoveImage).visibility = View.VISIBLE

                    Glide.with(this)
                            .load(uri)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(findViewById<CircleImageView>(R.id.ivContactImage))
                } else {
                    findViewById<View>(R.id.ivContactImage).visibility = View.INVISIBLE
                    findViewById<View>(R.id.ivRemoveImage).visibility = View.INVISIBLE
                    findViewById<View>(R.id.ivDefaultImage).visibility = View.VISIBLE
                }
            }
        } else if (requestCode == REQUEST_DATE_SET) {

            // The date screen returns the text date, the epoch milliseconds and the label
            // together; the label is shown even when no data came back, using the last
            // scheduleText.
            if (data != null) {
                scheduleDate = data.getStringExtra("date_set")!!
                scheduleTime = data.getLongExtra("date_set_m", 3000)
                scheduleText = data.getStringExtra("date_set_text")!!

            }
            findViewById<TextView>(R.id.tvTimeSet).text = scheduleText
        } else if (requestCode == REQUEST_AUDIO) {
            // audioPath and audioName are read with !!, so a result missing either extra throws.
            if (data != null) {
                audioPath = data.getStringExtra("audio")!!
                audioName = data.getStringExtra("name")!!
                findViewById<TextView>(R.id.tvAudioName).text = audioName
            }
        } else if (requestCode == REQUEST_DEVICE) {

            if (data != null) {

                // Only the label changes here; setNotification reads the device index from
                // "pref_device_pos".
                findViewById<TextView>(R.id.tvSelectedDevice).text = data.getStringExtra("device_name")

            }


        } else if (requestCode == RESULT_LOAD_IMG) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A null data URI puts the default image view back.
                    uri = data.data

                    if (uri != null) {

                        findViewById<View>(R.id.ivDefaultImage).visibility = View.INVISIBLE
                        findViewById<View>(R.id.ivContactImage).visibility = View.VISIBLE
                        findViewById<View>(R.id.ivRemoveImage).visibility = View.VISIBLE

                        // The image is decoded at 200x200 pixels for the round preview.
                        Glide.with(this)
                                .load(uri)
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(findViewById<CircleImageView>(R.id.ivContactImage))
                    } else {
                        findViewById<View>(R.id.ivContactImage).visibility = View.INVISIBLE
                        findViewById<View>(R.id.ivRemoveImage).visibility = View.INVISIBLE
                        findViewById<View>(R.id.ivDefaultImage).visibility = View.VISIBLE

                    }


                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returns the contact's photo URI, the contact URI with the id appended and the photo
     * directory appended, for example id "42" gives that path for 42. It returns null when the
     * query gives no cursor, finds no photo row, or throws. toLong runs outside the try block, so
     * an id that is not numeric throws to the caller.
     */
    private fun getPhotoUri(contactID: String): Uri? {
        var cursor: Cursor? = null

        try {
            cursor = this.contentResolver
                    .query(
                            ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND "
                            + ContactsContract.Data.MIMETYPE + "='" +
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", arrayOf(contactID), null
                    ) ?: return null
            if (!cursor.moveToFirst()) {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID.toLong())
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
    }

    /**
     * Formats in the default locale and time zone as 24-hour time followed by month/day/year, for
     * example 14:05:09 03/07/2024.
     */
    private fun setDate(milli: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss MM/dd/yyyy")
        return simpleDateFormat.format(Date(milli))
    }

    /**
     * Returns true only when the permission is already granted. On API 23 and up it asks and
     * returns false; below 23, a permission that is not granted returns false without asking.
     */
    private fun requestPerm(permission: String, request: Int): Boolean {
        hasPermission = false


        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(permission), request)
            }
        } else {
            hasPermission = true
        }
        return hasPermission
    }

    /**
     * Only the first entry of the results is checked. Empty results, which occur when the request
     * is interrupted, return without action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == REQUEST_CONTACT) {

            if (grantResults.isNotEmpty()) {
                if ((permissions[0] == READ_CONTACTS) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    hasPermission = true
                    selectContact()
                }
            } else {
                return
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.isNotEmpty()) {
                if ((permissions[0] == READ_EXTERNAL_STORAGE) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    hasPermission = true
                    if (audioSelected) {
                        launchAudioActivity()
                    } else if (settingsSelected) {
                        startActivity(Intent(this, SettingsActivity::class.java))
                    } else if (imageSelected) {
                        pickFromGallery()
                    } else if (callSelected) {
                        saveData()
                    }
                } else {
                    // A storage denial shows the explanation dialog only in the call flow; the
                    // other actions simply stop.
                    if (callSelected) {
                        showdialog()
                    }
                }
            } else {
                return
            }

        }
    }

    /**
     * Creates a new MoPubView, adds it to the container and starts loading it. When the banner
     * loads, the container is cleared and the view is added again on a white background. A failed
     * load only makes sure the placeholder is visible.
     */
    private fun initMopubBannerAd() {


        moPubView = MoPubView(this)
        moPubView.setAdUnitId(resources.getString(R.string.mopub_id))

        findViewById<LinearLayout>(R.id.LtAddFragment).addView(moPubView)
        moPubView.loadAd()

        moPubView.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {

                findViewById<View>(R.id.LtAdQuotes).visibility = View.INVISIBLE


                if (findViewById<View>(R.id.LtAddFragment) != null) {
                    val linearLayout = findViewById<LinearLayout>(R.id.LtAddFragment)
                    linearLayout.removeAllViews()
                    findViewById<LinearLayout>(R.id.LtAddFragment).setBackgroundColor(resources.getColor(R.color.colorWhite))

                    linearLayout.addView(moPubView)
                }

            }

            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {


                findViewById<View>(R.id.LtAdQuotes).visibility = View.VISIBLE

            }

            override fun onBannerClicked(banner: MoPubView) {}
            override fun onBannerExpanded(banner: MoPubView) {}
            override fun onBannerCollapsed(banner: MoPubView) {}
        }

    }
}
