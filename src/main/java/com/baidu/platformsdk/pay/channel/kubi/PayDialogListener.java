/*
 * Password dialog callbacks: submit with the password, or cancel.
 */
package com.baidu.platformsdk.pay.channel.kubi;

public interface PayDialogListener {
    /**
     * 提交密码
     */
	public void onSubmit(String pwd);
	
	/**
	 * 取消支付
	 */
	public void onCancel();
}
