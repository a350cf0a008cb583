/*
 * Holds the platform order serial that CashOrderCoder2 returns after placing an order.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * 下单结果
 *
 */
public class CashOrderResult {
    public String cashOrderSerial;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
