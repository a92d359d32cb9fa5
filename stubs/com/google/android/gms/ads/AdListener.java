// Stand-in for com.google.android.gms.ads.AdListener (not served): AdMob's ad event listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdClosed() {}
}
