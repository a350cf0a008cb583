/*
 * Callback contract receiving an integer result code and its description.
 */
package com.baidu.platformsdk.pay.result;

public interface ResultCallback {

    void onResult(int resultCode, String resultDesc);
}
