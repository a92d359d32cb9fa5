/*
 * Runs the main screen, where the user picks a delay or a clock time that is handed to MyService
 * or set as an alarm broadcasting to AlarmReceiver, and picks the call tune stored in CallerPrefs.
 * Three native ad loaders each keep their own ad and view: one goes straight into a placeholder
 * frame on the screen, one waits in topAdView for the call-time dialog, and one waits in
 * sheetAdView for the exit sheet. onCreate must run first, since it creates the dialog builders,
 * prefs, alarm PendingIntent and bottom-sheet behavior that later methods read. Back presses move
 * through exitPending: the first shows the exit sheet and the next calls finishAffinity. Overlay
 * and power-settings prompts chain through onActivityResult.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalvodex.trick2021.AlarmReceiver
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.dalvodex.trick2021.adapters.MainPagerAdapter
import com.dalvodex.trick2021.tatnfmut.CallerEditDialog
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.dalvodex.trick2021.tatnfmut.DynamicHeightViewPager
import com.dalvodex.trick2021.tatnfmut.MyService
import com.dalvodex.trick2021.utils.OverlayPermissionHelper
import com.dalvodex.trick2021.tatnfmut.SwipeTouchListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.power.settings.PowerSettings

import java.util.Calendar

class StartMainActivity : AppCompatActivity() {
    /**
     * Created once in onCreate; showCallTimeDialog gives it a fresh view and builds a new dialog
     * from it on every call.
     */
    private var timeDialogBuilder: androidx.appcompat.app.AlertDialog.Builder? = null
    /**
     * Same role as timeDialogBuilder, for showRingtonePicker.
     */
    private var ringtoneDialogBuilder: androidx.appcompat.app.AlertDialog.Builder? = null
    /**
     * Replaced by a newly created dialog on each showRingtonePicker call; both picker options
     * dismiss it.
     */
    private var ringtoneDialog: androidx.appcompat.app.AlertDialog? = null
    private var timeDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Set in onCreate; the minute_2 button and the custom clock in showCallTimeDialog schedule
     * through it with alarmIntent.
     */
    private var alarmManager: AlarmManager? = null
    private lateinit var alarmIntent: PendingIntent
    /**
     * Build.MANUFACTURER, set in onCreate before the power prompt check; compared exactly against
     * "samsung" to skip the power-settings prompt.
     */
    private var manufacturer: String? = null
    /**
     * Holds the call tune, call-time type, clock label and power flag; every use here goes through
     * a null check or ?.
     */
    private var settings: CallerPrefs? = null
    /**
     * Ad owned by loadPlaceholderAd, whose view sits in the f2_adplaceholdermain frame rather than
     * in a field.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Ad owned by loadTopAd and shown through topAdView.
     */
    private var topNativeAd: UnifiedNativeAd? = null
    /**
     * Ad owned by loadSheetAd and shown through sheetAdView.
     */
    private var sheetNativeAd: UnifiedNativeAd? = null
    /**
     * Inflated and bound by loadTopAd but attached nowhere until showCallTimeDialog adds it; while
     * it is null, back opens ExitActivity instead of the exit sheet.
     */
    var topAdView: UnifiedNativeAdView? = null
    /**
     * Filled by loadSheetAd and added to the exit sheet by showExitSheet; null until a load
     * succeeds with an inflater available.
     */
    var sheetAdView: UnifiedNativeAdView? = null
    /**
     * Request code for the overlay settings screen; onActivityResult uses it to chain the
     * power-settings prompt, and it differs from 1, the audio picker's code.
     */
    val overlayRequestCode = 1234
    /**
     * True once back has opened the exit sheet; dismissing the sheet without tapping exitYes
     * leaves it true, so the next back press calls finishAffinity.
     */
    private var exitPending = false
    /**
     * Behavior of the slideable_main view, set in onCreate; showExitSheet collapses it before
     * opening the exit sheet.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Current exit sheet; its dismiss listener sets this back to null.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null
    private var networkStatusLayout: LinearLayout? = null
    /**
     * Shimmer started in onCreate.
     */
    private var shimmerLayout: ShimmerFrameLayout? = null


    /**
     * Scans the whole running-service list (Integer.MAX_VALUE as the limit) for a class name equal
     * to MyService's; any exception is printed and counted as not running.
     */
    private fun isServiceRunning(): Boolean {
        try {
            val manager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (MyService::class.java.getName().equals(service.service.className)) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * OK opens the overlay settings with overlayRequestCode so onActivityResult can continue the
     * setup; cancel only shows a warning toast.
     */
    private fun createOverlayPermissionDialog(): Dialog {
        return AlertDialog.Builder(this)
            .setMessage("We need Appear on top permission to make fake call work and it is critical you grant this permission for app to work. Please grant this permission for app to function.")
            .setPositiveButton(android.R.string.ok,
                DialogInterface.OnClickListener { dialog, which ->
                    requestOverlayPermission(overlayRequestCode)
                })
            .setNegativeButton(android.R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    Toast.makeText(
                        this@StartMainActivity,
                        "Warning:  App will not work properly without overlay permission",
                        Toast.LENGTH_SHORT
                    ).show()
                })
            .create()
    }


    /**
     * Fills a native ad view from an ad: each asset view is looked up by id, assets the ad lacks
     * are hidden, and the view is then registered with the ad. Missing body, call to action, star
     * rating and advertiser become INVISIBLE and keep their space, while a missing icon becomes
     * GONE and frees it. The headline is set without a null check. Used by loadTopAd and
     * loadPlaceholderAd.
     */
    private fun bindPlainAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {

        // The asset views are assigned before setNativeAd below, so the ad knows which view shows
        // which asset.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).setText(nativeAd.callToAction)
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // Registers the populated view with this native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad.
        val vc = nativeAd.videoController

        // Attach video callbacks when the ad has video content.
        if (vc.hasVideoContent()) {
            // Callbacks are attached only for video ads; a static ad's controller gets none.
            vc.setVideoLifecycleCallbacks(PlainAdVideoCallback())
        }

    }


    /**
     * Same binding as bindPlainAdView, plus the ad_media view. Only that view's visibility is set
     * here, based on whether mediaContent is null.
     */
    private fun bindMediaAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {

        // Set the media view.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // ad_media is registered as the media view; the SDK fills it with the ad's media content
        // once setNativeAd runs, so only its visibility is handled in this method.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.mediaContent == null) {
            adView.mediaView.visibility = View.INVISIBLE
        } else {
            adView.mediaView.visibility = View.VISIBLE
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).setText(nativeAd.callToAction)
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // Registers the populated view with this native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad.
        val vc = nativeAd.videoController

        // Attach video callbacks when the ad has video content.
        if (vc.hasVideoContent()) {
            // Video ads bound here get MediaAdVideoCallback, while bindPlainAdView uses
            // PlainAdVideoCallback.
            vc.setVideoLifecycleCallbacks(MediaAdVideoCallback())
        }

    }

    /**
     * Requests one native ad for topAdView. On success the previous top ad is destroyed and a new
     * ad_unified_top view is inflated and bound but not attached; showCallTimeDialog adds it when
     * it opens. Failures are only logged by AdFailureLogger, leaving topAdView as it was. Called
     * from onCreate, from showCallTimeDialog when no view exists yet, and whenever the time picker
     * closes.
     */
    private fun loadTopAd() {


        // All three loaders use the same ADMOB_NATIVE_ID unit.
        val builder = AdLoader.Builder(this, getResources().getString(R.string.ADMOB_NATIVE_ID))
        builder.forUnifiedNativeAd { ad ->
            val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Each of the three loaders keeps its own ad, so one does not destroy an ad another
            // view still shows; onDestroy frees all three.
            topNativeAd?.destroy()
            topNativeAd = ad
            // Only the field is replaced; an older view already placed in a dialog stays in that
            // dialog.
            topAdView =
                inflater.inflate(R.layout.ad_unified_top, null) as UnifiedNativeAdView
            bindPlainAdView(topNativeAd!!, topAdView!!)
        }

        // Video ads start muted.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        builder.withAdListener(AdFailureLogger())
        // Each call builds a new loader and sends a single request.
        builder.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Requests the ad shown directly on the main screen. Each loaded ad replaces the frame's
     * contents with a freshly bound ad_unified_top view. The frame is made visible only from
     * onAdLoaded, so after a failure it keeps whatever visibility the layout gave it.
     */
    private fun loadPlaceholderAd() {
        val builder = AdLoader.Builder(this, getResources().getString(R.string.ADMOB_NATIVE_ID))
        builder.forUnifiedNativeAd { ad ->
            val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            nativeAd?.destroy()
            nativeAd = ad
            // The !! throws if the current layout has no such frame.
            val frameLayout = findViewById<FrameLayout?>(R.id.f2_adplaceholdermain)!!
            val adView = inflater.inflate(R.layout.ad_unified_top, null) as UnifiedNativeAdView
            bindPlainAdView(ad, adView)
            // Old views are removed first, so the frame holds only the newest ad.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                val frameLayout = findViewById<FrameLayout?>(ViewIds.f2_adplaceholdermain)!!
                frameLayout.visibility = View.VISIBLE
            }
        })
        builder.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Requests the ad for the exit sheet and binds it into an ad_unified_media view kept in
     * sheetAdView. Called in onCreate and again from showExitSheet when no view exists yet; a view
     * that arrives while a sheet is open is not added to it, only to the next sheet. Failures are
     * swallowed by SilentAdListener.
     */
    private fun loadSheetAd() {
        val builder = AdLoader.Builder(this, getResources().getString(R.string.ADMOB_NATIVE_ID))
        builder.forUnifiedNativeAd { ad ->
            if (this@StartMainActivity != null) {
                val inflater =
                    if (getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater else null
                sheetNativeAd?.destroy()
                sheetNativeAd = ad
                // Cleared before inflation so that, without an inflater, sheetAdView ends up null
                // rather than pointing at the previous ad's view.
                sheetAdView = null
                if (inflater != null) {
                    sheetAdView = inflater.inflate(
                        R.layout.ad_unified_media,
                        null
                    ) as UnifiedNativeAdView
                }
                if (sheetAdView != null) {
                    bindMediaAdView(ad, sheetAdView!!)
                }
            }

        }
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)
        builder.withAdListener(SilentAdListener())
        builder.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * When OverlayPermissionHelper reports the permission is needed, its own request runs first;
     * the overlay settings screen for this package is then opened in every case with requestCode,
     * and onActivityResult handles the result.
     */
    private fun requestOverlayPermission(requestCode: Int) {
        val overlayHelper = OverlayPermissionHelper()
        if (overlayHelper.needsOverlayPermission()) {
            overlayHelper.requestPermission(this)
        }
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            .also { startActivityForResult(it, requestCode) }
    }

    /**
     * Builds a new exit sheet from sheet_exit on each call, collapsing the main bottom sheet first
     * if it is expanded. If sheetAdView has no parent it goes into the sheet's frame; if it still
     * has one it is detached from it and not added here; if none is loaded, loadSheetAd is
     * started. exitYes clears exitPending, dismisses the sheet and finishes the activity.
     */
    private fun showExitSheet() {
        // The !! needs onCreate to have set bottomSheetBehavior.
        if (bottomSheetBehavior!!.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)

        }
        val view = layoutInflater.inflate(R.layout.sheet_exit, null) as LinearLayout
        val frameLayout = view.findViewById<FrameLayout>(R.id.exit_default_rl_bottom_sheet)
        if (sheetAdView != null) {
            if (sheetAdView!!.getParent() != null) {
                (sheetAdView!!.getParent() as ViewGroup).removeView(sheetAdView)
            } else {
                frameLayout.addView(sheetAdView)
            }
        } else {
            loadSheetAd()
        }

        view.findViewById<View>(R.id.exitYes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exitPending = false
                bottomSheetDialog!!.dismiss()
                finish()
            }

        })

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.setContentView(view)

        // The sheet window gets a translucent status bar on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog!!.getWindow()!!
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        bottomSheetDialog!!.show()
        // Dropping the reference on dismiss means the next showExitSheet always builds a new
        // sheet.
        bottomSheetDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                bottomSheetDialog = null
            }
        })

    }

    /**
     * Opens this app's details page; if that throws, for example when no activity handles it,
     * falls back to the general applications settings list.
     */
    private fun openAppSettings() {
        try {
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName")
            ).run { startActivity(this) }
        } catch (e: Exception) {
            Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                .run { startActivity(this) }
        }
    }

    /**
     * Reads the active network's NetworkInfo; no active network gives false.
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }


    /**
     * Shows CallerEditDialog with the tag ActionBottomDialog; used by the call image tap and the
     * swipe up set in onCreate.
     */
    fun showActionSheet() {
        CallerEditDialog.newInstance().show(
            getSupportFragmentManager(),
            "ActionBottomDialog"
        )
    }

    /**
     * Builds a fresh ringtone dialog from the shared builder with a new ringtonepicker view each
     * call, giving its window a transparent background. Default stores the system default ringtone
     * URI in settings; select opens a picker for any audio type with request code 1, handled in
     * onActivityResult.
     */
    fun showRingtonePicker() {
        val inflater: LayoutInflater = getLayoutInflater();
        val dialogView: View =
            inflater.inflate(R.layout.ringtonepicker, null)
        ringtoneDialogBuilder?.setView(dialogView)
        try {
            ringtoneDialog = ringtoneDialogBuilder?.create()
            val window: Window? = ringtoneDialog?.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val defaultRingtoneView: TextView? = dialogView.findViewById(R.id.default_ringtone)
        val selectRingtoneView: TextView? = dialogView.findViewById(R.id.select_ringtone)
        defaultRingtoneView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Toast.makeText(this@StartMainActivity, "Default ringtone Selected", Toast.LENGTH_SHORT)
                    .show()
                // Stored as a URI string, the same form used for audio picked through
                // onActivityResult.
                val tUri: Uri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                settings?.setCallTune(tUri.toString())
                ringtoneDialog?.dismiss()
            }
        })
        selectRingtoneView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent: Intent = Intent()
                intent.setType("audio/*")
                intent.setAction(Intent.ACTION_GET_CONTENT)
                startActivityForResult(intent, 1)
                ringtoneDialog?.dismiss()
            }
        })
        // After a successful create() the dialog is new and not showing, so this shows it; with a
        // null builder ringtoneDialog is null and the ?. calls do nothing.
        if (ringtoneDialog != null) {
            if (ringtoneDialog!!.isShowing()) {
                ringtoneDialog?.dismiss()
            } else {
                ringtoneDialog?.show()
            }
        } else {
            ringtoneDialog?.show()
        }
    }


    /**
     * Handles the two request codes started here. Code 1 with RESULT_OK stores the picked audio
     * URI as the call tune. overlayRequestCode, on devices whose manufacturer is not exactly
     * "samsung", asks for power and autostart settings unless CallerPrefs already marks them
     * handled. The overlay result code itself is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            // Any other result, such as a cancelled picker, leaves the stored tune unchanged.
            if (resultCode == RESULT_OK) {
                val uri: Uri? = data!!.data
                settings?.setCallTune(uri.toString())
                Toast.makeText(this, "Ringtone selected", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == overlayRequestCode && manufacturer != "samsung") {
            if (settings != null && !settings!!.isPowerRestricted) {
                AlertDialog.Builder(this)
                    .setMessage("We need power running autostart permission to make this app function. Kindly remove this app from battery optimization restrictions and enable autostart.")
                    .setPositiveButton(android.R.string.ok,
                        DialogInterface.OnClickListener { dialog, which ->
                            openAppSettings()
                            // OK opens both the app details page and the PowerSettings autostart
                            // screen, then sets the flag so neither this prompt nor the one in
                            // onCreate shows again; cancel leaves the flag unset, so the prompt
                            // returns.
                            PowerSettings.getInstance().openAutoStartSettings(this@StartMainActivity)
                            settings?.setPowerRestricted(true);
                        })
                    .setNegativeButton(android.R.string.cancel,
                        DialogInterface.OnClickListener { dialog, which ->
                            Toast.makeText(
                                this@StartMainActivity,
                                "Warning:  App will not work properly without battery optimization disabled",
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                    .create().show()
            }
        }
    }

    /**
     * With a top ad loaded, the first back press shows the exit sheet and sets exitPending; the
     * next back press, while exitPending is still true, calls finishAffinity.
     */
    override fun onBackPressed() {
         if (exitPending) {
             finishAffinity()
            exitPending = false;
         } else {
             // With no top ad loaded, back opens the exit screen in this one's place and no exit
             // sheet is shown.
             if (topAdView == null) {
                 startActivity(Intent(this, ExitActivity::class.java))
                 finish()
                 return
             }
             exitPending = true
             showExitSheet()
         }

    }

    /**
     * Order matters here: the dialog builders, settings, alarmIntent and bottomSheetBehavior are
     * set before any later handler reads them, several through !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_main)
        timeDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this);
        ringtoneDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this);
        // Settings must exist before the permission prompts below, which read isPowerRestricted.
        settings = CallerPrefs(this)
        loadSheetAd()
        alarmManager = this@StartMainActivity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // AlarmReceiver is the broadcast target; FLAG_CANCEL_CURRENT cancels any existing
        // PendingIntent with the same request code when this one is made, so an alarm set through
        // the older one is no longer delivered.
        val intent = Intent(this, AlarmReceiver::class.java)
        // Every alarm path reuses this one PendingIntent, with request code -1, which no scheduler
        // call id (0, 1, ...) takes. A new alarm therefore replaces the previously set one.
        alarmIntent = PendingIntent.getBroadcast(this, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        networkStatusLayout = findViewById(R.id.networkStatusLayout)


        bottomSheetView = findViewById(R.id.slideable_main)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView!!)
        // The top and placeholder ads are requested after the sheet ad; the three loads complete
        // independently.
        loadTopAd()
        loadPlaceholderAd()


        // Checked only once here: the status layout is shown when connected and hidden when not,
        // and nothing in this activity updates it later.
        if (isNetworkConnected()) {
            if (networkStatusLayout != null && networkStatusLayout!!.getVisibility() == View.GONE) {
                networkStatusLayout?.setVisibility(View.VISIBLE)
            }
        } else {
            if (networkStatusLayout != null && networkStatusLayout!!.getVisibility() == View.VISIBLE) {
                networkStatusLayout?.setVisibility(View.GONE)
            }
        }



        shimmerLayout = findViewById<ShimmerFrameLayout?>(R.id.shimmer_main_layout)
        shimmerLayout?.startShimmer();


        val viewPager = findViewById<DynamicHeightViewPager?>(ViewIds.viewpager)!!
        viewPager.adapter = MainPagerAdapter(this)

        // A missing show_call_now view makes the !! throw, and the empty catch skips only the
        // swipe setup.
        try {
            val callNowLayout = findViewById<LinearLayout?>(ViewIds.show_call_now)!!
            // Swiping up on this layout opens the same CallerEditDialog as tapping call_now_img.
            callNowLayout.setOnTouchListener(object : SwipeTouchListener(this) {
                override fun onSwipeUp() {
                    showActionSheet()
                }
            })
        } catch (e: Exception) {
        }

        manufacturer = Build.MANUFACTURER

        // On Android P and later only the overlay prompt is shown here, and the power prompt
        // follows from onActivityResult once the overlay screen returns; if overlays are already
        // allowed, neither prompt appears. Below P the overlay prompt is skipped and the power
        // prompt, with the same buttons as in onActivityResult, is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(this)) {
                createOverlayPermissionDialog().show()

            }
        } else {
            if (manufacturer != "samsung" && settings != null && !settings!!.isPowerRestricted) {
                AlertDialog.Builder(this)
                    .setMessage("We need power running autostart permission to make this app function. Kindly remove this app from battery optimization restrictions and enable autostart.")
                    .setPositiveButton(android.R.string.ok,
                        DialogInterface.OnClickListener { dialog, which ->
                            openAppSettings()
                            PowerSettings.getInstance().openAutoStartSettings(this@StartMainActivity)
                            settings?.setPowerRestricted(true);
                        })
                    .setNegativeButton(android.R.string.cancel,
                        DialogInterface.OnClickListener { dialog, which ->
                            Toast.makeText(
                                this@StartMainActivity,
                                "Warning:  App will not work properly without battery optimization disabled",
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                    .create().show()

            }
        }

        val callimg = findViewById<ImageView>(ViewIds.call_now_img)!!
        callimg.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showActionSheet()
            }
        })

        val setimg = findViewById<ImageView>(ViewIds.settings_img)!!
        setimg.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                this@StartMainActivity.startActivity(Intent(this@StartMainActivity, SettingsActivity::class.java))
            }
        })


    }

    override fun onDestroy() {
        if (nativeAd != null) {
            nativeAd?.destroy()
        }
        topNativeAd?.destroy()
        sheetNativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Starts MyService with the delay in the timesec extra and the action "true", as a foreground
     * service on Android O and later. If MyService is already running nothing is sent, so that
     * delay is dropped; start failures are printed.
     */
    fun scheduleCall(timesec: Long) {
        val serviceIntent = Intent(this, MyService::class.java)
        try {
            if (!isServiceRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(
                        serviceIntent.putExtra(
                            "timesec",
                            timesec
                        ).setAction("true")
                    )
                } else {
                    startService(
                        serviceIntent.putExtra(
                            "timesec",
                            timesec
                        ).setAction("true")
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the call-time dialog anew from calltime_chooser on each call. The fixed-delay buttons
     * store call time type 1; all of them but minute_2 go through scheduleCall, while minute_2 and
     * the custom clock set an exact alarm on alarmIntent. The custom clock stores type 0, and
     * while type 0 is stored its saved label is restored into setTime_custom.
     */
    fun showCallTimeDialog() {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.calltime_chooser, null)
        timeDialogBuilder?.setView(dialogView)

        val frameLayout = dialogView.findViewById<FrameLayout?>(R.id.f2_adplaceholder)
        if (topAdView != null) {
            // A view still inside a previous dialog's frame is detached from it and not added to
            // this dialog in this call.
            if (topAdView!!.getParent() != null) {
                (topAdView!!.getParent() as ViewGroup).removeView(topAdView)
            } else {
                frameLayout?.addView(topAdView)
            }
        } else {
            // With no top ad yet one is requested; it shows up the next time this dialog opens.
            loadTopAd()
        }
        try {
            timeDialog = timeDialogBuilder?.create()
            val window: Window? = timeDialog?.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (settings != null) {
            if (settings!!.callTimeType == 0) {
                dialogView.findViewById<TextView>(ViewIds.setTime_custom).setText(settings!!.callTimeClock)
            }
        }
        dialogView.findViewById<View>(ViewIds.sec_5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                // Each delay passed to scheduleCall is a round value less 500, e.g. 4500 = 5000 -
                // 500 and 299500 = 300000 - 500, matching the 120000 - 500 of the minute_2 alarm.
                scheduleCall(4500)
                timeDialog?.dismiss()
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
            }
        })
        dialogView.findViewById<View>(ViewIds.sec_10).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                scheduleCall(9500)
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                timeDialog?.dismiss()
            }
        })
        dialogView.findViewById<View>(ViewIds.sec_20).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                scheduleCall(19500)
                timeDialog?.dismiss()
            }
        })
        dialogView.findViewById<View>(ViewIds.sec_30).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                scheduleCall(29500)
                timeDialog?.dismiss()
            }
        })
        dialogView.findViewById<View>(ViewIds.sec_45).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                scheduleCall(44500)
                timeDialog?.dismiss()
            }
        })
        dialogView.findViewById<View>(ViewIds.minute_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                scheduleCall(59500)
                timeDialog?.dismiss()
            }
        })
        dialogView.findViewById<View>(ViewIds.minute_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Unlike the other fixed delays this bypasses MyService and sets an exact
                    // alarm on the boot-relative clock, so wall-clock changes do not move it;
                    // setExactAndAllowWhileIdle lets it fire in Doze on M and later.
                    alarmManager?.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 120000 - 500,
                        alarmIntent
                    )
                } else {
                    alarmManager?.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 120000 - 500,
                        alarmIntent
                    )
                }
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                timeDialog?.dismiss()
            }
        })
        dialogView.findViewById<View>(ViewIds.minute_5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settings?.setCallTimeType(1);
                Toast.makeText(this@StartMainActivity, "Call Set", Toast.LENGTH_SHORT).show()
                scheduleCall(299500)
                timeDialog?.dismiss()
            }
        })
        // Opens a 12-hour TimePickerDialog preset to the current time; the chosen time becomes an
        // exact wall-clock alarm on alarmIntent and a saved label.
        dialogView.findViewById<View>(ViewIds.setTime_custom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mcurrentTime = Calendar.getInstance()
                val hour = mcurrentTime[Calendar.HOUR_OF_DAY]
                val minute = mcurrentTime[Calendar.MINUTE]
                val mTimePicker: TimePickerDialog
                mTimePicker = TimePickerDialog(
                    this@StartMainActivity,
                    object : TimePickerDialog.OnTimeSetListener {
                        // The picker reports the hour as 0 to 23 even in 12-hour mode. Example:
                        // 14:30 sets AM_PM to PM and HOUR to 2, and the label "2:30 PM" is shown
                        // and saved.
                        override fun onTimeSet(timePicker: TimePicker, selectedHour: Int, selectedMinute: Int) {
                            settings?.setCallTimeType(0);
                            // The alarm keeps today's date; a time that has already passed is
                            // moved to the next day below.
                            val cal = Calendar.getInstance()
                            cal.timeInMillis = System.currentTimeMillis()
                            cal.set(Calendar.AM_PM, Calendar.AM)
                            cal.set(Calendar.HOUR, selectedHour)
                            if (selectedHour >= 12) {
                                cal.set(Calendar.AM_PM, Calendar.PM)
                                cal[Calendar.HOUR] = selectedHour - 12
                                dialogView.findViewById<TextView>(ViewIds.setTime_custom).setText(
                                    "" + (selectedHour - 12) + ":" + selectedMinute + " PM"
                                )
                                settings?.setCallTimeClock("" + (selectedHour - 12) + ":" + selectedMinute + " PM")
                            } else {
                                dialogView.findViewById<TextView>(ViewIds.setTime_custom).setText(
                                    "" + selectedHour + ":" + selectedMinute + " AM"
                                )
                                settings?.setCallTimeClock("" + selectedHour + ":" + selectedMinute + " AM")
                            }
                            cal[Calendar.MINUTE] = selectedMinute
                            cal.set(Calendar.SECOND, 0)
                            // Example: at 15:00, picking 14:30 gives a time not after now, so it
                            // becomes 14:30 tomorrow; equal times move too, since the test is <=.
                            if (cal.timeInMillis <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alarmManager?.setExactAndAllowWhileIdle(
                                    AlarmManager.RTC_WAKEUP,
                                    cal.timeInMillis,
                                    alarmIntent
                                )
                            } else {
                                alarmManager?.setExact(
                                    AlarmManager.RTC_WAKEUP,
                                    cal.timeInMillis,
                                    alarmIntent
                                )
                            }
                        }
                    },
                    hour,
                    minute,
                    false
                )
                mTimePicker.setTitle("Select Time")
                // A new top ad is requested whenever the picker closes.
                mTimePicker.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        loadTopAd()
                    }
                })
                mTimePicker.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        loadTopAd()
                    }
                })

                mTimePicker.show()
            }
        })


        // As in showRingtonePicker, the dialog was just created, so it is shown; a null builder
        // leaves nothing to show.
        if (timeDialog != null) {
            if (timeDialog!!.isShowing()) {
                timeDialog?.dismiss()
            } else {
                timeDialog?.show()
            }
        } else {
            timeDialog?.show()
        }


    }

}
