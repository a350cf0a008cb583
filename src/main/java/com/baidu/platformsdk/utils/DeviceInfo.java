/*
 * Reads an int from the host app's manifest meta-data.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The host app's declared SDK type (manifest meta-data "BDPlatformSDKType"), -1 when none. */
public class DeviceInfo {

    public static int getSdkType(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("BDPlatformSDKType")) {
                // getInt also yields the -1 default when the value stored under the key is not an
                // int.
                return info.metaData.getInt("BDPlatformSDKType", -1);
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, ends in the -1 below.
            e.printStackTrace();
        }
        return -1;
    }
}
