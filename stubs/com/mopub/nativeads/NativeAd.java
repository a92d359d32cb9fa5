// Stand-in for com.mopub.nativeads.NativeAd (not served): MoPub's native ad; never loaded.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NativeAd {
    public abstract View createAdView(Context context, ViewGroup parent);

    public abstract void prepare(View view);

    public abstract void renderAdView(View view);
}
