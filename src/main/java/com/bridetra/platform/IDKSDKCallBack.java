package com.bridetra.platform;

/**
 * A caller's callback into the platform layer: launchFunction registers it (its id travels in the
 * intent as "sdk_callback_id") and the login-process report reaches it as text.
 */
public interface IDKSDKCallBack {
    /**
     * Called with each report only while this callback is the registered listener.
     */
    void onResponse(String paramString);
}
