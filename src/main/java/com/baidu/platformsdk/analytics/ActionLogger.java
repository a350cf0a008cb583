package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.ActionRecorder;

import java.util.Hashtable;

/**
 * The statistics calls of the SDK screens, in the three forms they take: an event with one value
 * (key, value, event id), a user action on a screen, and a numbered tag with its result.
 */
public class ActionLogger {

    /** ("actionname", "login_password_click", "sdkvdetail"): event "sdkvdetail" with actionname=… */
    public static void log(String key, String value, String event) {
        Hashtable<String, String> values = new Hashtable<String, String>();
        values.put(key, value);
        AnalyticsTracker.track(event, values);
    }

    public static void logEvent(String key, String value, String event) { log(key, value, event); }
    public static void onEvent(String key, String value, String event) { log(key, value, event); }
    public static void logDetail(String key, String value, String event) { log(key, value, event); }
    public static void logAction(String key, String value, String event) { log(key, value, event); }

    /** A user action on the given screen (ActionRecorder). */
    public static void log(ViewController controller, String action) {
        ActionRecorder.getInstance(controller.getActivity()).record(action);
    }

    public static void logAction(ViewController controller, String action) { log(controller, action); }
    public static void logViewAction(ViewController controller, String action) { log(controller, action); }
    public static void logEvent(ViewController controller, String action) { log(controller, action); }

    /** A numbered tag and whether its step succeeded (TagRecorder). */
    public static void log(int tag, boolean success, Context context) {
        TagRecorder.onTag(context, TagIds.create(tag).withResult(success));
    }

    public static void record(int tag, boolean success, Context context) { log(tag, success, context); }
    public static void logAction(int tag, boolean success, Context context) { log(tag, success, context); }
}
