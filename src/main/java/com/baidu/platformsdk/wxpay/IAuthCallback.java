package com.baidu.platformsdk.wxpay;

/** The outcome of an authorisation by the wxpay plugin: 0 with the auth code (and token), else failed. */
public interface IAuthCallback {
    /**
     * A resultCode of 0 means success and comes with authCode and token.
     */
    void onCallback(int resultCode, String resultDesc, String authCode, String token);
}
