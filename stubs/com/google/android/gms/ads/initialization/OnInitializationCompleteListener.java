// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (not served): AdMob's init callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
