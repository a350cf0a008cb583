/*
 * Holds the platform order serial that ChannelCardPayCoder and PrepaidCardPayCoder return on
 * success.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * 充值卡支付结果
 *
 */
public class CardPayResult {
    public String cashOrderSerial;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

}
