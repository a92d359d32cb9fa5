// Stand-in for com.google.android.gms.ads.nativead.NativeAd (not served): AdMob's native ad; never loaded.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
