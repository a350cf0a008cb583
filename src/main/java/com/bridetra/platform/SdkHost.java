package com.bridetra.platform;

import android.content.Context;

import com.baidu.platformsdk.ResultCallback;

import java.util.Hashtable;

/**
 * What the platform layer asks of the SDK facade (BDGameSDK / BDPlatformSDK / BDPlatformService).
 * The facade implements it and hands it to {@link DKPlatformInternal#init}.
 */
public interface SdkHost {
    String getDeviceID();

    String getOaid();

    /** The logged-in user, or null. */
    PlatformUser getLoginUser(Context context);

    boolean isLogined();

    String getLoginUid(Context context);

    void onTag(String label, Hashtable<String, String> params);

    void guestToFullMember(String appId, ResultCallback<Void> callback, int flag);

    void setAntiAddictionShowing(boolean showing);
}
