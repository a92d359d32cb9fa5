// Stand-in for com.google.android.gms.ads.LoadAdError (not served): AdMob's load failure.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
