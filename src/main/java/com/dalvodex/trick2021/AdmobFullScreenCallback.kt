/*
 * Keeps track of AdMob interstitials once they are on screen: it records the display time and a
 * per-day display count in AudioActivity's shared preferences. It also clears the activity's
 * stored interstitial. AdmobInterstitialLoadCallback.onAdLoaded creates it and attaches it to each
 * loaded ad, and it reaches the activity through that callback's activity field.
 */
package com.dalvodex.trick2021

import android.util.Log
import com.google.android.gms.ads.FullScreenContentCallback
import java.util.Calendar

class AdmobFullScreenCallback : FullScreenContentCallback {

    private val loadCallback: AdmobInterstitialLoadCallback

    constructor(loadCallback: AdmobInterstitialLoadCallback) {

        this.loadCallback = loadCallback
    }

    override fun onAdDismissedFullScreenContent() {
        loadCallback.activity.mAdmobInterstitial = null
    }

    override fun onAdShowedFullScreenContent() {
        // Clearing on show as well as on dismiss leaves mAdmobInterstitial null from the moment
        // the ad appears until AdmobInterstitialLoadCallback.onAdLoaded stores a newly loaded ad.
        loadCallback.activity.mAdmobInterstitial = null

        Log.d("ADMOBinter", "ad shown in quote list activity ")

        val now = System.currentTimeMillis()

        val editor = AudioActivity.pref.edit()
        editor.putLong("inter_ad_shown_time", now);

        // Counts interstitials shown per day, restarting on a new day of the year
        val dayNumber = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Example: stored day 45 with count 2 and today 45 gives count 3, while today 46 resets
        // the count to 1. Only the day of year is stored, so the same day number a year later
        // continues the old count.
        if (AudioActivity.pref.getInt("inter_admob_shown_day", 0) != dayNumber) {
            editor.putInt("inter_admob_shown_day", dayNumber)
            editor.putInt("inter_admob_count", 1)
        } else {
            val count = AudioActivity.pref.getInt("inter_admob_count", 0) + 1
            editor.putInt("inter_admob_count", count)
        }

        // The time and the count are written in one apply call, so both land together in the same
        // asynchronous write.
        editor.apply();
    }
}
