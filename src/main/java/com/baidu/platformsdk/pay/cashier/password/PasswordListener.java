package com.baidu.platformsdk.pay.cashier.password;

/**
 * 密码界面的监听
 */
public interface PasswordListener {

    /**
     * 跳过密码校验的操作
     */
    void onSkip();

    /**
     * 输入密码后的操作
     */
    void onPasswordInput(String inputPwd);


}
