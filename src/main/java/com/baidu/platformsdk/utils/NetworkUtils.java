package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Network state and connections for requests. */
public class NetworkUtils {

    /**
     * Thirty seconds, used for both the connect timeout and the read timeout.
     */
    public static final int TIMEOUT_MS = 30 * 1000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An HTTP connection set up for a request with a body and a reply. */
    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        // The cast assumes an http or https URL. Any other scheme fails with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Caching is off, so every request goes to the server.
        connection.setUseCaches(false);
        return connection;
    }

    /** A device with a ready SIM card can send the SMS a phone check needs. */
    public static boolean canSendSms(Activity activity) {
        // Without telephony hardware there is no SIM to check.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
