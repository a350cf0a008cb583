/*
 * Looks up the host app's own PackageInfo and returns its version name or code. It falls back to
 * an empty string or 0 when the lookup fails or the name is null.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The host app's version, "" and 0 when unknown. */
public class VersionUtils {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }
}
