// Stand-in for com.google.android.gms.ads.VideoOptions (not served): AdMob's video ad options.
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        /**
         * Ignores the flag, so the built options hold nothing.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
