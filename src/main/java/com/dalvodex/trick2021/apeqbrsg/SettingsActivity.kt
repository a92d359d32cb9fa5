/*
 * Builds a settings screen with a banner ad and four tappable rows, each of which hands off to
 * another app through an implicit intent: a privacy policy address from a string resource, this
 * app's store listing, a share chooser and a developer page. The banner starts hidden and its
 * listener shows it only once a load succeeds. Each row's click handler wraps its launch in
 * try/catch, so a launch that throws is printed and the screen stays open.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class SettingsActivity : AppCompatActivity() {

    private var nativeAd: UnifiedNativeAd? = null

    /**
     * Must run after setContentView in onCreate, since it looks the banner up in the inflated
     * layout.
     */
    private fun setupAdView() {
        val bannerAdView = findViewById<AdView>(R.id.adView_main_settings)
        val adRequest = AdRequest.Builder().build()

        bannerAdView.loadAd(adRequest)
        // Hidden until the banner has loaded
        bannerAdView.visibility = View.GONE


        // Loading finishes later through a callback, so attaching the listener right after loadAd
        // still lets it see the result.
        bannerAdView.adListener = BannerAdListener(bannerAdView)
    }

    /**
     * Keeps the banner it controls. A failed load is only logged with its error code, so the
     * banner stays GONE and takes no room in the layout.
     */
    class BannerAdListener(val adView: AdView) : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            Log.d("TAG", "onAdFailedToLoad: $errorCode")
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            adView.visibility = View.VISIBLE
        }
    }


    /**
     * Has no try/catch of its own and relies on the moreApps click handler to catch a missing
     * browser or store app.
     */
    private fun openDeveloperPage() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")
        )
        startActivity(intent)
    }

    /**
     * The chooser makes the user pick a target each time. Exceptions are swallowed here, so the
     * catch around the call in the share handler never receives one.
     */
    private fun sendShareIntent() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Fake call prank")
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "\nLet me recommend you this application\n\n" + "Fake call prank \n\n" + "https://play.google.com/store/apps/details?id=" + packageName + " \n\n"
            )
            startActivity(Intent.createChooser(intent, "choose one"))
        } catch (ignored: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_main)
        setupAdView()

        findViewById<RelativeLayout>(ViewIds.priv_policy).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.text_PVM)))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        findViewById<RelativeLayout>(ViewIds.rate_us).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Uses the same store link as the share text, so rating opens this app's own
                    // listing.
                    val url = "https://play.google.com/store/apps/details?id=$packageName"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.setData(Uri.parse(url))
                    startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })



        findViewById<RelativeLayout>(ViewIds.shareUs).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    sendShareIntent()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        findViewById<ConstraintLayout>(ViewIds.moreApps).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    openDeveloperPage()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. call skips destroy when no native ad is held.
        nativeAd?.destroy()
    }
}
