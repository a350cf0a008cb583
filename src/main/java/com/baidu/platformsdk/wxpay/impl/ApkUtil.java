/*
 * Starts the system package installer on a local apk. It returns false without starting anything
 * when the path is null or not an existing regular file.
 */
package com.baidu.platformsdk.wxpay.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands a downloaded apk (the wxpay plugin, the KK app) to the system installer. */
public class ApkUtil {

    public static boolean install(Context context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
