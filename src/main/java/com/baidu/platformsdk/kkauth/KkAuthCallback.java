package com.baidu.platformsdk.kkauth;

/** The outcome of an authorisation by the KK app: 0 with the auth code, 1 failed, 2 cancelled. */
public interface KkAuthCallback {
    /**
     * resultCode is one of the three values listed above.
     */
    void onCallback(int resultCode, String resultDesc);
}
