// Stand-in for com.mopub.common.SdkInitializationListener (not served): MoPub's init callback.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
