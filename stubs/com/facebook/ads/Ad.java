// Stand-in for com.facebook.ads.Ad (not served): Facebook Audience Network's ad type.
package com.facebook.ads;

public interface Ad {}
