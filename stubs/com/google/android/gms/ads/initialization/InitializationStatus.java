// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (not served): AdMob's init result.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {}
