/*
 * Static facade that passes platform-layer calls to the platform SDK. Device ids come from
 * DeviceUtils with the SessionContext's context; login state and user come from BDPlatformSDK.
 * Statistics events go to AnalyticsTracker and downloads to DKPlatformInternal. Device id and OAID
 * are null until the session has a context.
 */
package com.baidu.gamesdk;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.bridetra.platform.DKPlatformInternal;

import java.util.Hashtable;
import java.util.Map;

/** The game SDK's static entry the platform layer calls: device ids, the login state, tags. */
public class BDGameSDK {

    private static Context context() {
        return SessionContext.getInstance().getContext();
    }

    public static String getDeviceID() {
        Context context = context();
        // Null while the session context is not set.
        return context == null ? null : DeviceUtils.getDeviceId(context);
    }

    public static String getOaid() {
        Context context = context();
        return context == null ? null : DeviceUtils.getOaid(context);
    }

    public static boolean isLogined() {
        return BDPlatformSDK.getInstance().isLogined();
    }

    public static BDPlatformUser getLoginUser(Context context) {
        // Uses the caller's context, not the session's.
        return BDPlatformSDK.getInstance().getLoginUserInternal(context);
    }

    /** A statistics event named label with its values. */
    public static void onTag(String label, Map<String, String> params) {
        // Hashtable throws on null keys or values, so such entries are dropped; null params give
        // an event with no values.
        Hashtable<String, String> values = new Hashtable<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    values.put(e.getKey(), e.getValue());
                }
            }
        }
        AnalyticsTracker.track(label, values);
    }

    /** A game download (the exit dialog's recommended games) through the platform's download manager. */
    public static void downLoad(String name, String url, String icon, String versionName,
            String packageName, String createSpecialId) {
        // All six arguments are passed on unchanged.
        DKPlatformInternal.getInstance().downLoad(name, url, icon, versionName, packageName, createSpecialId);
    }
}
