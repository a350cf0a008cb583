package com.bridetra.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.platformsdk.core.ChannelUtil;
import com.bridetra.platform.DKPlatformInternal;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's own facts (package, version, channel, address, network) as the platform requests send
 * them.
 */
public class AppInfoUtil {
    /** Where photos for the upload page are kept. */
    public static String photoDirPath = Environment.getExternalStorageDirectory().getPath() + "/bridetra/photo";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getGameVersion() {
        // With no context yet, getPackageManager throws, and the catch returns "".
        Context context = DKPlatformInternal.getInstance().getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The channel the SDK read from the apk or its channel file. */
    public static String getChannel() {
        Context context = DKPlatformInternal.getInstance().getContext();
        String channel = context == null ? null : ChannelUtil.readChannelFile(context);
        // No context, no channel file or an empty channel all give DEFAULT_CHANNEL.
        return channel == null || channel.length() == 0 ? ChannelUtil.DEFAULT_CHANNEL : channel;
    }

    public static String getChannelId() {
        // Same value as getChannel; both names are kept for callers.
        return getChannel();
    }

    /** The first IPv4 address that is not the loopback, or "". */
    public static String getIpAddress() {
        try {
            // Returns the first match in the order the system lists interfaces. This is a local
            // address, not the public one. If getNetworkInterfaces returns null, Collections.list
            // throws and the catch gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isWifiConnected(Context context) {
        // Unlike ConnectManager, this needs a non-null context.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks that the page's upload parameters are a JSON object and adds the app's id and package
     * where the page left them out; the text itself goes out as the page gave it.
     */
    public static JSONObject appendInfo(String json) throws JSONException {
        // Throws JSONException unless the text is a JSON object.
        JSONObject params = new JSONObject(json);
        Context context = DKPlatformInternal.getInstance().getContext();
        // Values the page sent win; only missing keys are added.
        if (!params.has("appid")) {
            params.put("appid", DKPlatformInternal.getInstance().getAppId());
        }
        // With no context the package is left out, but appid is still added.
        if (context != null && !params.has("package")) {
            params.put("package", context.getPackageName());
        }
        return params;
    }
}
