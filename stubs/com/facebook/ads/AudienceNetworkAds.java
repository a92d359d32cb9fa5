// Stand-in for com.facebook.ads.AudienceNetworkAds (not served): Facebook Audience Network's SDK entry point.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /**
     * Does nothing here, while the SDK starts its initialization.
     */
    public static void initialize(Context context) {}
}
