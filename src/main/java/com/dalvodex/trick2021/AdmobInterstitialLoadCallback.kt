/*
 * Receives the result of an AdMob interstitial load for an AudioActivity. On success it stores the
 * ad on the activity and attaches an AdmobFullScreenCallback built from this callback. On failure
 * it clears the stored ad.
 */
package com.dalvodex.trick2021

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdmobInterstitialLoadCallback : InterstitialAdLoadCallback {

    val activity: AudioActivity

    constructor(activity: AudioActivity) {
        this.activity = activity
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {

        activity.mAdmobInterstitial = interstitialAd
        activity.mAdmobInterstitial?.fullScreenContentCallback = AdmobFullScreenCallback(this)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        activity.mAdmobInterstitial = null
    }

}
