package com.baidu.platformsdk.pay.channel.kubi;

/**
 * 支付金额确认监听
 */
public interface KuCoinConfirmListener {

    /**
     * 确认支付金额（单位：分）
     */
	public void onPayMoney(long money);
	
}
