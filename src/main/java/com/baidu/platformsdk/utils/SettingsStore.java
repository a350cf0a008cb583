/*
 * Reads and writes the SDK's settings in one private SharedPreferences file. Each accessor opens
 * the file by name, then either reads one key with a default or edits and applies one key. An
 * unset key never yields null: strings read as an empty string, booleans as false and the announce
 * time as 0, while the login type falls back to the caller's default.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The SDK's saved settings (SharedPreferences "bdp_settings"): server config versions and switches,
 * the public key source, login preferences and the pay result ad.
 */
public class SettingsStore {

    /**
     * Every accessor shares this file name, so changing it leaves values saved under the old name
     * unread.
     */
    public static final String NAME = "bdp_settings";

    /**
     * The file is opened on every call rather than cached. The platform keeps one instance per
     * name within a process, so reads see earlier applied writes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as an empty string, so callers test for emptiness rather than null.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply updates memory at once and writes to disk in the background, reporting no failure. A
     * read right after it sees the new value.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // login
    public static void putAutoLogin(Context context, boolean autoLogin) { putBoolean(context, "auto_login", autoLogin); }
    public static boolean isAutoLogin(Context context) { return prefs(context).getBoolean("auto_login", false); }
    /**
     * Login type is stored as an int, and getLoginType returns the caller's defaultType until this
     * has run.
     */
    public static void putLoginType(Context context, int type) { prefs(context).edit().putInt("login_type", type).apply(); }
    public static int getLoginType(Context context, int defaultType) { return prefs(context).getInt("login_type", defaultType); }
    public static void set91LoginOpen(Context context, boolean open) { putBoolean(context, "login_91_open", open); }
    public static boolean get91LoginState(Context context) { return prefs(context).getBoolean("login_91_open", false); }
    /**
     * This writes the key login_dk_open, which getDkLoginState and isDkLoginEnabled both read.
     */
    public static void setBridetraLoginOpen(Context context, boolean open) { putBoolean(context, "login_dk_open", open); }
    public static boolean getDkLoginState(Context context) { return prefs(context).getBoolean("login_dk_open", false); }
    public static boolean isDkLoginEnabled(Context context) { return getDkLoginState(context); }
    public static String getAuthTicket(Context context) { return getString(context, "auth_ticket"); }
    public static void setSchemes(Context context, String schemes) { putString(context, "schemes", schemes); }

    // server config versions
    public static void setBasicConfigVersion(Context context, String version) { putString(context, "basic_config_ver", version); }
    public static String getBasicConfigVersion(Context context) { return getString(context, "basic_config_ver"); }
    public static void saveErrorVersion(Context context, String version) { putString(context, "error_desc_ver", version); }
    public static String getErrorVersion(Context context) { return getString(context, "error_desc_ver"); }
    /**
     * This version is stored as an int, unlike the string config versions beside it.
     */
    public static void setRealNameAuthVersion(Context context, int version) { prefs(context).edit().putInt("real_name_auth_ver", version).apply(); }
    public static void setPayChannelVersion(Context context, String version) { putString(context, "pay_channel_ver", version); }
    public static String getPayChannelVersion(Context context) { return getString(context, "pay_channel_ver"); }
    /**
     * The time is stored as a long, and getAnnounceTime returns 0 until it is set.
     */
    public static void setAnnounceTime(Context context, long time) { prefs(context).edit().putLong("announce_time", time).apply(); }
    public static long getAnnounceTime(Context context) { return prefs(context).getLong("announce_time", 0L); }

    // RSA public key (modulus in hex) the server gave
    public static void saveRsaKeySource(Context context, String source) { putString(context, "rsa_key_source", source); }
    public static String loadRsaKeySource(Context context) { return getString(context, "rsa_key_source"); }

    // pay
    public static void setLastPayChannel(Context context, String channel) { putString(context, "last_pay_channel", channel); }
    public static String getLastPayChannel(Context context) { return getString(context, "last_pay_channel"); }
    /**
     * saveAdImage and getPayResultBannerUrl share the key pay_ad_image; saveAdUrl and
     * getPayResultOperateUrl share pay_ad_url.
     */
    public static void saveAdImage(Context context, String url) { putString(context, "pay_ad_image", url); }
    public static String getPayResultBannerUrl(Context context) { return getString(context, "pay_ad_image"); }
    public static void saveAdUrl(Context context, String url) { putString(context, "pay_ad_url", url); }
    public static String getPayResultOperateUrl(Context context) { return getString(context, "pay_ad_url"); }

    /**
     * Only reports whether external storage is mounted; it reads no preference and does not use
     * the context.
     */
    public static boolean isStorageAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
