package com.bridetra.platform;

/**
 * Holds the callback of the latest launch and hands it the login-process reports.
 */
public final class DKProCallbackListener {
    private static IDKSDKCallBack loginProcessListener;

    public static void setOnLoginProcessListener(IDKSDKCallBack callback) {
        loginProcessListener = callback;
    }

    /** Without a listener the report is dropped. */
    public static void onLoginProcess(String report) {
        // Read once into a local so a listener swapped by another thread cannot turn null between
        // the check and the call.
        IDKSDKCallBack listener = loginProcessListener;
        if (listener != null) {
            listener.onResponse(report);
        }
    }
}
