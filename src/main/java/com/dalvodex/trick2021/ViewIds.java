/*
 * Gathers layout view ids under one class so other code can name them from here. Each field only
 * copies the R.id of the same name, so the class holds no state and no logic, and every value is
 * whatever the resource build assigns. Renaming or removing an id in a layout breaks both R.id and
 * the matching field at compile time.
 */
package com.dalvodex.trick2021;

/**
 * View ids the code looks up by this name; each is the R.id of the same name.
 */
public final class ViewIds {
    public static final int adView = R.id.adView;
    public static final int ad_frame_shimmer_settings = R.id.ad_frame_shimmer_settings;
    public static final int bcktoapp = R.id.bcktoapp;
    public static final int btn_ok = R.id.btn_ok;
    public static final int call_now_img = R.id.call_now_img;
    public static final int caller_image_inside = R.id.caller_image_inside;
    public static final int caller_name_inside = R.id.caller_name_inside;
    public static final int caller_number_inside = R.id.caller_number_inside;
    public static final int chronometer1 = R.id.chronometer1;
    public static final int creativeViewPagerView = R.id.creativeViewPagerView;
    public static final int endCallInside = R.id.endCallInside;
    public static final int end_screen = R.id.end_screen;
    public static final int et_name = R.id.et_name;
    public static final int exitad = R.id.exitad;
    public static final int f2_adplaceholderexit = R.id.f2_adplaceholderexit;
    public static final int f2_adplaceholdermain = R.id.f2_adplaceholdermain;
    public static final int fedback = R.id.fedback;
    public static final int img_caller_bg = R.id.img_caller_bg;
    public static final int minute_1 = R.id.minute_1;
    public static final int minute_2 = R.id.minute_2;
    public static final int minute_5 = R.id.minute_5;
    /**
     * moreApps and moreApps2 are separate rows. The settings screen uses the first and the exit
     * screen the second, as AboutExitTest checks by tapping each.
     */
    public static final int moreApps = R.id.moreApps;
    public static final int moreApps2 = R.id.moreApps2;
    public static final int play_img = R.id.play_img;
    public static final int priv_policy = R.id.priv_policy;
    public static final int progressBar = R.id.progressBar;
    public static final int rate_us = R.id.rate_us;
    public static final int recycler_view_audio = R.id.recycler_view_audio;
    public static final int rel22 = R.id.rel22;
    public static final int rel_caller = R.id.rel_caller;
    /**
     * The sec_ fields are listed in name order, not by the number in the name, so sec_5 comes
     * last.
     */
    public static final int sec_10 = R.id.sec_10;
    public static final int sec_20 = R.id.sec_20;
    public static final int sec_30 = R.id.sec_30;
    public static final int sec_45 = R.id.sec_45;
    public static final int sec_5 = R.id.sec_5;
    public static final int setTime_custom = R.id.setTime_custom;
    public static final int settings_img = R.id.settings_img;
    public static final int shareUs = R.id.shareUs;
    public static final int show_call_now = R.id.show_call_now;
    /**
     * speaker and speakers differ by one letter yet map to different ids, so mistyping one still
     * compiles and looks up another view, or gets null where that view is not in the layout.
     */
    public static final int speaker = R.id.speaker;
    public static final int speakers = R.id.speakers;
    public static final int tvNofiles = R.id.tvNofiles;
    public static final int viewpager = R.id.viewpager;
}
