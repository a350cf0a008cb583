package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.PlatformUser;
import com.bridetra.platform.SdkHost;

import java.util.Hashtable;

/** The SDK facade as the platform layer reaches it (handed to DKPlatformInternal.init by BDPlatformSDK.init). */
public class PlatformHostAdapter implements SdkHost {

    public String getDeviceID() { return BDGameSDK.getDeviceID(); }

    public String getOaid() { return BDGameSDK.getOaid(); }

    public PlatformUser getLoginUser(Context c) { return BDGameSDK.getLoginUser(c); }

    public boolean isLogined() { return BDGameSDK.isLogined(); }

    public String getLoginUid(Context c) { return BDPlatformSDK.getInstance().getLoginUid(c); }

    public void onTag(String label, Hashtable<String, String> p) { BDGameSDK.onTag(label, p); }

    /** The guest upgrade screens over the activity on top (the platform page that asks). */
    public void guestToFullMember(String appId, ResultCallback<Void> cb, int flag) {
        Activity top = DKPlatformInternal.getInstance().getActivityManager().getTopActivity();
        if (top == null) {
            if (cb != null) {
                cb.onCallback(-1, null, null);
            }
            return;
        }
        BDPlatformSDK.getInstance().guestToFullMember(top, cb);
    }

    public void setAntiAddictionShowing(boolean s) { BDPlatformService.setAntiAddictionShowing(s); }
}
