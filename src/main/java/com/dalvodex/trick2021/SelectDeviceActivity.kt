/*
 * Shows a two-column grid of seven call-screen styles, lets the user pick one, and then either
 * previews it or saves it and closes. A tap in the grid reaches deviceSelected, which stores the
 * choice in the shared selectedDevice. Done writes that choice to preferences and returns its name
 * in the result intent. Preview launches the matching call activity once storage read permission
 * is granted. AdMob and MoPub interstitials are loaded in onCreate, spaced by a shared
 * "inter_ad_shown_time" timestamp, and one is offered through a dialog before the screen closes.
 */
package com.dalvodex.trick2021

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvodex.trick2021.aamryqnr.DeviceDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd as AdmobInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

import java.util.ArrayList
import java.util.Calendar

/**
 * Implements the adapter's selection callback so grid taps arrive in deviceSelected, and the click
 * listener shared by the Preview and Done buttons.
 */
class SelectDeviceActivity : AppCompatActivity(), View.OnClickListener,
    DeviceInterfaceListAdapter.DeviceSelectClickListener {
    lateinit var deviceInterfaceListAdapter: DeviceInterfaceListAdapter
    var devicePosition = 0
    /**
     * Assigned only in loadInterstitial; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interstitialAd: InterstitialAd
    /**
     * Non-null only while a loaded AdMob ad is waiting to be shown; it is cleared on load failure,
     * on show and on dismiss, so each loaded ad is shown at most once.
     */
    var mAdmobInterstitial: AdmobInterstitialAd? = null
    var mInterstitial: MoPubInterstitial? = null
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * These defaults are replaced in onCreate by stored preference values, with the same numbers
     * as fallbacks; inter_day_limit caps AdMob interstitial shows per calendar day.
     */
    var inter_day_limit = 3
    private var inter_click_time: Long = 18000000
    /**
     * Values are milliseconds compared with System.currentTimeMillis(): 3600000 is one hour, the
     * minimum gap after the last recorded interstitial before AdMob or MoPub loads another.
     */
    private var inter_show_time: Long = 3600000
    /**
     * 21600000 ms is six hours, checked only by the Facebook loader against its own
     * "ad_shown_time" key.
     */
    var fb_inter_show_time: Long = 21600000
    var admob_click_day_limit = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_device)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must run before the adapter is built below, because the adapter receives
        // device_interfaces, a lateinit that is unset until this call.
        getDeviceList()
        // pref has to be assigned before the ad loaders run, since they read and write through
        // this companion field.
        pref = getSharedPreferences(VERSION_NUMBER, MODE_PRIVATE)
        // Restores the last saved choice and passes it to the adapter as the starting selection;
        // with nothing saved it is 0, the first entry.
        selectedDevice = pref.getInt("pref_device_pos", 0)
        inter_day_limit = pref.getInt("inter_day_limit", 3)
        inter_click_time = pref.getLong("inter_click_time", 18000000)
        inter_show_time = pref.getLong("inter_show_time", 3600000)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)

        deviceInterfaceListAdapter = DeviceInterfaceListAdapter(
            this,
            device_interfaces,
            selectedDevice
        )
        // Two columns, so the seven entries fill four rows, with the last row holding one item.
        val layoutManager = GridLayoutManager(this, 2)
        val rcvDeviceList = findViewById<RecyclerView>(R.id.rcvDeviceList)
        rcvDeviceList.layoutManager = layoutManager
        rcvDeviceList.adapter = deviceInterfaceListAdapter
        findViewById<Button>(R.id.btPreview).setOnClickListener(this)
        findViewById<Button>(R.id.btDone).setOnClickListener(this)

        // Both networks start loading here, and each loader returns early if an interstitial was
        // recorded less than inter_show_time ago.
        loadMopubInterstitial()


        loadAdmobInterstitial()

    }


    /**
     * Loads only while today's show count is below inter_day_limit and inter_show_time has passed
     * since the last show. Example: limit 3, count 2, last show 40 minutes ago with a one-hour
     * gap, so 40 < 60 and it returns without loading.
     */
    private fun loadAdmobInterstitial() {
        Log.d("AdMobInter", "load ad")
        if (getAdmobInterShowCount() < inter_day_limit) {
            // A stored 0 means no interstitial has been recorded yet, so the spacing check is
            // skipped.
            if (pref.getLong("inter_ad_shown_time", 0) != 0L) {
                if ((pref.getLong("inter_ad_shown_time", 0) + inter_show_time) > System.currentTimeMillis()) {
                    return
                }
            }
            val adRequest = AdRequest.Builder().build()
            AdmobInterstitialAd.load(this,
                resources.getString(R.string.admob_interstitial_id),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: AdmobInterstitialAd) {
                        mAdmobInterstitial = interstitialAd
                        // The callback is attached at load time, so the counters update whenever
                        // the ad is later shown from the dialog.
                        mAdmobInterstitial?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    mAdmobInterstitial = null
                                }

                                override fun onAdShowedFullScreenContent() {
                                    // Clearing the reference stops the same ad from being shown
                                    // twice and makes Done finish directly next time.
                                    mAdmobInterstitial = null
                                    Log.d("ADMOBinter", "ad shown in quote list activity ")
                                    val ad_time_shown = System.currentTimeMillis()
                                    var editor = pref.edit()
                                    // This timestamp is shared with the MoPub loader, so an AdMob
                                    // show also delays the next MoPub load.
                                    editor.putLong("inter_ad_shown_time", ad_time_shown)

                                    val cal = Calendar.getInstance()
                                    // Days are compared by DAY_OF_YEAR only: a different day
                                    // restarts the count at 1, and the same day adds one, so a
                                    // stored 2 becomes 3.
                                    val today = cal[Calendar.DAY_OF_YEAR]
                                    if (pref.getInt("inter_admob_shown_day", 0) != today) {
                                        editor.putInt("inter_admob_shown_day", today)
                                        editor.putInt("inter_admob_count", 1)
                                    } else {
                                        editor.putInt(
                                            "inter_admob_count",
                                            pref.getInt("inter_admob_count", 0) + 1
                                        )
                                    }
                                    editor.apply()

                                }
                            }
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mAdmobInterstitial = null
                    }
                })

        }
    }

    /**
     * Uses the same shared-timestamp spacing as AdMob but has no daily cap; load() runs
     * asynchronously, so isReady is checked later before showing.
     */
    private fun loadMopubInterstitial() {
        if (pref.getLong("inter_ad_shown_time", 0) != 0L) {
            if ((pref.getLong("inter_ad_shown_time", 0) + inter_show_time) > System.currentTimeMillis()) {
                return
            }
        }
        mInterstitial = MoPubInterstitial(this, resources.getString(R.string.mopub_interstitial_id))
        if (mInterstitial != null) {
            mInterstitial!!.load()
        }


    }

    /**
     * Does nothing unless the MoPub ad has finished loading; the listener's onInterstitialShown
     * writes the shared show time that both loaders check.
     */
    private fun showMopubInterstitial() {
        mInterstitial?.let {
            if (it.isReady) {
                it.show()
                it.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                    }

                    override fun onInterstitialFailed(
                        interstitial: MoPubInterstitial,
                        errorCode: MoPubErrorCode
                    ) {
                    }

                    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                        val ad_time_shown = System.currentTimeMillis()
                        var editor = pref.edit()
                        editor.putLong("inter_ad_shown_time", ad_time_shown)
                        editor.apply()
                    }

                    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                    }

                    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                    }

                }

            }
        }
    }

    /**
     * Builds a Facebook interstitial and loads it unless its own "ad_shown_time" key is less than
     * six hours old; the displayed callback refreshes that key.
     */
    private fun loadInterstitial() {
        interstitialAd =
            InterstitialAd(this, resources.getString(R.string.facebook_interstitial_id))
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                val ad_time_shown = System.currentTimeMillis()
                var editor = pref.edit()
                editor.putLong("ad_shown_time", ad_time_shown)
                editor.apply()
            }

            override fun onInterstitialDismissed(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }

        // As in the other loaders, 0 means never shown, and a recent show returns before loadAd is
        // called.
        if (pref.getLong("ad_shown_time", 0) != 0L) {
            if ((pref.getLong(
                    "ad_shown_time",
                    0
                ) + fb_inter_show_time) > System.currentTimeMillis()
            ) {
                return
            }
        }

        // CacheFlag.ALL asks the SDK to prefetch all of the ad's assets along with the load.
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener)
                .withCacheFlags(CacheFlag.ALL).build()
        )

    }

    /**
     * Returns the number of AdMob interstitials shown today. On a new day it stores today and
     * resets the count to 0, so the next onAdShowedFullScreenContent sees a matching day and
     * increments from there. Example: stored day 40, today 41, returns 0.
     */
    private fun getAdmobInterShowCount(): Int {
        var cnt = 0
        val editor = pref.edit()
        val shown_day = pref.getInt("inter_admob_shown_day", 0)
        val cal = Calendar.getInstance()
        val today = cal[Calendar.DAY_OF_YEAR]
        if (today != shown_day) {
            editor.putInt("inter_admob_shown_day", today)
            editor.putInt("inter_admob_count", 0)
            editor.apply()
        } else {
            cnt = pref.getInt("inter_admob_count", 0)
        }
        return cnt

    }

    /**
     * Same daily reset pattern as getAdmobInterShowCount, applied to the "ad_click_day" and
     * "ad_click_count" keys.
     */
    private fun getAdmobClickCount(): Int {
        var cnt = 0
        val editor = pref.edit()
        val shown_day = pref.getInt("ad_click_day", 0)
        val cal = Calendar.getInstance()
        val today = cal[Calendar.DAY_OF_YEAR]
        if (today != shown_day) {
            editor.putInt("ad_click_day", today)
            editor.putInt("ad_click_count", 0)
            editor.apply()
        } else {
            cnt = pref.getInt("ad_click_count", 0)
        }
        return cnt

    }

    /**
     * Each entry's id equals its list index, and setDevice's branches use the same numbers, so
     * reordering here also changes which activity Preview opens.
     */
    private fun getDeviceList() {
        // A fresh list on each onCreate means the shared companion list never collects duplicates
        // across activity instances.
        device_interfaces = ArrayList()
        device_interfaces.add(DeviceDetails(0, R.drawable.screenshot_moto, getString(R.string.nougat)))

        device_interfaces.add(
            DeviceDetails(1, R.drawable.screenshot_samsung, getString(R.string.samsung_s7))
        )

        device_interfaces.add(
            DeviceDetails(2, R.drawable.xioami_9_screenshot, getString(R.string.xiaomi_9))
        )

        device_interfaces.add(DeviceDetails(3, R.drawable.screenshot_ios, getString(R.string.ios)))
        device_interfaces.add(
            DeviceDetails(4, R.drawable.screenshot_oppo, getString(R.string.oppo))
        )
        device_interfaces.add(
            DeviceDetails(5, R.drawable.screenshot_s10, getString(R.string.s10))
        )
        // Entries 3 and 6 share one label string; only the screenshot and the preview activity
        // tell them apart.
        device_interfaces.add(
            DeviceDetails(6, R.drawable.ios_slide, getString(R.string.ios))
        )

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btDone -> {
                var editor = pref.edit()
                // The position lets onCreate restore the grid selection later, and the stored name
                // is looked up from the list at that same index.
                editor.putInt("pref_device_pos", selectedDevice)
                editor.putString("pref_device_name", device_interfaces.get(selectedDevice).name)
                editor.apply()
                Log.d("Selected1", "device pos  " + selectedDevice)
                val returnIntent = Intent()
                returnIntent.putExtra("device_name", device_interfaces.get(selectedDevice).name)

                // The result code passed is REQUEST_DEVICE (5), and the chosen name travels in the
                // "device_name" extra.
                setResult(REQUEST_DEVICE, returnIntent)

                // The dialog appears only if an ad is ready to show, with AdMob checked first;
                // otherwise the activity closes at once.
                if (mAdmobInterstitial != null || (mInterstitial != null && mInterstitial!!.isReady)) {
                    showAdDialog()
                } else {
                    finish()
                }


            }
            R.id.btPreview -> {
                // Preview opens immediately only if permission is already granted; otherwise the
                // grant arrives in onRequestPermissionsResult, which calls setDevice itself.
                if (requestPerm("android.permission.READ_EXTERNAL_STORAGE", REQUEST_STORAGE)) {
                    setDevice(selectedDevice)
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. That shows the AdMob ad if one is
     * loaded, otherwise a ready MoPub ad, and then dismisses the dialog and finishes.
     */
    private fun showAdDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.ad_alert_device)
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.ok,
            DialogInterface.OnClickListener { dialog, which ->
                if (mAdmobInterstitial != null) {
                    showAdmobInterstitial()
                } else if (mInterstitial != null && mInterstitial!!.isReady) {
                    showMopubInterstitial()
                }
                dialog.dismiss()
                finish()
            })

        builder.create().show()
    }

    private fun showAdmobInterstitial() {
        mAdmobInterstitial?.show(this)
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it requests it on API 23
     * and above and returns false, and the outcome comes back through onRequestPermissionsResult
     * with the same requestCode.
     */
    private fun requestPerm(permission: String, requestCode: Int): Boolean {
        hasPermission = false
        if (ActivityCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(permission),
                    requestCode
                )
            }
        } else {
            hasPermission = true
        }
        return hasPermission
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only records the position; nothing is saved until Done is pressed.
     */
    override fun deviceSelected(position: Int) {
        Log.d("Selected1", "DEvice is " + position)
        selectedDevice = position

    }

    /**
     * Kept in the companion, so this state is shared across instances and outlives a single
     * activity; the lateinit fields are set in onCreate.
     */
    companion object {
        lateinit var adView: AdView
        lateinit var pref: SharedPreferences
        var selectedDevice = 0
        internal lateinit var device_interfaces: ArrayList<DeviceDetails>
        /**
         * Used as the preference file name; changing it would leave the saved selection and ad
         * counters in the old file.
         */
        private var VERSION_NUMBER = "fake_data"
        private var REQUEST_DEVICE = 5
        private var REQUEST_STORAGE = 6
        internal var hasPermission = false
    }

    /**
     * Same day-based reset as the other counters, on the "banner2_ad_shown_day" and
     * "banner2_ad_count" keys: returns 0 on a new day, otherwise the stored count.
     */
    fun getAdmobShowCount(): Int {
        var cnt = 0
        val editor = pref.edit()
        val shown_day = pref.getInt("banner2_ad_shown_day", 0)
        val cal = Calendar.getInstance()
        val today = cal[Calendar.DAY_OF_YEAR]
        if (today != shown_day) {
            editor.putInt("banner2_ad_shown_day", today)
            editor.putInt("banner2_ad_count", 0)
            editor.apply()
        } else {
            cnt = pref.getInt("banner2_ad_count", 0)
        }
        return cnt

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues only for the storage request code with its first permission granted; a denial
        // leaves hasPermission false and no preview opens.
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            permissions[0] == "android.permission.READ_EXTERNAL_STORAGE" &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            hasPermission = true
            setDevice(selectedDevice)


        }
    }

    /**
     * Opens the call screen matching the position with "fake_call" set to "preview"; a position
     * outside 0 to 6 matches no branch and nothing opens.
     */
    private fun setDevice(position: Int) {

        when (position) {
            0 -> {
                val intent = Intent(this, AndroidNougatCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)
            }

            1 -> {
                val intent = Intent(this, SamsungCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)

            }

            2 -> {
                val intent = Intent(this, AndroidXiaomi9CallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)
            }
            3 -> {

                val intent = Intent(this, iosCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)

            }
            4 -> {

                val intent = Intent(this, OppoCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)
            }

            5 -> {
                val intent = Intent(this, Samung9CallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)

            }

            6 -> {
                val intent = Intent(this, IosCallSlideActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(intent)

            }
        }

    }
}
