package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.view.WindowManager;

/** The status bar above the SDK screens. */
public class DimenUtil {

    /** False when the Activity runs full screen. */
    public static boolean hasStatusBar(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // Only FLAG_FULLSCREEN is checked.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        // The framework dimen is looked up by name. An id of 0 means it was not found, and the
        // height is then 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
