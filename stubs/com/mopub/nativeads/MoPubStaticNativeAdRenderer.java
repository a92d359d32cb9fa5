// Stand-in for com.mopub.nativeads.MoPubStaticNativeAdRenderer (not served): MoPub's native ad renderer.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    /**
     * Ignores the binder.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {}
}
