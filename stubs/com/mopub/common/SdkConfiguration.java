// Stand-in for com.mopub.common.SdkConfiguration (not served): MoPub's SDK settings.
package com.mopub.common;

public final class SdkConfiguration {
    public static final class Builder {
        /**
         * Ignores its arguments, so the built configuration holds nothing.
         */
        public Builder(String adUnitId) {}

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
