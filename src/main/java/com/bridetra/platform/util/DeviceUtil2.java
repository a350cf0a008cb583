/*
 * Reads device ids through the context the platform instance holds, returning "" instead of
 * calling into Android when that context is null; the udid joins two of these ids into one hash.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.bridetra.platform.DKPlatformInternal;

/**
 * Device ids for the platform requests, read through the platform's context.
 */
public class DeviceUtil2 {
    private static Context context() {
        return DKPlatformInternal.getInstance().getContext();
    }

    public static String getImei() {
        Context context = context();
        return context == null ? "" : DeviceUtils.getImei(context);
    }

    public static String getAndroidId() {
        Context context = context();
        if (context == null) {
            return "";
        }
        // Settings.Secure.getString can return null, which is turned into "" so the udid never
        // hashes the text "null".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device's id across apps: imei and android id together, hashed. */
    public static String getUdid() {
        // Without a context both parts are "", so every such call hashes the same empty input.
        return Md5Util.md5Hex((getImei() + getAndroidId()).getBytes());
    }

    public static String getCuid(Context context) {
        return context == null ? "" : DeviceUtils.getDeviceId(context);
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
