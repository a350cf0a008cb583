package com.baidu.platformsdk.account;

/** Told the outcome of a login, register or bind step: a result code, its message and the result. */
public interface LoginResultListener {
    void onLoginResult(int resultCode, String resultDesc, Object result);
}
