/*
 * Order data built from a PayOrderInfo by copying its serial, product name, ratio, total cents and
 * cp uid. payChannelCent is not copied; it starts at 0 and must be set separately, and
 * PayTips.logRequestOrder logs it next to the total. positiveAmount is a snapshot taken during the
 * conversion.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.PayOrderInfo;

public class PayOrder {

    public String cooperatorOrderSerial;
    public String productName;
    public long totalPriceCent;
    public int ratio;
    public long payChannelCent = 0;
    public String cpUid;
    public boolean positiveAmount;


    /**
     * A null argument throws. positiveAmount is true only for a total above zero.
     */
    public static PayOrder fromPayOrderInfo(PayOrderInfo payOrderInfo) {
        PayOrder payOrder = new PayOrder();
        payOrder.setCooperatorOrderSerial(payOrderInfo.getCooperatorOrderSerial());
        payOrder.setProductName(payOrderInfo.getProductName());
        payOrder.setRatio(payOrderInfo.getRatio());
        payOrder.setTotalPriceCent(payOrderInfo.getTotalPriceCent());
        payOrder.setCpUid(payOrderInfo.getCpUid());

        if (payOrderInfo.getTotalPriceCent() > 0) {
            payOrder.positiveAmount = true;
        } else {
            payOrder.positiveAmount = false;
        }

        return payOrder;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public String getProductName() {
        return productName;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public int getRatio() {
        return ratio;
    }

    public long getPayChannelCent() {
        return payChannelCent;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public void setPayChannelCent(long payChannelCent) {
        this.payChannelCent = payChannelCent;
    }


    public boolean isPositiveAmount() {
        return positiveAmount;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    /**
     * Does not update positiveAmount, which keeps the value set by fromPayOrderInfo.
     */
    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }
}
