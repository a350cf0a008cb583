/*
 * Wraps the system ActivityManager to report whether the device is in a low-memory state and how
 * much memory is available, refreshing one reused MemoryInfo object on every query.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MemoryMonitor {
    public ActivityManager activityManager;
    public ActivityManager.MemoryInfo memoryInfo;
    public Context context;

    public MemoryMonitor(Activity activity){
        activityManager = null;
        this.context = activity;
        this.activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        this.memoryInfo = new ActivityManager.MemoryInfo();
    }

    public boolean isLowMemory() {
        // A missing service makes both queries fall back to false or 0.
        if (this.activityManager == null) {
            return false;
        } else {
            this.activityManager.getMemoryInfo(this.memoryInfo);
            if (this.memoryInfo.lowMemory) {
                return true;
            }
            return false;
        }
    }

    public long getAvailMemory() {
        if (this.activityManager == null) {
            return 0L;
        } else {
            this.activityManager.getMemoryInfo(this.memoryInfo);
            // availMem is in bytes, so dividing by 1024 gives KiB: 2147483648 bytes returns
            // 2097152.
            return this.memoryInfo.availMem / 1024L;
        }
    }
}
