/*
 * Holds the cash order serial and the amount config that PaymentRequest.tryResolveError builds
 * from a successful payment response.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayMethodConfig;

/**
 * 支付结果
 */
public class PaymentResult {

    public String orderSerial;

    /**
     * Amount is in reduced form: amount divided by level equals the cent value divided by 100.
     */
    public PayMethodConfig payAmount;

    public String getOrderSerial() {
        return orderSerial;
    }

    public PayMethodConfig getPayAmount() {
        return payAmount;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public void setPayAmount(PayMethodConfig payAmount) {
        this.payAmount = payAmount;
    }

}
