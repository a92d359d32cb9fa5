// Stand-in for com.facebook.ads.CacheFlag (not served): Facebook Audience Network's cache options.
package com.facebook.ads;

import java.util.EnumSet;

public enum CacheFlag {
    /**
     * No constants here, so ALL is empty, unlike the SDK's cache flags.
     */
    ;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
