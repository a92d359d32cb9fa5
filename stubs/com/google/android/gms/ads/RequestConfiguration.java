// Stand-in for com.google.android.gms.ads.RequestConfiguration (not served): AdMob's request settings.
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {
    public static final class Builder {
        /**
         * Ignores the IDs, and this builder has no build method, unlike the SDK's.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }
    }
}
