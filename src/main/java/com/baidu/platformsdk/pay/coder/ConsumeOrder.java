/*
 * Holds one Baidu bean consumption record and makes it Parcelable. All ten fields are strings.
 * writeToParcel writes them in declaration order and the CREATOR reads them back through the
 * setters in that same order, so the two sequences must stay aligned. Amounts, times and status
 * are kept as strings, and nothing here parses or checks them. toString builds a readable summary
 * for logs.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumeOrder implements Parcelable
{
    /**
     * App name, written first in the parcel layout.
     */
    public String appName;
    /**
     * 申请百度豆类型
     */
    public String orderType;
    /**
     * 申请流水号
     */
    public String cashOrderSerial;
    /**
     * 消耗商品
     */
    public String itemName;
    /**
     * 消耗金额
     */
    public String amount;
    /**
     * 消耗时间
     */
    public String startDateTime;
    /**
     * 消耗状态
     */
    public String orderStatus;

    /**
     * Parcelled between orderStatus and payName.
     */
    public String stateMsg;
    /**
     * 消耗渠道名字
     */
    public String payName;

    /**
     * Last value in the parcel layout; a new field must go after it in both writeToParcel and
     * createOrder.
     */
    public String voucherOutMoney;

    /**
     * Rebuilds records from a parcel; createFromParcel and newArray hand off to the helper methods
     * below.
     */
    public static final Parcelable.Creator<ConsumeOrder> CREATOR = new Parcelable.Creator<ConsumeOrder>() {

        @Override
        public ConsumeOrder createFromParcel(Parcel source) {
            return this.createOrder(source);
        }

        @Override
        public ConsumeOrder[] newArray(int size) {
            return this.createArray(size);
        }

        public ConsumeOrder createOrder(Parcel source) {
            ConsumeOrder order = new ConsumeOrder();
            // Ten readString calls mirror the ten writeString calls in writeToParcel. Because the
            // parcel carries no field names, swapping two lines here would silently exchange
            // values, for example putting the amount into itemName.
            order.setAppName(source.readString());
            order.setOrderType(source.readString());
            order.setCashOrderSerial(source.readString());
            order.setItemName(source.readString());
            order.setAmount(source.readString());
            order.setStartDateTime(source.readString());
            order.setOrderStatus(source.readString());
            order.setStateMsg(source.readString());
            order.setPayName(source.readString());
            order.setVoucherOutMoney(source.readString());

            return order;
        }

        // Array helper for newArray; its elements start as null.
        public ConsumeOrder[] createArray(int size) {
            return new ConsumeOrder[size];
        }

    };

    /**
     * Empty constructor used by createOrder; all fields stay null until the setters run.
     */
    public ConsumeOrder() {
        super();
    }

    /**
     * Assigns all ten fields as given, with no checks; null values are allowed and survive
     * parcelling.
     */
    public ConsumeOrder(String appName, String orderType,
                        String cashOrderSerial, String itemName, String amount,
                        String startDateTime, String orderStatus, String stateMsg, String payName, String voucherOutMoney) {
        super();
        this.appName = appName;
        this.orderType = orderType;
        this.cashOrderSerial = cashOrderSerial;
        this.itemName = itemName;
        this.amount = amount;
        this.startDateTime = startDateTime;
        this.orderStatus = orderStatus;
        this.stateMsg = stateMsg;
        this.payName = payName;
        this.voucherOutMoney = voucherOutMoney;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @return the orderType
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * @return the cashOrderSerial
     */
    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    /**
     * @return the itemName
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * @return the startDateTime
     */
    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * @return the orderStatus
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public String getPayName() {
        return payName;
    }

    public String getVoucherOutMoney() {
        return voucherOutMoney;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @param orderType the orderType to set
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * @param cashOrderSerial the cashOrderSerial to set
     */
    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    /**
     * @param itemName the itemName to set
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @param startDateTime the startDateTime to set
     */
    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * @param orderStatus the orderStatus to set
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setVoucherOutMoney(String voucherOutMoney) {
        this.voucherOutMoney = voucherOutMoney;
    }


    /**
     * Returns 0 because no file descriptors are part of the written data.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        // Builds the log summary with a StringBuilder; null fields print as the word null.
        return new StringBuilder("ConsumeOrder {appName:").append(appName)
                .append(", orderType:").append(orderType)
                .append(", cashOrderSerial:").append(cashOrderSerial)
                .append(", itemName:").append(itemName)
                .append(", amount:").append(amount)
                .append(", startDateTime:").append(startDateTime)
                .append(", orderStatus:").append(orderStatus)
                .append(", stateMsg:").append(stateMsg)
                .append(", payName:").append(payName)
                .append("}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order; writeString accepts null, so unset fields read
        // back as null.
        dest.writeString(appName);
        dest.writeString(orderType);
        dest.writeString(cashOrderSerial);
        dest.writeString(itemName);
        dest.writeString(amount);
        dest.writeString(startDateTime);
        dest.writeString(orderStatus);
        dest.writeString(stateMsg);
        dest.writeString(payName);
        dest.writeString(voucherOutMoney);
    }

}
