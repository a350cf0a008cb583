/*
 * Holds the cash order serial and the parameter string that CashOrderRequest copies out of a
 * successful response.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * pay cash order model
 */
public class CashOrder {

    public String parameter;

    public String cashOrderSerial;

    public String getParameter() {
        return parameter;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
