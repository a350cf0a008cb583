package com.baidu.platformsdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.ToastUtil;

/** The short note shown after a login or an account change: the tip, or the user's name. */
public class LoginTip {

    public static void show(Context context, BDPlatformUser user, String tip) {
        // A non-empty tip wins over the name; with neither, nothing is shown.
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.show(context, tip);
        } else if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
            ToastUtil.show(context, user.getDisplayName());
        }
    }
}
