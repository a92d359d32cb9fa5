// Stand-in for com.google.android.gms.ads.VideoController (not served): AdMob's video ad control.
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Always false here, and lifecycle callbacks are ignored.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

    public abstract static class VideoLifecycleCallbacks {}
}
