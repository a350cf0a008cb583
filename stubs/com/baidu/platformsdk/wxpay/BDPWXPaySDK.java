/*
 * Stand-in for the chat-app pay plugin bridge (BDPWXPaySDK in the proprietary plugin APK
 * bdpwxpayplugin.apk, which no registry serves). It reads the chat app's installed version from
 * the package manager; the plugin itself is not on this machine, so pay() cannot hand the order to
 * the chat app: it answers "cancelled" (errCode 3), the person paid nothing. A test may set
 * payResult to another answer. updateApp() answers that the plugin could not be fetched.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

public class BDPWXPaySDK {

    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final int PLUGIN_VERSION = 1;
    public static final int PLUGIN_SDK_VERSION = 1;

    /** The answer pay() gives; 3 = cancelled unless a test sets another. */
    public static volatile int payResult = 3;
    /** The pay parameters handed to pay(), for a run to show. */
    public static volatile String lastPayParameter;

    public static BDPWXPayVersion getBDPWXPayVersion(Context context) {
        int weixinVersion = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            weixinVersion = info.versionCode;
        } catch (Exception e) {
            weixinVersion = 0;
        }
        return new BDPWXPayVersion(weixinVersion, PLUGIN_VERSION, PLUGIN_SDK_VERSION);
    }

    public static void pay(Activity activity, String parameter, IPayCallback callback) {
        lastPayParameter = parameter;
        callback.onCallback(payResult, "");
    }

    public static void updateApp(Context context, int version, String url, IPayCallback callback) {
        callback.onCallback(2, url);
    }
}
