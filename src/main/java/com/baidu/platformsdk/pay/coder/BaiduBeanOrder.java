/*
 * Holds one Baidu bean order record and lets it cross component or process boundaries as a
 * Parcelable. writeToParcel emits the int order type followed by six strings. The CREATOR rebuilds
 * an order by reading them back through the setters in that same order. toString renders every
 * field for logging.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class BaiduBeanOrder implements Parcelable
{
    /**
     * 兑换百度豆类型
     */
    public int orderType;
    /**
     * 订单号
     */
    public String orderSerial;
    /**
     * 兑换百度豆数量
     */
    public String amount;
    /**
     * 兑换时间
     */
    public String startDateTime;
    /**
     * 兑换渠道
     */
    public String channel;
    /**
     * 订单金额
     */
    public String orderMoney;

    /**
     * Name of the item tied to the order; it is the last value in the parcel layout.
     */
    public String itemName;

    /**
     * Rebuilds orders from a parcel; its reading order must mirror writeToParcel exactly, because
     * a parcel carries no field names.
     */
    public static final Creator<BaiduBeanOrder> CREATOR = new Creator<BaiduBeanOrder>() {

        @Override
        public BaiduBeanOrder createFromParcel(Parcel source) {
            return createOrder(source);
        }

        @Override
        public BaiduBeanOrder[] newArray(int size) {
            return createArray(size);
        }

        public BaiduBeanOrder createOrder(Parcel source) {
            BaiduBeanOrder order = new BaiduBeanOrder();
            // Reads follow write order: orderType as an int, then orderSerial, amount,
            // startDateTime, channel, orderMoney and itemName. A new field must be appended at the
            // same position in both places, or later strings land in the wrong fields.
            order.setOrderType(source.readInt());
            order.setOrderSerial(source.readString());
            order.setAmount(source.readString());
            order.setStartDateTime(source.readString());
            order.setChannel(source.readString());
            order.setOrderMoney(source.readString());
            order.setItemName(source.readString());
            return order;
        }

        public BaiduBeanOrder[] createArray(int size) {
            return new BaiduBeanOrder[size];
        }
    };

    /**
     * No-argument constructor used by the CREATOR; every field starts as null or 0 until the
     * setters run.
     */
    public BaiduBeanOrder() {
        super();
    }

    /**
     * Sets all seven fields directly; values are stored as given, with no validation.
     */
    public BaiduBeanOrder(int orderType, String orderSerial, String amount,
                          String startDateTime, String channel, String orderMoney, String itemName) {
        super();
        this.orderType = orderType;
        this.orderSerial = orderSerial;
        this.amount = amount;
        this.startDateTime = startDateTime;
        this.channel = channel;
        this.orderMoney = orderMoney;
        this.itemName = itemName;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public String getAmount() {
        return amount;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }


    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return new StringBuilder("BaiduBeanOrder {orderType:").append(orderType)
                .append(", orderSerial:").append(orderSerial)
                .append(", amount:").append(amount)
                .append(", startDateTime:").append(startDateTime)
                .append(", channel:").append(channel)
                .append(", orderMoney:").append(orderMoney)
                .append(", itemName:").append(itemName)
                .append("}")
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed: Parcel.writeString records null and readString returns it, so
        // null fields survive the round trip.
        dest.writeInt(orderType);
        dest.writeString(orderSerial);
        dest.writeString(amount);
        dest.writeString(startDateTime);
        dest.writeString(channel);
        dest.writeString(orderMoney);
        dest.writeString(itemName);
    }


}
