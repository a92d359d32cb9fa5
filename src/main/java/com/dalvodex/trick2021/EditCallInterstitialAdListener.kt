/*
 * Saves the moment an interstitial ad is displayed into EditCallActivity's preferences; every
 * other ad callback does nothing.
 */
package com.dalvodex.trick2021

import android.content.SharedPreferences

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

class EditCallInterstitialAdListener : InterstitialAdListener{
    override fun onInterstitialDisplayed(ad: Ad) {
        val now = System.currentTimeMillis()
        val editor: SharedPreferences.Editor = EditCallActivity.pref.edit()
        // Epoch milliseconds under "ad_shown_time"; apply updates memory at once and writes to
        // disk asynchronously.
        editor.putLong("ad_shown_time", now)
        editor.apply()

    }

    override fun onInterstitialDismissed(ad: Ad) {
    }

    override fun onError(ad: Ad, adError: AdError) {
    }

    override fun onAdLoaded(ad: Ad) {
    }

    override fun onAdClicked(ad: Ad) {
    }

    override fun onLoggingImpression(ad: Ad) {
    }
}
