/*
 * Receives whether a password check succeeded.
 */
package com.baidu.platformsdk.pay.cashier.password;

public interface BeanResultCallback {

    /**
     * 是否校验成功
     * @param result
     */
    void onResult(boolean result);
}
