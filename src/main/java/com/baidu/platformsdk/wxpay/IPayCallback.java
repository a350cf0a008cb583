package com.baidu.platformsdk.wxpay;

/** The outcome of a plugin download or payment: a result code and its description. */
public interface IPayCallback {
    /**
     * resultDesc describes resultCode for the caller to show or log.
     */
    void onCallback(int resultCode, String resultDesc);
}
