package com.baidu.platformsdk.pay.coder;

/**
 * The server's bank-card order: the cashier order serial, the bank's order serial and whether the
 * pay needs an SMS code before it is confirmed.
 */
public class CardPayConfirm {

    private boolean smsConfirm;
    private String cashOrderSerial;
    private String bankOrderSerial;

    public void setSmsConfirm(boolean smsConfirm) { this.smsConfirm = smsConfirm; }
    /**
     * isNeedVerify and needVerifyCode both read smsConfirm. getOrderId returns the cashier serial,
     * not the bank's.
     */
    public boolean isNeedVerify() { return smsConfirm; }
    public boolean needVerifyCode() { return smsConfirm; }
    public String getCashOrderSerial() { return cashOrderSerial; }
    public void setCashOrderSerial(String cashOrderSerial) { this.cashOrderSerial = cashOrderSerial; }
    public String getOrderId() { return cashOrderSerial; }
    public String getBankOrderSerial() { return bankOrderSerial; }
    public void setBankOrderSerial(String bankOrderSerial) { this.bankOrderSerial = bankOrderSerial; }
}
