/*
 * Shows the banner passed in as soon as an ad loads; RecordAudioActivity.setupAdView hides it
 * first, so after a failed load it stays hidden and the error code is logged.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

class CallerAdLoadListener(private val adView: AdView) : AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        adView.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
        Log.d("TAG", "onAdFailedToLoad: $errorCode")
    }
}
