/*
 * Ad listener whose failure handler is empty, so load failures pass silently.
 */
package com.dalvodex.trick2021.apeqbrsg

import com.google.android.gms.ads.AdListener

internal class SilentAdListener : AdListener {

    internal constructor() : super(){}


    override fun onAdFailedToLoad(errorCode: Int) {}
}
