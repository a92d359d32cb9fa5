// Stand-in for com.mopub.common.MoPub (not served): MoPub's SDK entry point.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        // Reports finished at once without initializing anything.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
