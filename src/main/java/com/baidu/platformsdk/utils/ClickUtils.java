package com.baidu.platformsdk.utils;

import android.os.SystemClock;

/** Guards buttons against double taps: a click within 500 ms of the last one is "fast". */
public class ClickUtils {

    public static final long MIN_INTERVAL_MS = 500;
    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return fast;
    }

    public static boolean isValidClick() {
        return !isFastClick();
    }
}
