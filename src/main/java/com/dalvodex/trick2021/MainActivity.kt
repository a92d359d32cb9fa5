/*
 * Runs the app's main screen: a two-tab pager over a call page and a history page, plus one banner
 * slot filled from one ad source after another. On create it opens a private preferences file,
 * starts a background fetch of remote settings and a background load of call history, links the
 * tabs to the pager, and then picks a banner source. Daily show and click counters, last click
 * times and the remote limits all live in that preferences file, keyed by day of year, so a later
 * launch reads what an earlier one wrote. AdMob is tried first within those limits and MoPub is
 * the fallback. Menu, back-press and dialog handlers cover sharing, store links, forced update and
 * suspension.
 */
package com.dalvodex.trick2021

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dalvodex.trick2021.aamryqnr.CallDetails
import com.dalvodex.trick2021.aamryqnr.DeviceDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.review.ReviewManagerFactory
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

import java.util.Calendar

/**
 * Main activity; uses [SectionsPagerAdapter] to create a tab pager
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: SharedPreferences

    var mForceRedirect = false
    /*
    * banner admob inhouse part
    * */
    lateinit var adHolder: LinearLayout
    private lateinit var nativeBannerAd: NativeBannerAd
    private lateinit var nativeAdLayout: NativeAdLayout
    private lateinit var adView: LinearLayout
    lateinit var nativeContainer: NativeAdLayout
    lateinit var ltAdFragment: LinearLayout
    /**
     * A new AdView is built on each initAdmobBanner call; on load it is moved into LtAddFragment
     * in place of whatever was there.
     */
    lateinit var adMobBannerView: AdView
    /**
     * Recreated on every initMopubBannerAd call, so only the latest instance is ever added to the
     * container.
     */
    lateinit var moPubView: MoPubView

    /**
     * Icon order matches tab order: index 0 goes to the first tab and index 1 to the second, as
     * applied in setTabIcons.
     */
    val tabIcons = arrayOf(R.drawable.ic_phone_call, R.drawable.ic_notebook)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(toolbar1)

        //Init admob

        MobileAds.initialize(this) {}

        // VERSION_NUMBER is the preferences file name, so every key read and written in this class
        // shares that single file.
        pref = getSharedPreferences(VERSION_NUMBER,Context.MODE_PRIVATE)

        RedirectInfoFetch().execute()


        // Loads call history off the main thread; the result replaces AppData's shared list only
        // when the task finishes, so the History page can briefly show the old contents.
        Async(CallHistoryDBOpenHelper(this)).execute()


        //tab layout
        tabs.addTab(tabs.newTab().setText("Call"))
        // tabs.tabCount is read on the next line, so both tabs must be added first; the adapter is
        // built for exactly that count (2).
        tabs.addTab(tabs.newTab().setText("History"))
        tabs.tabGravity = TabLayout.GRAVITY_FILL

        //Pager adapter
        val adapter = SectionsPagerAdapter(this,supportFragmentManager, tabs.tabCount)
        view_pager.adapter = adapter
        // setupWithViewPager repopulates the tabs from the adapter's pages, which is why the icons
        // are applied later in setTabIcons rather than on the tabs created above.
        tabs.setupWithViewPager(view_pager)
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped. Together they keep the two in step in both
        // directions.
        view_pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                view_pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        setTabIcons()
        AudienceNetworkAds.initialize(this)
        //init
        setInhouseBannerHeight()
        getDeviceList()
        initMopub()
        val editor = pref.edit()
        // The review prompt is skipped on the first launch and is offered, one second after start,
        // on every later launch.
        if (pref.getBoolean("firstLaunch", true)) {
            editor.putBoolean("firstLaunch", false)
        } else {
            Handler().postDelayed({ initReview() }, 1000)
        }
        editor.apply()

        // Acts only on flags saved by an earlier RedirectInfoFetch, since the fetch started above
        // has not yet returned.
        reqPlayFabUpdate()
        // The placeholder banner is itself clickable; onClick opens a store listing when it is
        // tapped.
        LtAdQ.setOnClickListener(this)


       //init banner
        nativeContainer = findViewById<NativeAdLayout>(R.id.native_banner_ad_container)
        //switch on banner
        admob_click_day_limit = pref.getInt("admob_click_day_limit",2)
        fb_banner_day_limit=pref.getInt("fb_banner_day_limit",10)

        banner_click_time=pref.getLong("banner_click_time",3600000)
        fb_banner_click_time=pref.getLong("fb_banner_click_time",7200000)
        fb_inter_show_time=pref.getLong("fb_inter_show_time",21600000)

        // Must run last, after the limits above are loaded, because its show-or-fallback decision
        // compares the counters against those fields.
        initAdmobBanner()//init with google ads banner
    }

    /**
     * Picks AdMob or MoPub for the banner slot. If today's click count is at the limit, MoPub is
     * used. Otherwise, a click within the last banner_click_time also sends it to MoPub. Failing
     * both, AdMob loads while today's show count is 4 or less. For example, with the limit at 2,
     * one click at 10:00 and a one-hour window, a call at 10:30 goes to MoPub, while one at 11:05
     * with 3 shows today loads AdMob.
     */
    private fun initAdmobBanner() {
        adMobBannerView = AdView(this)

        // The adaptive size depends on the current width and orientation, so the height stored
        // below belongs to that orientation only.
        val adSize = getAdSize()
        //save banner size
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Saved only once per orientation; later sizes are ignored. setInhouseBannerHeight
            // uses this value on the next launch to size the placeholder.
            if (!pref.contains("banner_height_portrait")) {
                pref.edit().putInt("banner_height_portrait", adSize.height).apply()
            }
        } else {
            if (!pref.contains("banner_height_landscape")) {
                pref.edit().putInt("banner_height_landscape", adSize.height).apply()
            }
        }
        adMobBannerView.setAdSize(adSize)

        adMobBannerView.adUnitId = resources.getString(R.string.admob_banner_id)
        val adRequest: AdRequest = AdRequest.Builder().build()

        // The listener is attached before loadAd is called further down, so no callback from this
        // request can be missed.
        adMobBannerView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The placeholder is hidden only once a real banner exists; when loading fails it
                // keeps its state and MoPub is tried instead.
                LtAdQ.visibility = View.INVISIBLE
                if(LtAddFragment != null)
                {
                    // The container is cleared before adding, so it holds at most one banner at a
                    // time.
                    LtAddFragment.removeAllViews()
                    LtAddFragment.setBackgroundColor(resources.getColor(R.color.colorWhite))

                    LtAddFragment.addView(adMobBannerView)
                }
                // Only the day of year is compared, so the count restarts whenever that number
                // changes. The first load on a new day stores 1, and each later load adds 1.
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val last_day = pref.getInt("banner_admob_shown_day" , 0)
                val editor = pref.edit()
                if (last_day != currentDay) {
                    editor.putInt("banner_admob_shown_day", currentDay)
                    editor.putInt("banner_admob_count", 1)
                } else {
                    val adcount_day = pref.getInt("banner_admob_count" , 0)
                    editor.putInt("banner_admob_count", adcount_day + 1)
                }
                editor.apply()

            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Any AdMob load failure falls through to MoPub; there is no retry of AdMob.
                initMopubBannerAd()
            }

            // Opening and clicking share the same bookkeeping: both store the click time that
            // starts the banner_click_time cool-down and raise today's click count, resetting it
            // to 1 on a new day.
            override fun onAdOpened() {
                val editor = pref.edit()
                val adclickTime = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", adclickTime)
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val last_day = pref.getInt("ad_click_day" , 0)
                if (last_day != currentDay) {
                    editor.putInt("ad_click_day", currentDay)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val adcount_day = pref.getInt("ad_click_count" , 0)
                    editor.putInt("ad_click_count", adcount_day + 1)
                }
                editor.apply()
            }

            override fun onAdClicked() {
                val editor = pref.edit()
                val adclickTime = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", adclickTime)
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val last_day = pref.getInt("ad_click_day" , 0)
                if (last_day != currentDay) {
                    editor.putInt("ad_click_day", currentDay)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val adcount_day = pref.getInt("ad_click_count" , 0)
                    editor.putInt("ad_click_count", adcount_day + 1)
                }
                editor.apply()
            }

            override fun onAdClosed() {}
        }
        // Both getters reset their stored counter when the day has changed, so these calls also
        // write to preferences before any ad is loaded.
        val admobAdShowCount = getAdmobShowCount()
        val admobAdClickCount = getAdmobClickCount()


        if (admobAdClickCount < admob_click_day_limit) {

            // A stored time of 0 means no click has ever been recorded, so the cool-down check is
            // skipped and only the show count decides.
            if(pref.getLong("banner_admob_click_time",0) != 0L)
            {
            if(pref.getLong("banner_admob_click_time",0) + banner_click_time > System.currentTimeMillis())
            {
                initMopubBannerAd()
            }
            else
            {
                if (admobAdShowCount <= 4)
                {
                    adMobBannerView.loadAd(adRequest)
                }
                else
                {
                    initMopubBannerAd()
                }
            }
            }
            else
            {
                if (admobAdShowCount <= 4)
                {
                    adMobBannerView.loadAd(adRequest)
                }
                else
                {
                    initMopubBannerAd()
                }
            }

        } else {
            initMopubBannerAd()
            Log.d("FacebookBanner", "start")
        }
    }

    private fun initFacebookBanner() {
        nativeBannerAd = NativeBannerAd(this, resources.getString(R.string.facebook_first_native_banner_id))
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                LtAdQ.visibility = View.VISIBLE
                initMopubBannerAd()
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("FacebookBanner", "Ad Loaded")
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    LtAdQ.visibility = View.VISIBLE
                    return
                }
                LtAdQ.visibility = View.INVISIBLE
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd, nativeContainer)
                val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val last_day = pref.getInt("banner_ad_shown_day" , 0)
                val editor = pref.edit()
                if (last_day != currentDay) {
                    editor.putInt("banner_ad_shown_day", currentDay)
                    editor.putInt("banner_ad_count", 1)
                } else {
                    val adcount_day = pref.getInt("banner_ad_count" , 0)
                    editor.putInt("banner_ad_count", adcount_day + 1)
                }
                editor.apply()
            }

            override fun onAdClicked(ad: Ad) {
                val editor = pref.edit()
                val adclickTime = System.currentTimeMillis()
                Log.d("adcount", "is clicked")
                editor.putLong("banner_ad_click_time", adclickTime)
                editor.apply()
            }

            override fun onLoggingImpression(ad: Ad) {}
        }

        // For an ad to show, call loadAd with the withAdListener method
        val facebookAdShowCount = getFacebookShowCount()

        if(pref.getLong("banner_ad_click_time",0) != 0L) {
            if (pref.getLong("banner_ad_click_time", 0) + fb_banner_click_time > System.currentTimeMillis()) {
                nativeContainer.removeAllViews()
                LtAdQ.visibility = View.VISIBLE
                initMopubBannerAd()
            } else {
                if(facebookAdShowCount <= fb_banner_day_limit){
                    LtAdQ.visibility = View.INVISIBLE
                    nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build()
                    )
                    Log.d("adcount", "is $facebookAdShowCount fb_banner_day_limit" + fb_banner_day_limit)
                }
                else
                {
                    nativeContainer.removeAllViews()
                    LtAdQ.visibility = View.VISIBLE
                    Log.d("adcount1", "is $facebookAdShowCount")
                    initMopubBannerAd()
                }
            }
        } else {
            if(facebookAdShowCount <= fb_banner_day_limit){
                LtAdQ.visibility = View.INVISIBLE
                nativeBannerAd.loadAd(
                    nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build()
                )

                Log.d("adcount", "is $facebookAdShowCount fb_banner_day_limit" + fb_banner_day_limit)
            }
            else
            {
                nativeContainer.removeAllViews()
                LtAdQ.visibility = View.VISIBLE
                Log.d("adcount1", "is $facebookAdShowCount")
                initMopubBannerAd()
            }
        }
    }

    private fun inflateAd(nativeBannerAd: NativeBannerAd, nativeAdLayout: NativeAdLayout) {
        // Unregister last ad
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        this.nativeAdLayout = nativeAdLayout
        val inflater = LayoutInflater.from(this)
        // Inflate the Ad view.
        adView = inflater.inflate(R.layout.native_banner_layout, nativeAdLayout, false) as LinearLayout
        this.nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, nativeBannerAd, this.nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_icon_view)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdSocialContext.text = this.nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the CTA button to listen for clicks.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews)
    }

    /**
     * Last step of the fallback chain. It creates a fresh view, starts the load and then attaches
     * the listener. A failure does nothing, so the slot keeps whatever it showed before, normally
     * the placeholder.
     */
    private fun initMopubBannerAd() {
        moPubView = MoPubView(this)
        moPubView.adUnitId = resources.getString(R.string.mopub_id)
        moPubView.loadAd()
        moPubView.setBannerAdListener(object : MoPubView.BannerAdListener {
            // Replaces the container's contents with the MoPub view, the same swap the AdMob path
            // does, and hides the placeholder.
            override fun onBannerLoaded(banner: MoPubView) {
                LtAdQ.visibility = View.INVISIBLE
                if(LtAddFragment != null)
                {
                    LtAddFragment.removeAllViews()
                    LtAddFragment.setBackgroundColor(resources.getColor(R.color.colorWhite))
                    LtAddFragment.addView(moPubView)
                }
            }

            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
            }

            override fun onBannerClicked(banner: MoPubView) {}
            override fun onBannerExpanded(banner: MoPubView) {}
            override fun onBannerCollapsed(banner: MoPubView) {}
        })
    }

    /**
     * The ad width in dp is the full screen width in pixels divided by density. For example, 1080
     * px at density 2.625 gives 411.43, truncated to 411 dp. getRealMetrics measures the whole
     * display, including system bars.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)
        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Returns today's stored click count, or 0 on a new day. In that case it also writes the new
     * day and a zero count, so the onAdOpened and onAdClicked handlers then continue from the same
     * day.
     */
    private fun getAdmobClickCount():Int {
        val editor: SharedPreferences.Editor = pref.edit()
        var adclickCount = 0
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val last_day = pref.getInt("ad_click_day" , 0)
        if (last_day != currentDay) {
            editor.putInt("ad_click_day", currentDay)
            editor.putInt("ad_click_count", 0)
            editor.apply()
        } else {
            adclickCount = pref.getInt("ad_click_count" , 0)
        }
        return adclickCount
    }

    /**
     * Same day-reset rule as getAdmobClickCount, applied to the banner show counter that
     * onAdLoaded raises.
     */
    private fun getAdmobShowCount():Int {
        val editor: SharedPreferences.Editor = pref.edit()
        var adImpressionCount = 0
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val last_day = pref.getInt("banner_admob_shown_day" , 0)
        if (last_day != currentDay) {
            editor.putInt("banner_admob_shown_day", currentDay)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
        } else {
            adImpressionCount = pref.getInt("banner_admob_count" , 0)
        }
        return adImpressionCount
    }

    private fun getFacebookShowCount():Int {
        val editor: SharedPreferences.Editor = pref.edit()
        var adImpressionCount = 0
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val last_day = pref.getInt("banner_ad_shown_day" , 0)
        if (last_day != currentDay) {
            editor.putInt("banner_ad_shown_day", currentDay)
            editor.putInt("banner_ad_count", 0)
            editor.apply()
        } else {
            adImpressionCount = pref.getInt("banner_ad_count" , 0)
        }
        return adImpressionCount
    }
    /**
     * Suspension is checked first and, when set, wins over forced update. With the default stored
     * version of 0, no update dialog is shown until a fetch has saved a real version.
     */
    private fun reqPlayFabUpdate() {

        val suspended = pref.getBoolean("suspended",false)
        val forceupdate = pref.getBoolean("forceupdate",false)
        val version = pref.getInt("version",0)
        if(suspended)
        {
            suspendDialog()
        }
        else if (forceupdate)
        {
            var verCode :Long =0
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                // versionCode is the int form of the installed build number; it is compared
                // directly with the stored "version".
                verCode = pInfo.versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // If the package lookup failed, verCode stays 0, so any positive stored version brings
            // up the update dialog.
            if(verCode < version)
            {
                updateDialog()
            }
        }

    }


    /**
     * Cancel simply dismisses, so the user can go on using the app; only OK goes to the store.
     */
    private fun updateDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.update_title)
        alertDialog.setMessage(R.string.update_message)
        alertDialog.setPositiveButton(R.string.ok) { dialog, _ ->
            launchMarket()
            dialog.dismiss()
        }
        alertDialog.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        val alert = alertDialog.create()
        alert.show()
    }

    /*Dialog  for suspension message*/
    private fun suspendDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.suspend_title)
        alertDialog.setMessage(R.string.suspend_message)
        alertDialog.setPositiveButton(R.string.ok) { dialog, _ ->
            launchMarket()
            finish()
            dialog.dismiss()
        }
        alertDialog.setNegativeButton(R.string.cancel) { dialog, _ ->
            finish()
            dialog.dismiss()
        }
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Asks for review info and, if that succeeds, starts the review flow. Whether it was shown or
     * not, nothing follows, and a failed request is silently dropped.
     */
    private fun initReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this@MainActivity,reviewInfo!!)
                flow.addOnCompleteListener {
                }
            }
        }
    }

    /**
     * The safe calls skip any missing tab, so this has no effect if the pager supplies fewer than
     * two pages.
     */
    private fun setTabIcons() {
        tabs.getTabAt(0)?.setIcon(tabIcons[0])
        tabs.getTabAt(1)?.setIcon(tabIcons[1])


    }

    /**
     * Initializes the MoPub SDK with the same ad unit id the banner uses. The listener does
     * nothing, and initMopubBannerAd does not wait for it to finish.
     */
    private fun initMopub() {
        val sdkConfiguration = SdkConfiguration.Builder(resources.getString(R.string.mopub_id))
            .withLegitimateInterestAllowed(false)
            .build()
        MoPub.initializeSdk(this,sdkConfiguration,initSdkListener())
    }
    private fun initSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {
        }
    }

    /**
     * This will add device lists
     */
    private fun getDeviceList() {

        //Device data
        val deviceArrayList = ArrayList<DeviceDetails>()
        var deviceDetails = DeviceDetails(0, R.drawable.screenshot_moto, getString(R.string.nougat))
        deviceArrayList.add(deviceDetails)
        deviceDetails = DeviceDetails(1, R.drawable.screenshot_samsung, getString(R.string.samsung_s7))
        deviceArrayList.add(deviceDetails)
        deviceDetails = DeviceDetails(2, R.drawable.xioami_9_screenshot, getString(R.string.xiaomi_9))
        deviceArrayList.add(deviceDetails)
        deviceDetails = DeviceDetails(3, R.drawable.screenshot_ios, getString(R.string.ios))
        deviceArrayList.add(deviceDetails)

        deviceDetails = DeviceDetails(4, R.drawable.screenshot_oppo, getString(R.string.oppo))
        deviceArrayList.add(deviceDetails)
        deviceDetails = DeviceDetails(5, R.drawable.screenshot_s10, getString(R.string.s10))
        deviceArrayList.add(deviceDetails)
        deviceDetails = DeviceDetails(6, R.drawable.ios_slide, getString(R.string.ios))
        deviceArrayList.add(deviceDetails)
        AppData.mDeviceArrayList = deviceArrayList
    }

    /**
     * Does not call super, so Back never closes the screen directly; only the Yes button in
     * showdialog finishes it.
     */
    override fun onBackPressed() {
            showdialog()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /*Dialog  for exit message*/
    private fun showdialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(R.string.exit)
        alertDialog.setPositiveButton(R.string.yes) { dialog, _ ->
            finish()
            dialog.dismiss()
        }
        alertDialog.setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
        val alert = alertDialog.create()
        alert.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Each handled item starts its action and still returns the super result, rather than true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
               R.id.action_privacy_policy -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                   "https://policy.example/privacy-policy.html")))


            R.id.action_rate -> launchMarket()

            R.id.action_share -> shareApp()

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Method to generate intent for sharing app
     */
    private fun shareApp() {
        val appName = getString(R.string.app_name)
        val appPackage = packageName
        val link =
            "Check out the App at: https://play.google.com/store/apps/details?id=$appPackage"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, appName)
        intent.putExtra(Intent.EXTRA_TEXT, link)
        startActivity(Intent.createChooser(intent, "Share via"))
    }

    /**
     * Method to launch Play Store online
     */
    private fun launchMarket() {
        val uri = Uri.parse("market://details?id=$packageName")
        val myAppLinkToMarket =
            Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
        }
    }
    private fun requestPerm() {
        val permissions: Array<String?>
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            permissions = arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        else {
            permissions = arrayOf()
        }
        if (!hasPermissions(permissions))
            ActivityCompat.requestPermissions(
                this,
                permissions,
                REQUEST
            )
    }
    private fun hasPermissions(permissions: Array<String?>): Boolean {
        for (permission in permissions)
            if (permission == null || ActivityCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            )
                return false
        return true
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST) if (grantResults.size == 0)
          finish()
        else {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("MainActivity", "@@@ PERMISSIONS grant")
            }
        }
    }
    /**
     * This loads call history off the main thread and puts it, on the main thread, into the list
     * object AppData already holds, which the History tab shows.
     */
    class Async(val db:CallHistoryDBOpenHelper) : AsyncTask<Void, Void, ArrayList<CallDetails>>() {
        /**
         * Runs on a worker thread, so the database query does not block the UI.
         */
        override fun doInBackground(vararg p0: Void?): ArrayList<CallDetails> {

            return db.getCallHistory()
        }

        /**
         * Runs on the main thread; the list is cleared and refilled in place, not reassigned, so
         * views already holding AppData.mCallArrayList see the new rows.
         */
        override fun onPostExecute(result: ArrayList<CallDetails>?) {
            super.onPostExecute(result)
            AppData.mCallArrayList.clear()
            AppData.mCallArrayList.addAll(result!!)
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Inner class, so it can read the activity's pref. doInBackground only checks the 12-hour
     * interval and queues a Volley request. Volley does the network work and calls the listeners
     * on the main thread after this task has already returned.
     */
    inner class RedirectInfoFetch : AsyncTask<Int, Int, Int>() {
        override fun doInBackground(vararg p0: Int?): Int {

            val lastfetch = pref.getLong("lastfetch_info" , 0)
            // 1000*60*60*12 is 12 hours in milliseconds. With a last fetch at 08:00, a launch at
            // 19:00 (11 h later) skips the request, while one at 20:01 sends it. The initial value
            // of 0 makes the first launch always fetch.
            if(System.currentTimeMillis() - lastfetch > 1000*60* 60*12) {

                val queue = Volley.newRequestQueue(this@MainActivity)
                val url = "https://YOUR-TITLE-ID.playfabapi.com/Server/GetTitleData"

                val stringRequest = object : StringRequest(Method.POST, url,
                    { response ->
                        val editor = pref.edit()

                        // The fetch time is committed before the body is parsed. A reply that
                        // fails to parse (read as an empty object) or lacks code 200 still counts
                        // as a fetch, so no new request is made for 12 hours.
                        editor.putLong("lastfetch_info",System.currentTimeMillis()).commit()
                        val obj = try { JSONObject(response) } catch (e: JSONException) { JSONObject() }
                        // Replies are expected as code 200 with data.Data holding named entries
                        // whose values are JSON strings, which is why each entry is parsed again
                        // with JSONObject.
                        if (obj.has("code")) {
                            if (obj.getInt("code") == 200) {
                                // Each section has its own try, so a bad adlimit entry does not
                                // stop appredirectconfig from being applied.
                                try {
                                    Log.d("plafabfetch", "RedirectInfoFetch adlimit")
                                    val dataobj = obj.getJSONObject("data").getJSONObject("Data")
                                    if (dataobj.has("adlimit")) {

                                        val dataobj_main = JSONObject(dataobj.getString("adlimit"))

                                        // Every key is read before anything is written, so one
                                        // missing or mistyped key throws and none of this
                                        // section's values are saved; the previous stored limits
                                        // stay.
                                        val banner_day_limit = dataobj_main.getInt("banner_day_limit")
                                        val admob_click_day_limit = dataobj_main.getInt("admob_click_day_limit")
                                        val fb_banner_day_limit = dataobj_main.getInt("fb_banner_day_limit")
                                        val banner_click_time = dataobj_main.getLong("banner_click_time")
                                        val fb_banner_click_time = dataobj_main.getLong("fb_banner_click_time")


                                        val inter_day_limit = dataobj_main.getInt("inter_day_limit")
                                        val inter_click_time = dataobj_main.getLong("inter_click_time")
                                        val fb_inter_click_time = dataobj_main.getLong("fb_inter_click_time")
                                        val inter_show_time = dataobj_main.getLong("inter_show_time")
                                        val fb_inter_show_time = dataobj_main.getLong("fb_inter_show_time")


                                        val editor = pref.edit()
                                        editor.putInt("banner_day_limit",banner_day_limit)
                                        editor.putInt("admob_click_day_limit",admob_click_day_limit)
                                        editor.putInt("fb_banner_day_limit",fb_banner_day_limit)
                                        editor.putLong("banner_click_time",banner_click_time)
                                        editor.putLong("fb_banner_click_time",fb_banner_click_time)


                                        editor.putInt("inter_day_limit",inter_day_limit)
                                        editor.putLong("inter_click_time",inter_click_time)
                                        editor.putLong("fb_inter_click_time",fb_inter_click_time)
                                        editor.putLong("inter_show_time",inter_show_time)
                                        editor.putLong("fb_inter_show_time",fb_inter_show_time)
                                        // commit writes synchronously on this main-thread
                                        // callback; the new limits take effect when onCreate next
                                        // reads them.
                                        editor.commit()

                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                try {
                                    val dataobj = obj.getJSONObject("data").getJSONObject("Data")
                                    if (dataobj.has("appredirectconfig")) {
                                        Log.d("plafabfetch", "appredirectconfig")

                                        // A missing key here also throws before the editor is
                                        // built, so forceupdate, suspended, targetApp and version
                                        // are updated together or not at all.
                                        val dataobj_main = JSONObject(dataobj.getString("appredirectconfig"))
                                        val targetapp_pkg = dataobj_main.getString("targetapp")
                                        val bSuspend = dataobj_main.getBoolean("suspended")
                                        val bForceUpdate = dataobj_main.getBoolean("forceupdate")
                                        val iVersion = dataobj_main.getInt("versioncode")

                                        val editor = pref.edit()
                                        editor.putBoolean("forceupdate", bForceUpdate)
                                        editor.putBoolean("suspended", bSuspend)
                                        editor.putString("targetApp", targetapp_pkg)
                                        editor.putInt("version", iVersion)
                                        editor.apply()


                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }

                    },
                    Response.ErrorListener {
                    }) {
                    // Volley sends these headers with the POST; the request body is left empty.
                    override fun getHeaders(): MutableMap<String, String> {
                        val params = HashMap<String, String>()
                        params["X-SecretKey"] = "YOUR_PLAYFAB_SECRET_KEY"
                        params["Content-Type"] = "application/json"
                        return params
                    }
                }

                // Add the request to the RequestQueue.
                queue.add(stringRequest)
            }

            return 0
        }
    }

    /**
     * The only handled id is the placeholder banner, which opens a fixed store listing and shows
     * the same toast as launchMarket if no store app is present.
     */
    override fun onClick(view: View?) {
        when(view?.id)
        {
            R.id.LtAdQ->{
                val uri = Uri.parse("market://details?id=com.example.statussaver")
                val myAppLinkToMarket =
                    Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(myAppLinkToMarket)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        /**
         * Used as the preferences file name in onCreate.
         */
        val VERSION_NUMBER = "fake_data"
        /**
         * Request code for the permission request; onRequestPermissionsResult acts only on results
         * carrying this code.
         */
        private var REQUEST = 2

    }



    public var banner_day_limit=9
    /**
     * Daily cap on AdMob banner clicks; once today's count reaches it, initAdmobBanner sends the
     * slot straight to MoPub.
     */
    public var admob_click_day_limit=2
    public var fb_banner_day_limit=10
    /**
     * Cool-down after an AdMob banner click; while it runs, initAdmobBanner uses MoPub instead.
     */
    public var banner_click_time : Long =3600000L//1 hour
    public var fb_banner_click_time : Long =7200000L//2 hour
    public var fb_inter_show_time : Long =21600000L //6 hour


    /**
     * Sizes the placeholder to the banner height saved for the current orientation, so the slot
     * keeps the same height before and after a banner arrives. For example, 60 dp at 420 dpi gives
     * 157.5 px, stored as 157.
     */
    fun setInhouseBannerHeight()
    {
        val bnnr_height =if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) pref.getInt("banner_height_portrait",60) else pref.getInt("banner_height_landscape",60)
        if(findViewById<View>(R.id.LtAdQ)!=null) {
            val param: ViewGroup.LayoutParams
            param = LtAdQ.layoutParams
            if (param != null) {
                param.height = convertDpToPixel(bnnr_height.toFloat(), this).toInt()
                LtAdQ.layoutParams = param

                // Giving the ad container the same minimum height keeps the layout from jumping
                // when the placeholder is hidden and a banner is added.
                LtAddFragment.minimumHeight = param.height

            }
        }
    }
    /**
     * Scales by densityDpi over the 160 dpi baseline, so 1 dp equals 1 px at 160 dpi and 2.625 px
     * at 420 dpi.
     */
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }

}
