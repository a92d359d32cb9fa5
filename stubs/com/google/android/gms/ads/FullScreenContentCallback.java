// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (not served): AdMob's full-screen ad events.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdShowedFullScreenContent() {}
}
