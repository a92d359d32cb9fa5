/*
 * Video lifecycle callbacks attached by bindPlainAdView; it overrides no callback.
 */
package com.dalvodex.trick2021.apeqbrsg

import com.google.android.gms.ads.VideoController

class PlainAdVideoCallback : VideoController.VideoLifecycleCallbacks {
    internal constructor() : super() {}
}
