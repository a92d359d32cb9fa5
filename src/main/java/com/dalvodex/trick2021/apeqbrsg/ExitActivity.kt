/*
 * Runs an exit screen that shows a banner ad and a native ad, along with actions to leave, return
 * to the app, rate, share, see more apps or send feedback. onCreate sets the layout and starts
 * both ad loads. It then shows or hides one layout based on connectivity, starts the shimmer
 * placeholder, and wires the click handlers last. When the native loader delivers an ad, its
 * callback inflates an ad view, binds it and places it in the container. The loader's listener
 * hides the shimmer frame and shows the placeholder frame. The latest native ad is kept in a field
 * so onDestroy can release it.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class ExitActivity : AppCompatActivity() {
    /**
     * Null until the first native ad arrives; each new ad replaces the previous one here, and
     * onDestroy destroys whatever is left.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Looked up once in onCreate, where its visibility is set from a single connectivity check;
     * nothing in this class changes it afterwards.
     */
    private var networkLayout: LinearLayout? = null
    /**
     * Only used to start the shimmer; the native ad listener hides the same frame later through
     * its own findViewById lookup.
     */
    private var shimmerLayout: ShimmerFrameLayout? = null

    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        // Each call here looks up the same AdView again instead of holding a reference.
        findViewById<AdView>(ViewIds.adView).loadAd(adRequest)
        // The banner stays hidden from the start; only the listener's onAdLoaded callback makes it
        // visible, so a failed load leaves it GONE and just logs the error code.
        findViewById<AdView>(ViewIds.adView).visibility = View.GONE

        findViewById<AdView>(ViewIds.adView).adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.d("TAG", "onAdFailedToLoad: $errorCode")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                findViewById<AdView>(ViewIds.adView).visibility = View.VISIBLE
            }
        }
    }


    private fun openDeveloperPage() {
        val developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(developerUrl))
        startActivity(intent)
    }

    class VideoCallback : VideoController.VideoLifecycleCallbacks()

    /**
     * Registers every asset view from the inflated ad layout first, then fills each one. A null
     * optional asset hides its view: INVISIBLE keeps its space in the layout, while the icon uses
     * GONE and collapses it. setNativeAd is called last, once every asset view is registered and
     * filled.
     */
    private fun bindNativeAd(nativeAd: UnifiedNativeAd, nativeAdView: UnifiedNativeAdView) {
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
        nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)

        (nativeAdView.headlineView as TextView).text = nativeAd.headline
        if (nativeAd.body == null) {
            nativeAdView.bodyView.visibility = View.INVISIBLE
        } else {
            nativeAdView.bodyView.visibility = View.VISIBLE
            (nativeAdView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            nativeAdView.callToActionView.visibility = View.INVISIBLE
        } else {
            nativeAdView.callToActionView.visibility = View.VISIBLE
            (nativeAdView.callToActionView as Button).text =
                nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            nativeAdView.iconView.visibility = View.GONE
        } else {
            (nativeAdView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            nativeAdView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            nativeAdView.starRatingView.visibility = View.INVISIBLE
        } else {
            (nativeAdView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            nativeAdView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            nativeAdView.advertiserView.visibility = View.INVISIBLE
        } else {
            (nativeAdView.advertiserView as TextView).text =
                nativeAd.advertiser
            nativeAdView.advertiserView.visibility = View.VISIBLE
        }
        nativeAdView.setNativeAd(nativeAd)
        val videoController = nativeAd.videoController
        /**
         * Callbacks are attached only when hasVideoContent() returns true, and VideoCallback overrides nothing.
         */
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(VideoCallback())
        }
    }

    /**
     * The loader builder comes from the native ad unit string, and every later builder call uses a
     * safe call. If the builder were null, no listener, options or load would happen.
     */
    private fun loadNativeAd() {

        val builder = resources.getString(R.string.ad_id_native)
            ?.let {
                AdLoader.Builder(
                    this@ExitActivity,
                    it
                )
            }
        if (builder != null) {
            builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // The ad held from an earlier load gets destroy() before the field is overwritten,
                    // so onDestroy only has the latest one to handle.
                    nativeAd?.destroy()
                    nativeAd = unifiedNativeAd
                    val adContainer: FrameLayout = findViewById(R.id.ad_container)
                    // The view is inflated without a parent; clearing the container before addView
                    // leaves exactly one ad view in it after each successful load.
                    val adView: UnifiedNativeAdView = inflater.inflate(R.layout.ad_unified, null) as UnifiedNativeAdView


                    // Binding happens before the view is attached, so it is already filled when it
                    // first appears.
                    bindNativeAd(unifiedNativeAd, adView)
                    adContainer.removeAllViews()
                    adContainer.addView(adView)
                }

            })
        }
        // Video ads in the native ad start muted.
        val videoOptions: VideoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions: NativeAdOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        builder?.withNativeAdOptions(adOptions)
        // The failure callback is empty, so after a failed load the shimmer frame stays visible
        // and the placeholder frame keeps its earlier visibility.
        builder?.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {

            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // On success the shimmer frame is hidden and the placeholder frame is shown; this
                // works by view id and does not touch shimmerLayout.
                findViewById<FrameLayout>(ViewIds.ad_frame_shimmer_settings).visibility = View.GONE
                findViewById<FrameLayout>(ViewIds.f2_adplaceholderexit).visibility = View.VISIBLE
            }
        })
        val adLoader = builder?.build()
        // Requests a single native ad.
        adLoader?.loadAd(AdRequest.Builder().build())

    }

    /**
     * Builds a plain-text share message that links to this app's store page and opens a chooser.
     * Any exception is swallowed, so a failure shows nothing to the user.
     */
    private fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fake call prank")
            var shareMessage = "\nLet me recommend you this application\n\n"
            // With a packageName of a.b, the message holds the blank-line greeting, then the title
            // and a link ending in id=a.b.
            shareMessage =
                "${shareMessage}Fake call prank \n\nhttps://play.google.com/store/apps/details?id=$packageName \n\n"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {

        }
    }



    /**
     * Must run after setContentView, because every handler is attached to a view looked up by id.
     */
    private  fun setupClickListeners() {
        findViewById<LinearLayout>(ViewIds.exitad).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Finishes only this activity; no other screen is started.
                finish()
            }

        } )

        findViewById<ConstraintLayout>(ViewIds.bcktoapp).setOnClickListener {
            // Starts the main screen, then finishes this one, so pressing back from there does not
            // return to the exit screen.
            val intent = Intent(this, StartMainActivity::class.java)
            startActivity(intent)
            finish()
        }


        findViewById<RelativeLayout>(ViewIds.rate_us).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the store page through ACTION_VIEW; if starting it throws, the stack trace
                // is printed and nothing else happens.
                try {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        findViewById<RelativeLayout>(ViewIds.shareUs).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                shareApp()
            }
        })
        findViewById<RelativeLayout>(ViewIds.moreApps2).setOnClickListener{
            openDeveloperPage()
        }
        findViewById<ConstraintLayout>(ViewIds.fedback).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "message/rfc822"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to fake call prank")
                // Restricting the intent to one package means resolveActivity returns null when
                // that app is absent, which leads to the toast instead of a crash.
                intent.setPackage("com.google.android.gm")
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this@ExitActivity, "Gmail App is not installed", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    // Function to check network availability
    fun isNetworkAvailable(): Boolean {
        // activeNetworkInfo is null when no network is active, and that case returns false.
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        loadBannerAd()
        networkLayout = findViewById(R.id.linearLayout15)
        loadNativeAd()
        // Connectivity is checked only here, so a later change in the network does not update the
        // layout.
        val isConnected = isNetworkAvailable()

        // Control the visibility of the layout
        if (isConnected) {
            // Visibility is changed only from the opposite state. A layout that starts INVISIBLE
            // stays INVISIBLE whether or not the device is connected.
            if (networkLayout?.visibility == View.GONE) {
                networkLayout?.visibility = View.VISIBLE
            }
        } else {
            if (networkLayout?.visibility == View.VISIBLE) {
                networkLayout?.visibility = View.GONE
            }
        }

        // The shimmer starts after both ad loads are requested; it keeps running until the native
        // loader's success callback hides its frame.
        shimmerLayout = findViewById(R.id.ad_frame_shimmer_settings)
        shimmerLayout?.startShimmer()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the last loaded ad is left here; earlier ones got destroy() when they were replaced.
        if (nativeAd != null) {
            // Releases the one ad still held, if any.
            nativeAd!!.destroy()
        }
    }


}
