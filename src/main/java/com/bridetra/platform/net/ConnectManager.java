/*
 * One shared instance reports the active network as text. It reads the connectivity service
 * through the platform's context on every call, so the answer follows the current network.
 */
package com.bridetra.platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.DKPlatformInternal;

/**
 * The kind of connection the requests report ("connecttype").
 */
public final class ConnectManager {
    private static final ConnectManager instance = new ConnectManager();

    public static ConnectManager getInstance() {
        return instance;
    }

    /** "wifi", "mobile" or "none". */
    public String getConnectionString() {
        Context context = DKPlatformInternal.getInstance().getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no context, no service or no connected active network the answer is "none"; any
        // connected network other than Wi-Fi counts as "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
