/*
 * Carries the status, order serial and jump info that SdkStatusCoder parses. status holds the raw
 * Status number, and the class names two of its values as constants.
 */
package com.baidu.platformsdk.pay.coder;

public class PayStatusResult {

    /**
     * 失败
     */
    public static final int STATUS_FAILURE = 1;

    /**
     * 成功
     */
    public static final int STATUS_SUCCESS = 0;

    public String cashOrderSerial;
    public String jumpInfo;
    /**
     * Any int from the reply is stored as is and is not limited to the two constants.
     */
    public int status;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
