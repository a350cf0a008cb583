/*
 * Stand-in for the chat-app pay plugin's callback (the plugin APK bdpwxpayplugin.apk is not
 * available). errCode: 0 paid, 2 failed, 3 cancelled, other submitted.
 */
package com.baidu.platformsdk.wxpay;

public interface IPayCallback {
    void onCallback(int errCode, String extData);
}
