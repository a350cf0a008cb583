package com.bridetra.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Downloads outside the app: the game's page in the phone's app market.
 */
public class AppDownloadUtil {
    public static void download(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets the market open in its own task, apart from the game's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Without a market app, startActivity throws ActivityNotFoundException. It is only
            // printed, so the call does nothing visible.
            e.printStackTrace();
        }
    }
}
