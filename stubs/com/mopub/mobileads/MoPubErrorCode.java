// Stand-in for com.mopub.mobileads.MoPubErrorCode (not served): MoPub's load error.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
