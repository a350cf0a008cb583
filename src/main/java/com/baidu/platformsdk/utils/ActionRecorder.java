package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.account.coder.LoginTokenPair;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

/**
 * Records what the user does on the SDK screens (an action name, such as "login_register_click")
 * and sends each one to the action server (SdkConstants.ACTION_URL).
 */
public class ActionRecorder {

    private final Context context;

    private ActionRecorder(Context context) {
        this.context = context;
    }

    public static ActionRecorder getInstance(Context context) {
        // A new instance on each call; instances keep no shared state.
        return new ActionRecorder(context);
    }

    public static ActionRecorder forContext(Context context) {
        return getInstance(context);
    }

    public void record(String action) {
        // Form-style text: the action name, then the current session's app id.
        String line = "action=" + action + "&appid=" + SessionContext.getInstance().getAppId();
        // Each record() sends its own request; nothing is batched here.
        new HttpRequester().upload(new LoginTokenPair(context, SdkConstants.ACTION_URL,
                SessionContext.getInstance(), line), null);
    }
}
