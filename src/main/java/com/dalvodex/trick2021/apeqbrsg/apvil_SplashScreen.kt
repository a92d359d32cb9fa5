/*
 * Moves the user from a splash screen to StartMainActivity, with an interstitial ad in between
 * when one is ready in time. An ad is requested in onCreate while a progress bar fills. At the
 * animation's end the code either shows the ad, leaving navigation to the ad's close callback, or
 * opens the main screen at once. onDestroy detaches both the ad listener and the animator
 * listeners so that a splash that has already closed cannot start the main screen.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.ViewIds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.RequestConfiguration

/**
 * Runs a four-second progress animation, then either calls show() when isLoaded is true or goes
 * straight to the main screen.
 */
class apvil_SplashScreen : AppCompatActivity() {
    /**
     * Assigned in onCreate before the animator starts, which every !! access below relies on.
     */
    private var interstitialAd: InterstitialAd? = null
    private lateinit var logoView: ImageView
    private lateinit var animator: ValueAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The builder is created but never built or applied
        RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("7E7D52D6ACDB8D2E9D2A0461F519A2B9"))
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash_screen_vila)
        logoView = findViewById(R.id.imageView4)
        // Glide loads the drawable into the logo view asynchronously.
        Glide.with(this).load(R.drawable.design_bottom_navigation_item_max_width).into(logoView)
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = this.getString(R.string.full_id_inside)
        interstitialAd!!.loadAd(AdRequest.Builder().build())
        // Only onAdClosed is overridden, so a failed load is noticed only through isLoaded at the
        // animation's end.
        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                startActivity(Intent(this@apvil_SplashScreen, StartMainActivity::class.java))
                finish()
            }
        }
        // Animates from 0 to the bar's own max, so with a max of 100 over 4000 ms the bar gains
        // about one unit every 40 ms.
        animator = ValueAnimator.ofInt(0, findViewById<ProgressBar>(ViewIds.progressBar).max)
        animator.duration = 4000
        animator.addUpdateListener { animation: ValueAnimator ->
            val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
            // The value is always an Int because the animator was made with ofInt.
            progressBar.progress = animation.animatedValue as Int
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                try {
                    // This path neither finishes nor navigates. Once the ad is dismissed,
                    // onAdClosed opens the main screen.
                    if (interstitialAd!!.isLoaded) {
                        interstitialAd?.show()
                    } else {
                        startActivity(
                            Intent(
                                this@apvil_SplashScreen,
                                StartMainActivity::class.java
                            )
                        )
                        finish()
                    }
                } catch (e: Exception) {
                    // Any exception falls back to opening the main screen directly, so an error
                    // here does not leave the user on the splash.
                    e.printStackTrace()
                    startActivity(Intent(this@apvil_SplashScreen, StartMainActivity::class.java))
                    finish()
                }
                super.onAnimationEnd(animation)
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                super.onAnimationStart(animation, isReverse)
                // A request was already sent in onCreate. A second one is issued only if isLoaded
                // is false at animation start.
                if (!interstitialAd!!.isLoaded) {
                    val adRequest = AdRequest.Builder().build()
                    interstitialAd!!.loadAd(adRequest)
                }
            }
        })
        animator.start()
    }

    override fun onDestroy() {
        if (interstitialAd != null) {
            // Stops a later ad close from starting the main screen after this activity is gone.
            interstitialAd!!.adListener = null
        }
        // Left during the splash, e.g. with back: the animation's end no longer opens the main
        // screen.
        animator.removeAllListeners()
        // Listeners are removed first because cancel itself dispatches onAnimationEnd, which would
        // otherwise navigate.
        animator.cancel()
        super.onDestroy()
    }
}
