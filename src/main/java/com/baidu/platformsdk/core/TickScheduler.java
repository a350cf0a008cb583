/*
 * Starts and stops the tick service with an explicit intent that carries the tick interval. It
 * also checks whether the top activity of the most recent task belongs to this app.
 */
package com.baidu.platformsdk.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.platformsdk.BDPlatformService;

public class TickScheduler {

    public static final String TICK_ACTION = "com.baidu.platformsdk.BDPlatformService.tick";
    /**
     * 30 minutes in milliseconds, which is 1,800,000. It is read each time an intent is built, so
     * a change applies to later start and stop calls.
     */
    public static long tickInterval = 30 * 60 * 1000;

    public static void stopTick(Context context) {
        stopTickService(context);
    }

    public static void startTick(Context context) {
        startTickService(context);
    }

    public static void startTickService(Context context)
    {
        context.startService(createTickIntent(context));
    }

    public static boolean isAppOnTop(Context context)
    {
        // Looks only at the single most recent running task, comparing its top activity's package
        // with this app's package.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo currentTaskInfo = am.getRunningTasks(1)
                .get(0);
        ComponentName topActivity = currentTaskInfo.topActivity;
        String currentPackageName = topActivity.getPackageName();
        String appPackageName = context.getPackageName();
        return appPackageName.equals(currentPackageName);
    }
    
    public static void stopTickService(Context context) {
        context.stopService(createTickIntent(context));
    }

    public static Intent createTickIntent(Context context) {
        // Start and stop both build their intent here, with the action, the interval in the "time"
        // extra, and the service class.
        Intent intent = new Intent(TICK_ACTION);
        intent.putExtra("time", tickInterval);
        intent.setClass(context, BDPlatformService.class);
        return intent;
    }
}
