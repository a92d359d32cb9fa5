// Stand-in for com.google.android.gms.ads.MediaContent (not served): AdMob's native ad media.
package com.google.android.gms.ads;

public interface MediaContent {}
