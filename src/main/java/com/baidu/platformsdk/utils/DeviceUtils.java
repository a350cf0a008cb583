/*
 * Reads telephony, Wi-Fi, network-interface and settings values, each guarded so a failure ends in
 * an empty string. It also converts dp to pixels and reports screen size, orientation and
 * phone-or-tablet type from the resources.
 */
package com.baidu.platformsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identity for the init request (each one "" when the system withholds it) and screen
 * measures for layouts.
 */
public class DeviceUtils {

    /**
     * Callers wrap this in try, so a missing service or a denied permission becomes "".
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String id = telephony(context).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            String id = telephony(context).getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        try {
            // Unlike getImei, a null from the system is passed on unchanged; only an exception
            // gives "".
            return telephony(context).getSimSerialNumber();
        } catch (Exception e) {
            return "";
        }
    }

    /** The MAC address the Wi-Fi service reports. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMac(Context context) {
        try {
            // The Wi-Fi service is taken from the application context, not from the passed-in
            // context.
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The MAC address of the wlan0 interface. */
    public static String getMac1(Context context) {
        try {
            // getNetworkInterfaces can return null, which makes Collections.list throw. The catch
            // below turns that into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(ni.getName()) && ni.getHardwareAddress() != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : ni.getHardwareAddress()) {
                        // Each byte becomes two upper-case hex digits and a colon, for example
                        // 0x0A, 0x1B gives "0A:1B:".
                        sb.append(String.format("%02X:", b));
                    }
                    // Drops the trailing colon: "0A:1B:" becomes "0A:1B". An empty address gives
                    // "".
                    return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Advertising id: none without the vendor ad services. */
    public static String getAdId(Context context) {
        // Always empty; no lookup is done.
        return "";
    }

    /** Open anonymous device id: none without the vendor id service. */
    public static String getOaid(Context context) {
        // Always empty; no lookup is done.
        return "";
    }

    private static String operator(Context context) {
        try {
            // The operator code is split by getMcc and getMnc below.
            String op = telephony(context).getNetworkOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMcc(Context context) {
        String op = operator(context);
        // The first three characters, for example "12345" gives "123". A shorter code gives "".
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    public static String getMnc(Context context) {
        String op = operator(context);
        // The rest after three characters: "12345" gives "45". A code of exactly three characters
        // gives "".
        return op.length() > 3 ? op.substring(3) : "";
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same result as dp2px, under another name.
     */
    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }
    public static int dip2px(Context context, float dp) { return dp2px(context, dp); }
    public static int dipToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getOrientation(Context context) { return getScreenOrientation(context); }
    public static int getOrientationType(Context context) { return getScreenOrientation(context); }

    /** 0 for a phone, 1 for a tablet (large screen or larger). */
    public static int getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screen layouts both count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }
}
