/*
 * Shows and saves call settings in a private SharedPreferences file: ring time before a call ends,
 * talk time, ringtone, sound and vibrate switches, and ring volume. It also shows a native ad.
 * onCreate reads each saved value, with defaults, into the views and routes row taps to onClick.
 * onClick either toggles a switch and saves it, opens one of two single-choice dialogs, or starts
 * the system ringtone picker; the picker's answer arrives in onActivityResult under request code
 * 5. Dialog selections live in companion fields, and each choice saves both the duration and its
 * list index. initAdmobNative runs last: it loads an AdMob ad, or MoPub instead after a failed
 * load or an AdMob click within the past hour.
 */
package com.dalvodex.trick2021

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder

import java.util.ArrayList

@Suppress("DEPRECATION")
class SettingsActivity : AppCompatActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Name of the SharedPreferences file; every key read or written in this class lives in this
     * one file.
     */
    private val VERSION_NUMBER = "fake_data"
    /**
     * Assigned only inside inflateAd; reading these lateinit fields before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adView: LinearLayout
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var nativeAd: NativeAd
    /**
     * Assigned in onCreate; every handler and ad callback below assumes onCreate has already run.
     */
    lateinit var pref: SharedPreferences

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionbar = supportActionBar
        // The !! relies on setSupportActionBar just above having installed the toolbar as the
        // action bar.
        actionbar!!.setDisplayHomeAsUpEnabled(true)
        // All five rows share this activity as listener; onClick tells them apart by view id.
        findViewById<RelativeLayout>(R.id.layout_phone_ring_time).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_change_sound).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_option_sound).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_option_vibrate).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_talk_time).setOnClickListener(this)

        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)

        // Shown only when there is no saved title and no ringtone URI to resolve.
        var soundTitle = "none"
        var ringtone: Ringtone
        val calluri: String
        val uri = RingtoneManager.getActualDefaultRingtoneUri(
            this,
            RingtoneManager.TYPE_RINGTONE
        )
        // A saved URI wins. Otherwise the system default ringtone is used, and with no default the
        // empty string means no ringtone at all.
        calluri = if (uri != null) {
            pref.getString("pref_call_ring_uri", uri.toString())!!
        } else {
            pref.getString("pref_call_ring_uri", "")!!
        }

        if (calluri != "") {
            // Kept in the companion so the picker can preselect the current tone when it opens.
            ringtone_uri = Uri.parse(calluri)
            ringtone = RingtoneManager.getRingtone(this, ringtone_uri)
            soundTitle = ringtone.getTitle(this)
        }

        // A title saved by onActivityResult takes priority over the one just looked up.
        findViewById<TextView>(R.id.tv_sound_desc).text =
            pref.getString("pref_call_ring_title", soundTitle)

        // Indexes into talk_values and values. The defaults 4 and 0 select "180s" and "15s",
        // matching the 180 s and 15000 ms defaults used in the dialogs.
        checkedItem = pref.getInt("pref_call_talk_order", 4)
        ring_checkedItem = pref.getInt("pref_call_ring_order", 0)

        // For example, a saved talk order of 2 shows "60s".
        findViewById<TextView>(R.id.tv_talk_time_desc).text = talk_values[checkedItem]
        findViewById<TextView>(R.id.tv_ring_desc).text =
            "End Call after " + values[ring_checkedItem]

        // Sound defaults to on and vibrate to off; the ON/OFF labels are then derived from the
        // switch states.
        findViewById<SwitchCompat>(R.id.cb_option_sound).isChecked =
            pref.getBoolean("pref_call_option_sound", true)
        findViewById<SwitchCompat>(R.id.cb_option_vibrate).isChecked =
            pref.getBoolean("pref_call_vibrate_sound", false)
        setOptionSoundText()
        setOptionVibrateText()
        // Progress is set before the listener is attached, so restoring the value does not call
        // onProgressChanged and save it again.
        findViewById<SeekBar>(R.id.seekbar).progress = pref.getInt("pref_ring_volume", 5)
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(this)
        findViewById<TextView>(R.id.tv_volume_value).text =
            pref.getInt("pref_ring_volume", 5).toString() + ""
        initAdmobNative()
    }

    private fun initAdmobNative() {
        // Zero means no AdMob click has been recorded yet.
        val time = pref.getLong("native_admob_click_time", 0)
        // Within an hour of a click on the AdMob ad, fall back to MoPub
        if (time != 0L && pref.getLong("native_admob_click_time", 0) + 3600000 > System.currentTimeMillis()) {
            // Only the MoPub container is used on this path.
            findViewById<TemplateView>(R.id.ad_template).visibility = View.INVISIBLE
            initMopubNative()
        } else {
            // The template view becomes visible only once an ad has actually arrived in
            // forNativeAd.
            val adLoader = AdLoader.Builder(this, resources.getString(R.string.admob_native_id))
                .forNativeAd { ad: com.google.android.gms.ads.nativead.NativeAd ->
                    val colorDrawable = ColorDrawable(resources.getColor(R.color.colorRed))
                    NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable)
                        .build()
                    findViewById<TemplateView>(R.id.ad_template).visibility = View.VISIBLE
                    findViewById<TemplateView>(R.id.ad_template).setNativeAd(ad)
                }
                .withAdListener(object : AdListener() {
                    // A failed AdMob load switches to MoPub, the same as the recent-click path.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        findViewById<TemplateView>(R.id.ad_template).visibility = View.INVISIBLE
                        initMopubNative()
                    }

                    // Clicks and opens both record the time. For example, a click at time T makes
                    // every onCreate before T + 3,600,000 ms take the MoPub branch.
                    override fun onAdClicked() {
                        val e = pref.edit()
                        e.putLong("native_admob_click_time", System.currentTimeMillis())
                        e.apply()
                    }

                    override fun onAdOpened() {
                        val e = pref.edit()
                        e.putLong("native_admob_click_time", System.currentTimeMillis())
                        e.apply()
                    }
                })
                .build()

            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    private fun initMopubNative() {
        val moPubNativeNetworkListener: MoPubNative.MoPubNativeNetworkListener =
            object : MoPubNative.MoPubNativeNetworkListener {
                // createAdView inflates the layout described by the ViewBinder. The container is
                // cleared before adding, so a repeated load does not stack ads. A null ad leaves
                // the container visible but empty.
                override fun onNativeLoad(ad: com.mopub.nativeads.NativeAd?) {
                    findViewById<LinearLayout>(R.id.LtNative).visibility = View.VISIBLE
                    var adView: View? = null
                    if (ad != null) {
                        adView = ad.createAdView(
                            this@SettingsActivity,
                            findViewById<LinearLayout>(R.id.LtNative)
                        )
                    }

                    if (adView != null) {
                        findViewById<LinearLayout>(R.id.LtNative).removeAllViews()
                        ad?.prepare(adView)
                        ad?.renderAdView(adView)
                        findViewById<LinearLayout>(R.id.LtNative).addView(adView)
                    }
                }

                // MoPub is the last option; a failure here just hides the container.
                override fun onNativeFail(errorCode: NativeErrorCode) {
                    findViewById<LinearLayout>(R.id.LtNative).visibility = View.INVISIBLE
                }
            }

        val moPubNative = MoPubNative(
            this,
            resources.getString(R.string.mopub_native_id),
            moPubNativeNetworkListener
        )

        // Maps MoPub's title, text, image, icon, call-to-action and privacy slots to view ids in
        // mopub_native_ad_layout. The renderer must be registered before makeRequest.
        val viewBinder = ViewBinder.Builder(R.layout.mopub_native_ad_layout)
            .titleId(R.id.mopub_native_ad_title)
            .textId(R.id.mopub_native_ad_text)
            .mainImageId(R.id.mopub_native_ad_main_image)
            .iconImageId(R.id.mopub_native_ad_icon)
            .callToActionId(R.id.mopub_native_ad_cta)
            .privacyInformationIconImageId(R.id.mopub_native_ad_privacy)
            .build()

        moPubNative.registerAdRenderer(MoPubStaticNativeAdRenderer(viewBinder))
        moPubNative.makeRequest()
    }

    /**
     * Unregisters earlier views, inflates native_ad_layout into native_ad_container, and puts an
     * AdOptionsView first in the ad-choices container. It then fills the text fields and registers
     * the title and call-to-action button as clickable, with the media and icon views.
     */
    private fun inflateAd(ad: NativeAd) {
        ad.unregisterView();

        nativeAdLayout = findViewById(R.id.native_ad_container);
        val inflater = LayoutInflater.from(this);
        adView = inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false) as LinearLayout;
        nativeAdLayout.addView(adView);
        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container);
        val adOptionsView = AdOptionsView(this, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_ad_icon);
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title);
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media);
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context);
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body);
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label);
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.text = ad.advertiserName;
        nativeAdBody.text = ad.adBodyText;
        nativeAdSocialContext.text = ad.adSocialContext;
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        nativeAdCallToAction.visibility =
            if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE;
        nativeAdCallToAction.text = ad.adCallToAction;
        sponsoredLabel.text = ad.sponsoredTranslation;

        // Create a list of clickable views
        val clickableViews = ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
            adView, nativeAdMedia, nativeAdIcon, clickableViews
        );
    }

    /**
     * Must be called after every change to the switch so the label matches it.
     */
    private fun setOptionSoundText() {
        if (findViewById<SwitchCompat>(R.id.cb_option_sound).isChecked) {
            findViewById<TextView>(R.id.tv_sound_status).text = "ON"
        } else {
            findViewById<TextView>(R.id.tv_sound_status).text = "OFF"
        }
    }

    /**
     * Mirrors setOptionSoundText for the vibrate switch and its label.
     */
    private fun setOptionVibrateText() {
        if (findViewById<SwitchCompat>(R.id.cb_option_vibrate).isChecked) {
            findViewById<TextView>(R.id.tv_vibrate_status).text = "ON"
        } else {
            findViewById<TextView>(R.id.tv_vibrate_status).text = "OFF"
        }
    }

    /**
     * The Up arrow closes the screen and reports the item as handled; every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Runs on every progress change and saves each step at once with apply. The label shows the
     * raw progress value.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        findViewById<TextView>(R.id.tv_volume_value).text = "$progress"

        val e = pref.edit()
        e.putInt("pref_ring_volume", progress)
        e.apply()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun onClick(view: View) {
        when (view.id) {
            R.id.layout_phone_ring_time -> CreateAlertDialogWithRadioButtonGroup()
            R.id.layout_change_sound -> {
                // Request code 5 is the one onActivityResult checks for. EXISTING_URI preselects
                // the current tone and may be null when none is known.
                val pickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone")
                pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtone_uri)
                startActivityForResult(pickerIntent, 5)
            }
            R.id.layout_option_sound -> {
                // A tap anywhere on the row flips the switch, saves the new state, then refreshes
                // the label.
                findViewById<SwitchCompat>(R.id.cb_option_sound).isChecked =
                    !findViewById<SwitchCompat>(R.id.cb_option_sound).isChecked
                val e = pref.edit()
                e.putBoolean(
                    "pref_call_option_sound",
                    findViewById<SwitchCompat>(R.id.cb_option_sound).isChecked
                )
                e.apply()
                setOptionSoundText()
            }
            R.id.layout_option_vibrate -> {
                // Saved under "pref_call_vibrate_sound", the same key onCreate reads for this
                // switch.
                findViewById<SwitchCompat>(R.id.cb_option_vibrate).isChecked =
                    !findViewById<SwitchCompat>(R.id.cb_option_vibrate).isChecked
                val ed = pref.edit()
                ed.putBoolean(
                    "pref_call_vibrate_sound",
                    findViewById<SwitchCompat>(R.id.cb_option_vibrate).isChecked
                )
                ed.apply()
                setOptionVibrateText()
            }
            R.id.layout_talk_time -> CreateTalkTimeDialog()
        }
    }

    /**
     * Builds a five-item dialog in seconds. Each tap saves immediately, before Done, by reusing
     * one editor. For example, tapping item 1 sets the label to time_30s and saves 30 and order 1.
     */
    private fun CreateTalkTimeDialog() {
        val e = pref.edit()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.talk_time)
        // Holds the default only until a tap sets one of the five branch values.
        var talk_time = 180
        builder.setSingleChoiceItems(talk_values, checkedItem) { dialog, item ->
            when (item) {
                0 -> {
                    findViewById<TextView>(R.id.tv_talk_time_desc).setText(R.string.time_10s)
                    talk_time = 10
                    checkedItem = 0
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_talk_time_desc).setText(R.string.time_30s)
                    talk_time = 30
                    checkedItem = 1
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_talk_time_desc).setText(R.string.time_60s)
                    talk_time = 60
                    checkedItem = 2
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_talk_time_desc).setText(R.string.time_120s)
                    talk_time = 120
                    checkedItem = 3
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_talk_time_desc).setText(R.string.time_180s)
                    talk_time = 180
                    checkedItem = 4
                }
            }

            // The seconds value and its list index are saved together so onCreate can restore the
            // selection.
            e.putInt("pref_call_talk_time", talk_time)
            e.putInt("pref_call_talk_order", checkedItem)
            e.apply()
        }

        // Done only closes the dialog; the choice is already saved.
        builder.setPositiveButton("Done") { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Same pattern as the talk-time dialog, but it saves milliseconds. For example, item 2 shows
     * end_call_30s and saves 30000 with order 2.
     */
    fun CreateAlertDialogWithRadioButtonGroup() {
        val e = pref.edit()
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Phone call ring time")
        var ring_time: Long = 15000
        // The list order matches values, so index n's label corresponds to the milliseconds set in
        // branch n.
        builder.setSingleChoiceItems(values, ring_checkedItem) { dialog, item ->
            val textView = findViewById<TextView>(R.id.tv_ring_desc)
            when (item) {
                0 -> {
                    textView.setText(R.string.end_call_15s)
                    ring_time = 15000
                    ring_checkedItem = 0
                }
                1 -> {
                    textView.setText(R.string.end_call_20s)
                    ring_time = 20000
                    ring_checkedItem = 1
                }
                2 -> {
                    textView.setText(R.string.end_call_30s)
                    ring_time = 30000
                    ring_checkedItem = 2
                }
                3 -> {
                    textView.setText(R.string.end_call_40s)
                    ring_time = 40000
                    ring_checkedItem = 3
                }
                4 -> {
                    textView.setText(R.string.end_call_60s)
                    ring_time = 60000
                    ring_checkedItem = 4
                }
            }

            // Stored as a Long under "pref_call_ring_time", unlike the Int talk time.
            e.putLong("pref_call_ring_time", ring_time)
            e.putInt("pref_call_ring_order", ring_checkedItem)
            e.apply()
        }

        builder.setPositiveButton("Done") { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or any other request leaves the saved ringtone unchanged.
        if (resultCode == RESULT_OK && requestCode == 5) {
            if (data != null) {
                var uri: Uri?
                try {
                    // The picker returns a null URI when silence is chosen, and then nothing is
                    // saved.
                    uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                } catch (e: IllegalStateException) {
                    // Falls back to the app's bundled call_sound raw resource.
                    uri =
                        Uri.parse("android.resource://" + packageName + "/" + R.raw.call_sound)
                } catch (e: NullPointerException) {
                    // Shows a message and saves nothing.
                    Toast.makeText(this, R.string.picker_ex, Toast.LENGTH_SHORT).show()
                    uri = null
                }
                if (uri != null) {
                    val sound = RingtoneManager.getRingtone(this, uri)
                    // The title is saved next to the URI, and onCreate prefers this saved title
                    // when it restores the screen.
                    val title = sound.getTitle(this)
                    findViewById<TextView>(R.id.tv_sound_desc).text = title
                    val epref = pref.edit()
                    epref.putString("pref_call_ring_title", title)
                    epref.putString("pref_call_ring_uri", uri.toString())
                    epref.apply()
                }
            }
        }
        // Every result is passed on to the superclass, handled or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Static state shared by every instance of this activity for the life of the process.
     */
    companion object {
        /**
         * Labels for the ring-time dialog, in the same order as its when branches.
         */
        var values = arrayOf<CharSequence>("15s", "20s", "30s", "40s", "60s")
        /**
         * Labels for the talk-time dialog; onCreate also shows one directly by index.
         */
        var talk_values = arrayOf<CharSequence>("10s", "30s", "60s", "120s", "180s")
        /**
         * Set in onCreate from the chosen ringtone URI and read when the picker is launched.
         */
        var ringtone_uri: Uri? = null
        /**
         * Replaced in onCreate from "pref_call_talk_order" before any dialog reads it.
         */
        var checkedItem = 5
        var ring_checkedItem = 0
    }
}
