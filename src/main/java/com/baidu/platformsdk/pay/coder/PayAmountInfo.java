/*
 * Plain holder for a payment amount with its memo, its PayActionInfo channel, a KudianType of
 * Original_Kudian or Balance_Kudian, and an expire time string; the fields are public and the
 * setters store values unchecked.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

public class PayAmountInfo {
    public enum KudianType {
        Original_Kudian,
        Balance_Kudian
    }

    /**
     * The amount is a double, so sums of fractional amounts can carry binary rounding error and
     * should not be compared exactly.
     */
    public double amount;
    public String memo;
    public PayActionInfo channel;
    /**
     * Stays null until set, so readers must handle a missing type.
     */
    public KudianType kudianType;
    public String expireTime;

    public String getExpireTime() {
        return expireTime;
    }

    public double getAmount() {
        return amount;
    }

    public String getMemo() {
        return memo;
    }


    public PayActionInfo getChannel() {
        return channel;
    }

    public KudianType getKudianType() {
        return kudianType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setChannel(PayActionInfo channel) {
        this.channel = channel;
    }

    public void setKudianType(KudianType kudianType) {
        this.kudianType = kudianType;
    }
}
