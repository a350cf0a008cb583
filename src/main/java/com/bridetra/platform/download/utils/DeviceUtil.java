/*
 * Static helpers. The first two delegate to the platform SDK's DeviceUtils. The last two read
 * Android's connectivity and telephony services and return a fallback string instead of null.
 */
package com.bridetra.platform.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.platformsdk.utils.DeviceUtils;

/**
 * Device and network facts for the statistics reports.
 */
public class DeviceUtil {
    public static String getIMEI(Context context) {
        return DeviceUtils.getImei(context);
    }

    public static String getMACAddress(Context context) {
        return DeviceUtils.getMac(context);
    }

    /** "wifi", the mobile subtype name (e.g. "LTE"), or "none". */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A mobile network without a subtype name reports "mobile".
        return info.getSubtypeName() == null ? "mobile" : info.getSubtypeName();
    }

    public static String getProvidersName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
