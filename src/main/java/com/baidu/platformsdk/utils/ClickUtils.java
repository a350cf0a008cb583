package com.baidu.platformsdk.utils;

import android.os.SystemClock;

/**
 * Guards buttons against double taps. isFastClick() answers whether a click may go on: false for a
 * click within 500 ms of the last one (its callers drop those), true otherwise.
 */
public class ClickUtils {

    public static final long MIN_INTERVAL_MS = 500;
    private static long lastClick;

    /**
     * Synchronized because lastClick is shared static state across all buttons.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first click always passes because lastClick starts at 0. Every call updates
        // lastClick, so taps 300 ms apart keep being refused.
        boolean fast = lastClick != 0 && now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return !fast;
    }

    public static boolean isValidClick() {
        return isFastClick();
    }
}
