/*
 * Persists app state in two private SharedPreferences files opened from the application context in
 * AppConfig. The "protected" file holds the first-open flag, user name, IMEI and close-vision
 * time. The "userInfo" file holds the logged flag, password and alarm value through the private
 * typed helpers. Every write is committed synchronously, and the first-open flag is written to
 * both files.
 */
package com.galronix.app.sdk_util.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galronix.app.sdk_util.config.AppConfig;

public class DbUtil {

    private static final String KEY_SP_PROTECTED_NAME = "protected";
    private static final String KEY_SP_PUBLIC_NAME = "userInfo";

    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_PSW = "userPsw";
    private static final String KEY_LOGGED = "logged";
    private static final String KEY_USER = "user";

    private static final String KEY_CLOSE_VISION_TIME = "closeVisionTime";
    private static final String KEY_IMEI = "imei";


    private static final String KEY_FIRST_OPEN = "firstOpen";

    private static final String KEY_ALARM = "alarm";

    /**
     * Every accessor resolves its file through this context, so AppConfig.application must be
     * assigned before the first read or write.
     */
    private static Context getContext() {
        return AppConfig.application;
    }

    private static SharedPreferences getProtectedSharedPreferences() {
        return getContext().getSharedPreferences(KEY_SP_PROTECTED_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(KEY_SP_PUBLIC_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes to disk synchronously and blocks the calling thread until it finishes; its
     * boolean result is discarded here.
     */
    private static void saveBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * A missing key reads as false, so an unset flag cannot be told apart from an explicit false.
     */
    private static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    private static void saveLong(String key, long l) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, l);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    private static long getLong(String key) {
        return getSharedPreferences().getLong(key, 0);
    }

    private static void saveInt(String key, int i) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, i);
        editor.commit();
    }

    private static int getInt(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    /**
     * Returns commit's result, which is true when the write reached storage; setUserPsw and
     * clearAlarm ignore it.
     */
    private static boolean saveString(String key, String val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, val);
        return editor.commit();
    }

    private static String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return getSharedPreferences().getString(key, "");
    }


    /**
     * The protected copy is committed first, then the public copy through saveBoolean;
     * getFirstOpen reads only the protected copy.
     */
    public static void setFirstOpen(boolean b) {
        SharedPreferences.Editor editor = getProtectedSharedPreferences().edit();
        editor.putBoolean(KEY_FIRST_OPEN, b);
        editor.commit();
        saveBoolean(KEY_FIRST_OPEN, b);
    }

    public static boolean getFirstOpen() {
        return getProtectedSharedPreferences().getBoolean(KEY_FIRST_OPEN, false);
    }

    public static void saveUserName(String name) {
        SharedPreferences.Editor editor = getProtectedSharedPreferences().edit();
        editor.putString(KEY_USER_NAME, name);
        editor.commit();
    }

    public static String getUserName() {
        return getProtectedSharedPreferences().getString(KEY_USER_NAME, "");
    }

    public static void saveIMEI(String imei) {
        SharedPreferences.Editor editor = getProtectedSharedPreferences().edit();
        editor.putString(KEY_IMEI, imei);
        editor.commit();
    }

    /**
     * An unset time reads as 0 and is boxed into a Long.
     */
    public static Long getCloseVisionTime() {
        return getProtectedSharedPreferences().getLong(KEY_CLOSE_VISION_TIME, 0);
    }

    /**
     * Passing null throws NullPointerException when the Long is unboxed for putLong.
     */
    public static void saveCloseVisionTime(Long closeVisionTime) {
        SharedPreferences.Editor editor = getProtectedSharedPreferences().edit();
        editor.putLong(KEY_CLOSE_VISION_TIME, closeVisionTime);
        editor.commit();
    }

    public static String getIMEI() {
        return getProtectedSharedPreferences().getString(KEY_IMEI, "");
    }

    /**
     * The logged flag lives in the public file, unlike the user name, which is kept in the
     * protected file.
     */
    public static void setLogged(boolean b) {
        saveBoolean(KEY_LOGGED, b);
    }

    public static boolean getLogged() {
        return getBoolean(KEY_LOGGED);
    }

    public static void setUserName(String s) {
        saveUserName(s);
    }

    public static void getUserName(String s) {
        getString(KEY_USER_NAME);
    }

    public static void setUserPsw(String s) {
        saveString(KEY_USER_PSW, s);
    }

    public static void clearAlarm() {
        // Clears the alarm by storing an empty string instead of removing the key, which matches
        // getString's default for a missing key.
        saveString(KEY_ALARM, "");
    }

    public static String getUserPsw() {
        return getString(KEY_USER_PSW);
    }

    /**
     * Ends the current process at once; because every write here commits synchronously, values
     * saved before this call are already on disk.
     */
    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
