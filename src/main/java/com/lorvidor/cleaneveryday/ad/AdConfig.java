/*
 * Every value lives in one private preferences file, "ad_config", read and written through four
 * private helpers. init must run once before any getter or setter, or prefs is still null. Unset
 * strings read as empty and unset flags as false, and each setter saves with apply.
 */
package com.lorvidor.cleaneveryday.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告与红包入口的配置，由更新检查写入，保存在 SharedPreferences 里；默认全部关闭。
 */
public class AdConfig {
    private static SharedPreferences prefs;
    private static boolean initialized;

    public static void init(Context context) {
        // Uses the application context, so the static field holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    private static String getString(String key) {
        return prefs.getString(key, "");
    }

    private static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    private static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * These key strings are what is stored on disk; changing one leaves earlier saved values
     * unread.
     */
    public static String getAppId() { return getString("APPID"); }
    public static void setAppId(String value) { putString("APPID", value); }

    public static String getBannerPosId() { return getString("BannerPosID"); }
    public static void setBannerPosId(String value) { putString("BannerPosID", value); }

    public static void setNativePosId(String value) { putString("NativeExpressPosID", value); }

    public static void setInterstitialPosId(String value) { putString("InterteristalPosID", value); }

    public static String getSplashPosId() { return getString("SplashPosID"); }
    public static void setSplashPosId(String value) { putString("SplashPosID", value); }

    public static boolean isRedOutside() { return getBoolean("redOutside"); }
    public static void setRedOutside(boolean value) { putBoolean("redOutside", value); }

    public static String getRedUrl() { return getString("redUrl"); }
    public static void setRedUrl(String value) { putString("redUrl", value); }

    public static boolean isAdEnabled() { return getBoolean("hasAD"); }
    public static void setAdEnabled(boolean value) { putBoolean("hasAD", value); }

    public static boolean isRedEnabled() { return getBoolean("hasRed"); }
    public static void setRedEnabled(boolean value) { putBoolean("hasRed", value); }

    public static void setUseSogouAd(boolean value) { putBoolean("useSogouAD", value); }

    /**
     * Reads the same "useTTAD" key that setUseTtAd writes.
     */
    public static boolean useTtSplash() { return getBoolean("useTTAD"); }
    public static void setUseTtAd(boolean value) { putBoolean("useTTAD", value); }

    public static void setOpenWx(boolean value) { putBoolean("openwx", value); }
}
