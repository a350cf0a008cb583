package com.baidu.platformsdk;

import android.content.Context;

/** Told when the server reports the login session as no longer valid. */
public interface LoginStateListener {
    /**
     * Registered through BDPlatformSDK.setLoginStateInvalidListener.
     */
    void onLoginStateInvalid(Context context, String reason);
}
