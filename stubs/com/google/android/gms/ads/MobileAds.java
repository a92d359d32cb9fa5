// Stand-in for com.google.android.gms.ads.MobileAds (not served): AdMob's SDK entry point.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports completion with an empty status without initializing anything.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
