/*
 * Ad listener that only writes each load failure's error code to the debug log.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.util.Log

import com.google.android.gms.ads.AdListener

internal class AdFailureLogger : AdListener {

    internal constructor()  : super(){}

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.d("onAdFailedToLoadasd", "onAdFailedToLoad: $errorCode")
    }
}
