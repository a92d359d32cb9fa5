/*
 * Reads and writes caller settings in one private SharedPreferences file named shared_call. Each
 * getter returns a fixed default while its key has never been written, and each setter stores one
 * key through apply, which updates the in-memory values at once and writes the file in the
 * background. getSharedPreferences hands back the same preferences object for the same name within
 * a process, so a value set through one instance is seen by the others.
 */
package com.dalvodex.trick2021.tatnfmut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dalvodex.trick2021.R;

public class CallerPrefs {

    /**
     * These strings are the keys stored on disk; renaming one leaves values saved under the old
     * name unread, and the getter falls back to its default.
     */
    public static String callerNameKey = "caller_name";
    public static String callerNumberKey = "caller_number";
    public static String callerImageKey = "caller_image";
    public static String callTimeTypeKey = "calltime_type";
    public static String callTimeClockKey = "calltime_clock";
    public static String screenNumberKey = "screen_number";
    public static String isRecordingKey = "is_Recording";
    public static String recordingNameKey = "recording_name";
    public static String callTuneKey = "call_tune";
    public static String adCharactersKey = "adCharacters";
    public static String powerRestrictionKey = "powerRestrication";
    Context context;
    private SharedPreferences sharedPrefs;

    public CallerPrefs(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        sharedPrefs = context.getSharedPreferences("shared_call", 0);
    }

    public static String getResourceUri(Context context, int drawableId) {
        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId) + '/' +
                context.getResources().getResourceTypeName(drawableId) + '/' +
                context.getResources().getResourceEntryName(drawableId));
        return imageUri.toString();
    }

    public int getAdCharacters() {
        return sharedPrefs.getInt(adCharactersKey, 0);
    }

    /**
     * The default is looked up on every call. A stored tune always wins, and with none stored the
     * result is RingtoneManager's default ringtone Uri.
     */
    public String getCallTune() {
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        return sharedPrefs.getString(callTuneKey, defaultRingtoneUri.toString());
    }

    public String getCallerImage() {
        // With no stored image, the default is a resource Uri built by getResourceUri, which is
        // what CallerEditDialog shows before any pick.
        return sharedPrefs.getString(callerImageKey, getResourceUri(context, R.drawable.gnt_ad_indicator_width));
    }

    public String getCallerName() {
        return sharedPrefs.getString(callerNameKey, "Dad");
    }

    public String getCallerNumber() {
        return sharedPrefs.getString(callerNumberKey, "02258945898569");
    }

    public String getCallTimeClock() {
        return sharedPrefs.getString(callTimeClockKey, "1:55 PM");
    }

    public int getCallTimeType() {
        return sharedPrefs.getInt(callTimeTypeKey, 0);
    }

    public boolean isRecording() {
        return sharedPrefs.getBoolean(isRecordingKey, false);
    }

    public boolean isPowerRestricted() {
        return sharedPrefs.getBoolean(powerRestrictionKey, false);
    }

    public String getRecordingName() {
        return sharedPrefs.getString(recordingNameKey, "asd");
    }

    public int getScreenNumber() {
        return sharedPrefs.getInt(screenNumberKey, 3);
    }

    public void setAdCharacters(int adCharacter) {
        // apply reports no failure and returns before the file is written; every setter below
        // follows this same pattern.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(adCharactersKey, adCharacter);
        editor.apply();
    }

    public void setCallTune(String call_tune) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(callTuneKey, call_tune);
        editor.apply();
    }

    public void setCallerImage(String callerImage) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(callerImageKey, callerImage);
        editor.apply();
    }

    public void setCallerName(String callerName) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(callerNameKey, callerName);
        editor.apply();
    }

    public void setCallerNumber(String number) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(callerNumberKey, number);
        editor.apply();
    }

    public void setCallTimeClock(String callTimeClock) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(callTimeClockKey, callTimeClock);
        editor.apply();
    }

    public void setCallTimeType(int clockType) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(callTimeTypeKey, clockType);
        editor.apply();
    }

    public void setRecording(boolean isRecording) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(isRecordingKey, isRecording);
        editor.apply();
    }

    public void setPowerRestricted(boolean isPowerRestricted) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(powerRestrictionKey, isPowerRestricted);
        editor.apply();
    }

    public void setRecordingName(String recordingName) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(recordingNameKey, recordingName);
        editor.apply();
    }

    public void setScreenNumber(int ScreenNumber) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(screenNumberKey, ScreenNumber);
        editor.apply();
    }
}
