/*
 * Outcomes that a payment result screen or dialog can display.
 */
package com.baidu.platformsdk.pay.result;

public enum PayStatus {
    success,
    fail,
    submit,
    /**
     *  用户取消购买
     */
    cancel,
    notSupport
}
