/*
 * Lets the user choose when a schedule fires (now, a fixed offset from ten seconds to thirty
 * minutes, or a custom date and time), saves that choice in SharedPreferences and hands it back to
 * the calling activity as a result Intent. The preset helpers and the date and time picker
 * callbacks all write the same three fields (schedule_time, schedule_text, schedule_date_text) and
 * mark one button selected. setDate turns those fields into the result, and the done button or a
 * valid custom time then saves and finishes. Alongside this, onCreate starts an AdMob banner with
 * MoPub fallback and preloads interstitials, all gated by per-day counters and cooldown timestamps
 * kept in the same preferences.
 */
package com.dalvodex.trick2021

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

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
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_set_time.*

class SetTimeActivity : AppCompatActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    // Single preference store shared by schedule persistence and every ad counter and cooldown; it
    // is assigned in onCreate, so nothing that reads it may run before that.
    lateinit var pref: SharedPreferences

    // Name of the private preferences file that pref opens.
    private val VERSION_NUMBER = "fake_data"
    // Passed to setResult as the result code, so the caller receives 3 rather than RESULT_OK.
    private val REQUEST_DATE_SET = 3

    // Recreated on each initAdmobBanner call and added to LtAdd only once it has loaded.
    lateinit var adMobBannerView: AdView
    // Holds the inflated native banner layout; set by inflateAd.
    lateinit var adView: LinearLayout
    // Container found by inflateAd; initFacebookBanner also clears it directly by id.
    lateinit var nativeAdLayout: NativeAdLayout
    // Created in initFacebookBanner; inflateAd reads its metadata, so it must be assigned first.
    private lateinit var nativeBannerAd: NativeBannerAd
    // A new MoPubView is created on every initMopubBannerAd call, replacing the previous
    // reference.
    lateinit var moPubView: MoPubView
    // Stays null when loadMopubInterstitial returns early during the show cooldown; the done
    // button checks both null and isReady.
    var mInterstitial: MoPubInterstitial? = null

    // Default used until a preset runs or a saved "custom" time is restored.
    private var schedule_time = System.currentTimeMillis() + 3000
    // Label returned as date_set_text; presets give strings like "30 min", and setDate overwrites
    // it with the formatted time only for "custom".
    var schedule_date_text = "now"
    // Key persisted as pref_schedule_text and matched in setscheduleButton; its values are "now",
    // "10s", "30s", "1m", "5m", "15m", "30m" and "custom".
    var schedule_text = "now"
    // Highest daily AdMob banner load count that still allows a load; replaced in onCreate by the
    // stored value, which has the same default.
    var banner_day_limit = 8
    // Once today's click count reaches this value, every banner request for the rest of the day
    // goes to MoPub.
    private var admob_click_day_limit = 2 // daily AdMob banner click limit
    // AdMob interstitial loads are still tried when today's count equals this value, so with the
    // default 3, counts 0 through 3 all pass.
    var inter_day_limit = 3
    // Compared with <=, so with 10 the Facebook banner loads at counts 0 through 10.
    var fb_banner_day_limit = 10
    // Cooldown in milliseconds after an AdMob banner click during which MoPub is used instead;
    // 3600000 ms is one hour.
    private var banner_click_time: Long = 3600000
    // 18000000 ms is five hours; onCreate replaces it with the stored value.
    private var inter_click_time = 18000000L
    // Minimum gap after any interstitial is shown before either network loads another; 3600000 ms
    // is one hour.
    private var inter_show_time: Long = 3600000
    // Cooldown after a Facebook banner click; 7200000 ms is two hours.
    var fb_banner_click_time = 7200000L

    // Order matters here: the layout must be set before the synthetic button references are used,
    // pref before setscheduleButton, and date and cal before any picker callback, because they are
    // lateinit.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_time)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        date = Calendar.getInstance()
        cal = Calendar.getInstance()
        // Preset choices are recomputed relative to the current time, not restored, so reopening
        // after a saved "5m" gives now plus 300000 ms.
        setscheduleButton()
        // Stored limits override the field initializers; when a key is absent the default passed
        // here matches the initializer, so the value is unchanged.
        banner_day_limit = pref.getInt("banner_day_limit", 8)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)
        inter_day_limit = pref.getInt("inter_day_limit", 3)
        banner_click_time = pref.getLong("banner_click_time", 3600000L)
        inter_click_time = pref.getLong("inter_click_time", 18000000L)
        inter_show_time = pref.getLong("inter_show_time", 3600000L)
        fb_banner_day_limit = pref.getInt("fb_banner_day_limit", 10)
        fb_banner_click_time = pref.getLong("fb_banner_click_time", 7200000L)
        // All buttons share this activity as listener, and onClick dispatches on view id.
        btn_custom_time.setOnClickListener(this)
        btn_ten_seconds.setOnClickListener(this)
        btn_thirty_seconds.setOnClickListener(this)
        btn_one_minute.setOnClickListener(this)
        btn_five_minutes.setOnClickListener(this)
        btn_fifteen_min.setOnClickListener(this)
        btn_thirty_min.setOnClickListener(this)
        btn_now.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        // Runs after the limits are read, because its gating compares against them.
        initAdmobBanner()

        // Preloaded so an ad can be ready by the time done is pressed; done offers the dialog only
        // for a loaded ad.
        loadMopubInterstitial()

        // Loads asynchronously; mAdmobInterstitial remains null until the load callback succeeds.
        loadAdmobInterstitial()
    }

    // Restores the last saved choice; a stored value outside the listed keys matches no branch,
    // leaving the default schedule_time and no button selected.
    private fun setscheduleButton() {
        val savedScheduleText = pref.getString("pref_schedule_text", "now")!!
        Log.d("schedule111", " is $savedScheduleText")
        when (savedScheduleText) {
            "now" -> {
                setNow()
            }
            "30s" -> {
                // For example, a saved "30s" sets schedule_time to the current time plus 30000 ms,
                // not the time saved earlier.
                setThirtys()
            }
            "1m" -> {
                setOnem()
            }
            "5m" -> {
                setFivem()
            }
            "15m" -> {
                setFifteenM()
            }
            "30m" -> {
                setThirtyM()
            }
            "10s" -> {
                setTens()
            }
            "custom" -> {
                // Restores the selection, schedule_text and the picked time.
                btn_custom_time.isSelected = true
                btn_now.isSelected = false
                btn_ten_seconds.isSelected = false
                btn_thirty_seconds.isSelected = false
                btn_one_minute.isSelected = false
                btn_five_minutes.isSelected = false
                btn_fifteen_min.isSelected = false
                btn_thirty_min.isSelected = false
                schedule_text = "custom"
                // schedule_date_text is left as "now" here; setDate replaces it with the formatted
                // time when done is pressed. A missing key falls back to the current default of
                // now plus 3000 ms.
                schedule_time = pref.getLong("pref_schedule_time", schedule_time)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_custom_time -> {
                // Selection and schedule_text change before the picker opens, so if the user
                // cancels the pickers, "custom" stays selected while schedule_time keeps its
                // previous value.
                btn_custom_time.isSelected = true
                btn_now.isSelected = false
                btn_ten_seconds.isSelected = false
                btn_thirty_seconds.isSelected = false
                btn_one_minute.isSelected = false
                btn_five_minutes.isSelected = false
                btn_fifteen_min.isSelected = false
                btn_thirty_min.isSelected = false
                schedule_text = "custom"
                showDatedialog()
            }
            R.id.btn_done -> {
                // Sets the result Intent from the current fields; it must run before the save,
                // since it may rewrite schedule_date_text.
                setDate()
                Log.d("DateSet", "" + dateSet)
                val editor = pref.edit()
                // Saved so setscheduleButton can restore the choice the next time the activity is
                // created.
                editor.putLong("pref_schedule_time", schedule_time)
                editor.putString("pref_schedule_text", schedule_text)
                editor.apply()
                // && binds tighter than ||, so this reads: any loaded AdMob interstitial, or a
                // MoPub interstitial that exists and is ready.
                if (mAdmobInterstitial != null || mInterstitial != null && mInterstitial!!.isReady()) {
                    showAdDialog()
                } else {
                    // The result was already set by setDate, so finishing here returns it to the
                    // caller.
                    finish()
                }
            }
            R.id.btn_now -> {
                setNow()
            }
            R.id.btn_ten_seconds -> {
                setTens()
            }
            R.id.btn_thirty_seconds -> {
                setThirtys()
            }
            R.id.btn_one_minute -> {
                setOnem()
            }
            R.id.btn_five_minutes -> {
                setFivem()
            }
            R.id.btn_fifteen_min -> {
                setFifteenM()
            }
            R.id.btn_thirty_min -> {
                setThirtyM()
            }
        }
    }

    // Each preset helper follows the same pattern: select only its own button, then set the key,
    // the label and an absolute time equal to now plus a fixed offset.
    private fun setThirtyM() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = false
        btn_ten_seconds.isSelected = false
        btn_thirty_seconds.isSelected = false
        btn_one_minute.isSelected = false
        btn_five_minutes.isSelected = false
        btn_fifteen_min.isSelected = false
        btn_thirty_min.isSelected = true
        schedule_text = "30m"
        schedule_date_text = "30 min"
        // 30 * 60 * 1000 = 1800000 ms, computed in Int and then added to the Long clock value.
        schedule_time = System.currentTimeMillis() + 30 * 60 * 1000
    }

    private fun setFifteenM() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = false
        btn_ten_seconds.isSelected = false
        btn_thirty_seconds.isSelected = false
        btn_one_minute.isSelected = false
        btn_five_minutes.isSelected = false
        btn_fifteen_min.isSelected = true
        btn_thirty_min.isSelected = false
        schedule_text = "15m"
        schedule_date_text = "15 min"
        // 15 * 60 * 1000 = 900000 ms after the moment of the tap.
        schedule_time = System.currentTimeMillis() + 15 * 60 * 1000
    }

    private fun setFivem() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = false
        btn_ten_seconds.isSelected = false
        btn_thirty_seconds.isSelected = false
        btn_one_minute.isSelected = false
        btn_five_minutes.isSelected = true
        btn_fifteen_min.isSelected = false
        btn_thirty_min.isSelected = false
        schedule_text = "5m"
        schedule_date_text = "5 min"
        // 5 * 60 * 1000 = 300000 ms.
        schedule_time = System.currentTimeMillis() + 5 * 60 * 1000
    }

    private fun setOnem() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = false
        btn_ten_seconds.isSelected = false
        btn_thirty_seconds.isSelected = false
        btn_one_minute.isSelected = true
        btn_five_minutes.isSelected = false
        btn_fifteen_min.isSelected = false
        btn_thirty_min.isSelected = false
        schedule_text = "1m"
        schedule_date_text = "1 min"
        // 1 * 60 * 1000 = 60000 ms.
        schedule_time = System.currentTimeMillis() + 1 * 60 * 1000
    }

    private fun setThirtys() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = false
        btn_ten_seconds.isSelected = false
        btn_thirty_seconds.isSelected = true
        btn_one_minute.isSelected = false
        btn_five_minutes.isSelected = false
        btn_fifteen_min.isSelected = false
        btn_thirty_min.isSelected = false
        schedule_text = "30s"
        schedule_date_text = "30 sec"
        // 30 * 1000 = 30000 ms.
        schedule_time = System.currentTimeMillis() + 30 * 1000
    }

    private fun setTens() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = false
        btn_ten_seconds.isSelected = true
        btn_thirty_seconds.isSelected = false
        btn_one_minute.isSelected = false
        btn_five_minutes.isSelected = false
        btn_fifteen_min.isSelected = false
        btn_thirty_min.isSelected = false
        schedule_text = "10s"
        schedule_date_text = "10 sec"
        // 10 * 1000 = 10000 ms.
        schedule_time = System.currentTimeMillis() + 10 * 1000
    }

    private fun setNow() {
        btn_custom_time.isSelected = false
        btn_now.isSelected = true
        btn_ten_seconds.isSelected = false
        btn_thirty_seconds.isSelected = false
        btn_one_minute.isSelected = false
        btn_five_minutes.isSelected = false
        btn_fifteen_min.isSelected = false
        btn_thirty_min.isSelected = false
        // "now" means three seconds ahead, the same offset used by the field default and by the
        // invalid-custom-time fallback in onTimeSet.
        schedule_time = System.currentTimeMillis() + 3 * 1000
        schedule_text = "now"
        schedule_date_text = "now"
    }

    // The Up arrow finishes without calling setDate or saving, so the caller gets RESULT_CANCELED
    // unless a result was already set earlier.
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(menuItem)
        }
        // Returning true marks the home item as handled; other items are passed to the superclass.
        return true

    }

    private fun setDate() {
        // The pattern gives 24-hour time first, then month/day/year, using the default locale and
        // time zone.
        val formattedDate =
            SimpleDateFormat("HH:mm:ss MM/dd/yyyy").format(Date(schedule_time))
        dateSet = formattedDate
        // Only a custom choice uses the formatted time as its label; presets keep short labels
        // such as "5 min".
        if (schedule_text == "custom") {
            schedule_date_text = dateSet
        }
        val intent = Intent()
        // The caller gets three extras: the formatted string, the absolute time in milliseconds
        // and the display label.
        intent.putExtra("date_set", dateSet)
        intent.putExtra("date_set_m", schedule_time)
        intent.putExtra("date_set_text", schedule_date_text)
        setResult(REQUEST_DATE_SET, intent)

    }

    private fun showDatedialog() {
        // date is set in onCreate and reset in onDateSet, so the picker opens on today's date.
        val year = date[Calendar.YEAR]
        val month = date[Calendar.MONTH]
        val day = date[Calendar.DAY_OF_MONTH]

        val datePickerDialog = DatePickerDialog(this, this, year, month, day)
        val datePicker = datePickerDialog.datePicker
        // Setting the minimum one second before now keeps today selectable while disabling earlier
        // days.
        datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    override fun onDateSet(datepicker: DatePicker?, year: Int, month: Int, day: Int) {
        // A fresh Calendar supplies the current hour and minute used to prefill the time picker.
        date = Calendar.getInstance()
        val hour = date[Calendar.HOUR_OF_DAY]
        val minute = date[Calendar.MINUTE]
        cal.setTimeInMillis(System.currentTimeMillis())
        // clear() zeroes every field, so after onTimeSet the seconds and milliseconds are 0 and
        // only year, month, day, hour and minute remain.
        cal.clear()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        // false makes the time picker use 12-hour display; onTimeSet still receives the hour in
        // 24-hour form.
        TimePickerDialog(this, this, hour, minute, false).show()
    }

    // Because seconds are zeroed, picking the current minute is rejected: at 10:15:40, choosing
    // 10:15 gives 10:15:00, which is earlier than now.
    override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
        cal[Calendar.HOUR_OF_DAY] = hour
        cal.set(Calendar.MINUTE, minute)
        schedule_time = cal.timeInMillis
        // A past time falls back to the same state setNow produces, and the activity stays open
        // for another choice.
        if (schedule_time < System.currentTimeMillis()) {
            Toast.makeText(this, "Invalid Time", Toast.LENGTH_SHORT).show()
            btn_custom_time.isSelected = false
            btn_now.isSelected = true
            btn_ten_seconds.isSelected = false
            btn_thirty_seconds.isSelected = false
            btn_one_minute.isSelected = false
            btn_five_minutes.isSelected = false
            btn_fifteen_min.isSelected = false
            btn_thirty_min.isSelected = false
            schedule_time = System.currentTimeMillis() + 3 * 1000
            schedule_text = "now"
            schedule_date_text = "now"
        } else {
            // A valid custom time sets the result, saves and finishes at once, without going
            // through the ad dialog that done can show.
            setDate()
            Log.d("DateSet", "" + dateSet)
            val editor = pref.edit()
            editor.putLong("pref_schedule_time", schedule_time)
            editor.putString("pref_schedule_text", schedule_text)
            editor.apply()
            finish()
        }
    }

    // Holds the picked date between onDateSet and onTimeSet.
    lateinit var cal: Calendar
    // Used only to seed the date picker and the prefilled hour and minute.
    lateinit var date: Calendar
    // Assigned only in setDate; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var dateSet: String
    lateinit var timeSet: String


    // AdMob is loaded only if today's click count is under admob_click_day_limit, no click
    // happened within banner_click_time, and today's show count is under banner_day_limit. Every
    // other case goes to MoPub.
    private fun initAdmobBanner() {
        // A new AdView is built on each call and sized to the current screen width via getAdSize.
        adMobBannerView = AdView(this)
        val adSize = getAdSize()
        adMobBannerView.adSize = adSize
        adMobBannerView.adUnitId = resources.getString(R.string.admob_banner_id)
        val adRequest = AdRequest.Builder().build()
        adMobBannerView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The view is attached only if the layout contains LtAdd; clearing it first
                // replaces any banner already shown there.
                if (findViewById<LinearLayout?>(R.id.LtAdd) != null) {
                    findViewById<LinearLayout>(R.id.LtAdd).removeAllViews()
                    findViewById<LinearLayout>(R.id.LtAdd).setBackgroundColor(resources.getColor(R.color.colorWhite))
                    findViewById<LinearLayout>(R.id.LtAdd).addView(adMobBannerView)
                }
                // Counts loads per day of year: if the stored day is 40 and today is 41, the count
                // restarts at 1; otherwise it is incremented.
                val currentDay = Calendar.getInstance()
                val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
                val shownDay = pref.getInt("banner_admob_shown_day", 0)
                val editor = pref.edit()
                if (shownDay != dayOfYear) {
                    editor.putInt("banner_admob_shown_day", dayOfYear)
                    editor.putInt("banner_admob_count", 1)
                } else {
                    val newCount = pref.getInt("banner_admob_count", 0)
                    editor.putInt("banner_admob_count", newCount + 1)
                }
                editor.apply()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Any AdMob load failure switches to a MoPub banner.
                initMopubBannerAd()
                super.onAdFailedToLoad(adError)
            }

            // Records the click time that starts the banner_click_time cooldown, and bumps today's
            // count under ad_click_day and ad_click_count.
            override fun onAdOpened() {
                val editor = pref.edit()
                val currentTime = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", currentTime)
                val currentDay = Calendar.getInstance()
                val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
                val shownDay = pref.getInt("ad_click_day", 0)
                if (shownDay != dayOfYear) {
                    editor.putInt("ad_click_day", dayOfYear)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val newCount = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", newCount + 1)
                }
                editor.apply()
            }

            override fun onAdClosed() {}

            // Same bookkeeping as onAdOpened, written to the same keys.
            override fun onAdClicked() {
                val editor = pref.edit()
                val shownTime = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", shownTime)
                val currentDay = Calendar.getInstance()
                val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
                val shownDay = pref.getInt("ad_click_day", 0)
                if (shownDay != dayOfYear) {
                    editor.putInt("ad_click_day", dayOfYear)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val newCount = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", newCount + 1)
                }
                editor.apply()
            }
        }

        // Both getters also store a reset to 0 when the stored day differs from today, so they
        // must run before the limits are compared.
        val showCount = getAdmobShowCount()
        val clickCount = getAdmobClickCount()
        if (clickCount < admob_click_day_limit) {
            // A stored time of 0 means no click yet. Otherwise, with a click at T and the default
            // 3600000, MoPub is used until T plus one hour.
            if (pref.getLong("banner_admob_click_time", 0) != 0L && pref.getLong(
                    "banner_admob_click_time",
                    0
                ) + banner_click_time > System.currentTimeMillis()
            ) {
                initMopubBannerAd()
            } else if (showCount < banner_day_limit) {
                adMobBannerView.loadAd(adRequest)
            } else initMopubBannerAd()
        } else {
            initMopubBannerAd()
            Log.d("FacebookBanner", "start")
        }

    }

    // Converts the physical width to density-independent pixels for the adaptive size: for
    // example, 1080 px at density 2.75 gives 392 dp after truncation.
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        // Real metrics report the full display size rather than only the area available to the
        // app.
        display.getRealMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        val adWidth = (widthPixels / density).toInt()


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    // Checks the two-hour click cooldown first and then the daily load count; either block, and
    // load errors too, fall back to MoPub.
    private fun initFacebookBanner() {
        nativeBannerAd =
            NativeBannerAd(this, resources.getString(R.string.facebook_native_banner_id))
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                // Removes anything in LtAdd before the MoPub fallback, which adds its banner there
                // once it loads.
                findViewById<LinearLayout>(R.id.LtAdd).removeAllViews()
                Log.d("facebookAd", "ad error " + adError.errorMessage)
                initMopubBannerAd()
                // Ad error callback
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("facebookAd", "ad loaded")
                // Comparing with ad ensures the callback belongs to this instance before inflating
                // and counting it as a daily load.
                if (nativeBannerAd != null && nativeBannerAd == ad) {
                    inflateAd()
                    val currentDay = Calendar.getInstance()
                    val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
                    val shownDay = pref.getInt("banner_ad_shown_day", 0)
                    val editor = pref.edit()
                    if (shownDay != dayOfYear) {
                        editor.putInt("banner_ad_shown_day", dayOfYear)
                        editor.putInt("banner_ad_count", 1)
                    } else {
                        val newCount = pref.getInt("banner_ad_count", 0)
                        editor.putInt("banner_ad_count", newCount + 1)
                    }
                    editor.apply()
                }
                // Ad loaded callback
            }

            // Only the click time is recorded; unlike the AdMob banner, Facebook clicks have no
            // daily click count.
            override fun onAdClicked(ad: Ad) {
                val editor = pref.edit()
                val shownTime = System.currentTimeMillis()
                Log.d("adcount", "is clicked")
                editor.putLong("banner_ad_click_time", shownTime)
                editor.apply()

                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }
        val showCount = getFacebookShowCount()
        // A stored time of 0 means no click yet; otherwise MoPub is used until the click time plus
        // fb_banner_click_time.
        if (pref.getLong("banner_ad_click_time", 0) != 0L && pref.getLong(
                "banner_ad_click_time",
                0
            ) + fb_banner_click_time > System.currentTimeMillis()
        ) {
            // The native container is cleared so no stale Facebook banner stays visible beside the
            // MoPub one.
            findViewById<NativeAdLayout>(R.id.native_banner_ad_container).removeAllViews()
            initMopubBannerAd()
        } else {
            // getFacebookShowCount may have just reset the stored count to 0 for a new day.
            if (showCount <= fb_banner_day_limit) {

                val loadAdConfig =
                    nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
                nativeBannerAd.loadAd(loadAdConfig)
            } else {
                findViewById<NativeAdLayout>(R.id.native_banner_ad_container).removeAllViews()
                initMopubBannerAd()
            }
        }
    }

    // Returns today's AdMob banner load count. On the first call of a new day it stores day and
    // count 0 and returns 0, so onAdLoaded's later increment starts from a reset value.
    private fun getAdmobShowCount(): Int {
        var showCount = 0
        val editor = pref.edit()
        val currentDay = Calendar.getInstance()
        val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
        val shownDay = pref.getInt("banner_admob_shown_day", 0)
        if (dayOfYear != shownDay) {
            editor.putInt("banner_admob_shown_day", dayOfYear)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
        } else {
            showCount = pref.getInt("banner_admob_count", 0)

        }
        return showCount
    }

    // Same pattern as getAdmobShowCount, but for the click counter that the AdMob listener
    // updates.
    private fun getAdmobClickCount(): Int {
        var showCount = 0
        val editor = pref.edit()
        val currentDay = Calendar.getInstance()
        val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
        val shownDay = pref.getInt("ad_click_day", 0)
        if (dayOfYear != shownDay) {
            editor.putInt("ad_click_day", dayOfYear)
            editor.putInt("ad_click_count", 0)
            editor.apply()
        } else {
            showCount = pref.getInt("ad_click_count", 0)

        }
        return showCount
    }

    // Same day-reset pattern applied to the Facebook banner load counter.
    private fun getFacebookShowCount(): Int {
        var showCount = 0
        val editor = pref.edit()
        val currentDay = Calendar.getInstance()
        val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
        val shownDay = pref.getInt("banner_ad_shown_day", 0)
        if (dayOfYear != shownDay) {
            editor.putInt("banner_ad_shown_day", dayOfYear)
            editor.putInt("banner_ad_count", 0)
            editor.apply()
        } else {
        showCount = pref.getInt("banner_ad_count", 0)

        }
        return showCount
    }


// FacebookAd



    private fun inflateAd() {
        // Unregister last ad

        nativeBannerAd.unregisterView()
        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        // The previous ad's views were unregistered just above, so interaction tracking moves to
        // the views inflated here.
        val inflater = LayoutInflater.from(this)
        // Inflate the Ad view.
        adView = inflater.inflate(R.layout.native_banner_layout, nativeAdLayout, false) as LinearLayout
        // Inflated with attachToRoot false so that it can be cast to LinearLayout and then added
        // explicitly.
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView  - Optional AdChoices Icon
        val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.ad_choices_container)
        // The AdChoices view is built from this ad and layout.
        val adOptionsView: AdOptionsView =
            AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        // The container is cleared first so repeated inflations never stack more than one options
        // icon.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_icon_view)
        // These ids must exist in native_banner_layout, or the text assignments below throw on
        // null views.
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)


        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        // These fields are filled from the loaded ad's metadata, so this method may only run after
        // onAdLoaded.
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        // Only the call-to-action button is registered as clickable; the icon view is passed
        // separately as the media view.
        clickableViews.add(nativeAdCallToAction)

        // Register the CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews)
    }


    //FacebookAd

    private fun initMopubBannerAd() {
        // Each call creates and loads a new MoPub banner; nothing shown here counts its loads or
        // clicks.
        moPubView = MoPubView(this)
        val mopubId = resources.getString(R.string.mopub_id)
        moPubView.adUnitId = mopubId
        moPubView.loadAd()
        moPubView.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {
                // Uses the same attach-and-replace step as the AdMob banner, so whichever banner
                // loads last occupies LtAdd.
                if (findViewById<LinearLayout?>(R.id.LtAdd) != null) {
                    findViewById<LinearLayout>(R.id.LtAdd).removeAllViews()
                    findViewById<LinearLayout>(R.id.LtAdd).setBackgroundColor(resources.getColor(R.color.colorWhite))
                    findViewById<LinearLayout>(R.id.LtAdd).addView(moPubView)
                }
            }

            // On failure nothing changes, and LtAdd keeps whatever it already held.
            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
            }

            override fun onBannerClicked(banner: MoPubView) {
            }

            override fun onBannerExpanded(banner: MoPubView) {
            }

            override fun onBannerCollapsed(banner: MoPubView) {
            }
        }
    }

    // Non-null means an AdMob interstitial is loaded and not yet shown; it is cleared when the ad
    // is shown, dismissed or fails to load.
    var mAdmobInterstitial: InterstitialAd? = null //Admob Interstitial
    private fun loadAdmobInterstitial() {
        Log.d("AdMobInter", "load ad")
        // The count getter resets the stored count for a new day before the comparison.
        if (getAdmobInterShowCount() <= inter_day_limit){
            // The cooldown key inter_ad_shown_time is shared with MoPub, so an interstitial shown
            // by either network blocks loads here for inter_show_time.
            if (pref.getLong("inter_ad_shown_time", 0) == 0L || pref.getLong("inter_ad_shown_time", 0) + inter_show_time <= System.currentTimeMillis()) {


                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(this,resources.getString(R.string.admob_interstitial_id), adRequest, object: InterstitialAdLoadCallback(){
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mAdmobInterstitial = interstitialAd
                        mAdmobInterstitial?.fullScreenContentCallback = object: FullScreenContentCallback(){
                            override fun onAdDismissedFullScreenContent() {
                                mAdmobInterstitial = null
                            }

                            // Clearing the reference at show time keeps done from offering the
                            // same ad again; the show time and daily count are then stored.
                            override fun onAdShowedFullScreenContent() {
                                mAdmobInterstitial = null
                                val shownTime = System.currentTimeMillis()
                                val editor = pref.edit()
                                editor.putLong("inter_ad_shown_time", shownTime)
                                val currentDay = Calendar.getInstance()
                                val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
                                val shownDay = pref.getInt("inter_admob_shown_day", 0)
                                // Same per-day rollover as the banner counters: a new day restarts
                                // the count at 1.
                                if (shownDay != dayOfYear) {
                                    editor.putInt("inter_admob_shown_day", dayOfYear)
                                    editor.putInt("inter_admob_count", 1)
                                } else {
                                    val newCount = pref.getInt("inter_admob_count", 0)
                                    editor.putInt("inter_admob_count", newCount + 1)
                                }
                                editor.apply()
                            }
                        }

                    }

                    // After a failure the reference stays null, so done finishes without the
                    // dialog unless MoPub is ready.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        mAdmobInterstitial = null
                    }
                })
            }
        }
    }

    private fun loadMopubInterstitial(){
        // Returns early during the shared interstitial cooldown, leaving mInterstitial null; this
        // path checks no daily count.
        if ((pref.getLong("inter_ad_shown_time", 0) != 0L && pref.getLong("inter_ad_shown_time", 0) + inter_show_time > System.currentTimeMillis())){
            return
        }
        mInterstitial = MoPubInterstitial(this, resources.getString(R.string.mopub_interstitial_id))
        if (mInterstitial != null) {
            // load() runs asynchronously; isReady reports whether it has finished.
            mInterstitial!!.load()
        }
    }

    // Shows only an interstitial that exists and is ready.
    private fun showMopubInterstitial(){
        if (mInterstitial != null) {
            if (mInterstitial!!.isReady()) {
                mInterstitial!!.show()
                // The listener is attached right after show(); its only effect is storing the time
                // in inter_ad_shown_time, which both loaders check.
                mInterstitial?.interstitialAdListener = object :
                        MoPubInterstitial.InterstitialAdListener {
                    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                    }

                    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                    }

                    // Only the cooldown time is written here; the AdMob daily count is not changed
                    // by a MoPub show.
                    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                        val shownTime = System.currentTimeMillis()
                        val editor = pref.edit()
                        editor.putLong("inter_ad_shown_time", shownTime)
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

    // Day-reset counter for AdMob interstitial shows, written by onAdShowedFullScreenContent.
    private fun getAdmobInterShowCount(): Int {
        var showCount = 0
        val editor = pref.edit()
        val currentDay = Calendar.getInstance()
        val dayOfYear = currentDay[Calendar.DAY_OF_YEAR]
        val shownDay = pref.getInt("inter_admob_shown_day", 0)
        if (dayOfYear != shownDay) {
            editor.putInt("inter_admob_shown_day", dayOfYear)
            editor.putInt("inter_admob_count", 0)
            editor.apply()
        } else {
            showCount = pref.getInt("inter_admob_count", 0)

        }
        return showCount
    }

    // Non-cancelable with only an OK button, so the user must confirm. AdMob is preferred when
    // both ads are available.
    private fun showAdDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@SetTimeActivity)
                .setMessage(R.string.ad_alert_time)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok,
                DialogInterface.OnClickListener { dialog, which ->
                    if (mAdmobInterstitial != null) {
                        showAdmobInterstitial()
                    } else {
                        if (mInterstitial != null && mInterstitial!!.isReady()){
                            showMopubInterstitial()
                        }
                    }
                    // finish runs right after the ad is requested, whether or not an ad was
                    // actually shown.
                    dialog.dismiss()
                    finish()

                })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    // The null check covers the case where the reference was cleared by a show, dismissal or
    // failure after the dialog opened.
    private fun showAdmobInterstitial() {
        if (mAdmobInterstitial != null) {
            mAdmobInterstitial!!.show(this)
        }
    }
}
