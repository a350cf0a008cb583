/*
 * Stand-in for the chat-app pay plugin's version record: the installed chat app's version and the
 * plugin's (0 when not installed).
 */
package com.baidu.platformsdk.wxpay;

public class BDPWXPayVersion {

    private final int weiXinVersion;
    private final int plugInVersion;
    private final int plugInSdkVersion;

    public BDPWXPayVersion(int weiXinVersion, int plugInVersion, int plugInSdkVersion) {
        this.weiXinVersion = weiXinVersion;
        this.plugInVersion = plugInVersion;
        this.plugInSdkVersion = plugInSdkVersion;
    }

    public int getWeiXinVersion() {
        return weiXinVersion;
    }

    public int getWeiXinPlugInVersion() {
        return plugInVersion;
    }

    public int getWeiXinPlugInSDKVersion() {
        return plugInSdkVersion;
    }
}
