package com.baidu.platformsdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginTokenPair;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.SessionContext;

/**
 * Collects statistics tags and sends them, comma-joined, to the state server (SdkConstants.STATE_URL).
 * Tags made before the session starts wait until init succeeds (retryTag).
 */
public class TagRecorder {

    private static final StringBuilder pending = new StringBuilder();

    public static void onTag(Context context, TagIds tag) {
        if (tag == null) {
            return;
        }
        synchronized (pending) {
            if (pending.length() > 0) {
                pending.append(',');
            }
            pending.append(tag);
        }
        if (!SessionContext.getInstance().isSessionKeysNull()) {
            retryTag(context);
        }
    }

    /** Sends the waiting tags, if any. */
    public static void retryTag(Context context) {
        String tags;
        synchronized (pending) {
            tags = pending.toString();
            pending.setLength(0);
        }
        if (!TextUtils.isEmpty(tags)) {
            new HttpRequester().upload(LoginTokenPair.create(context, "tags=" + tags), null);
        }
    }
}
