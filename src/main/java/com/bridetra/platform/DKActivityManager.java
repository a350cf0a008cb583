/*
 * Tracks the most recently resumed activity through application lifecycle callbacks. It holds that
 * activity weakly and clears it when that activity is destroyed. It also starts container screens
 * through the platform's ViewLauncher. Tracking works only once this object is registered with the
 * application.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.view.ViewLauncher;

import java.lang.ref.WeakReference;

/**
 * Knows the activity on top (from the application's lifecycle callbacks) and starts the platform's
 * container screen through the view launcher.
 */
public class DKActivityManager implements Application.ActivityLifecycleCallbacks {
    private WeakReference<Activity> top = new WeakReference<Activity>(null);

    public Activity getTopActivity() {
        return top.get();
    }

    /** Starts the container the intent names; its function code, if any, goes to the helper. */
    public void startContainerActivity(Context context, Intent intent, IDKSDKCallBack callback) {
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ViewLauncher launcher = DKPlatformInternal.getInstance().getViewLauncher();
        launcher.launchFunction(context, intent, callback);
        // An intent without a function_code extra reads as 0 and is also launched through
        // launchIntent. One carrying a code, such as 10001, goes through launchFunction alone.
        if (intent.getIntExtra("function_code", 0) == 0) {
            launcher.launchIntent();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares identity, so destroying some other activity keeps the current top.
        if (top.get() == activity) {
            top = new WeakReference<Activity>(null);
        }
    }
}
