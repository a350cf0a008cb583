package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.account.coder.LoginTokenPair;
import com.baidu.platformsdk.core.HttpRequester;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * Statistics events: an event id with its values, sent as JSON ({"event": id, key: value…}) to the
 * state server (SdkConstants.STATE_URL).
 */
public class AnalyticsTracker {

    public static void track(String event, Hashtable<String, String> values) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            if (values != null) {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpRequester().upload(LoginTokenPair.create(null, json.toString()), null);
    }

    /** A numbered statistics point (a tag) reached, such as a pay request that went through. */
    public static void report(Context context, int tag) {
        TagRecorder.onTag(context, TagIds.create(tag));
    }

    public static void onEvent(String event, Hashtable<String, String> values) { track(event, values); }
    public static void trackEvent(String event, Hashtable<String, String> values) { track(event, values); }
}
