/*
 * Listens for MoPub interstitial events, but only a shown interstitial has any effect. It writes
 * the current time to inter_ad_shown_time in AudioActivity's preferences, the same key that
 * AdmobFullScreenCallback writes. Unlike the AdMob path, it leaves the daily count unchanged.
 */
package com.dalvodex.trick2021

import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class MopubInterstitialListener:MoPubInterstitial.InterstitialAdListener {
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {

    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
        val now = System.currentTimeMillis()
        val editor = AudioActivity.pref.edit()
        editor.putLong("inter_ad_shown_time", now)
        editor.apply()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
    }
}
