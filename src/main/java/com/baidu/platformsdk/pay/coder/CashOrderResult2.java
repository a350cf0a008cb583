/*
 * Holds the two values parsed from a successful cash-order reply, the order serial and the jump
 * URL; the fields are public and the setters store values unchecked.
 */
package com.baidu.platformsdk.pay.coder;

public class CashOrderResult2 {

    public String jumpUrl;
    public String cashOrderSerial;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
