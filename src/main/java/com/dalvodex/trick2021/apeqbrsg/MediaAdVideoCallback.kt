/*
 * Video lifecycle callbacks attached by bindMediaAdView; it overrides no callback.
 */
package com.dalvodex.trick2021.apeqbrsg

import com.google.android.gms.ads.VideoController

internal class MediaAdVideoCallback : VideoController.VideoLifecycleCallbacks {
    internal constructor() : super() {}
}
