// Stand-in for com.mopub.nativeads.NativeErrorCode (not served): MoPub's native load error.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
