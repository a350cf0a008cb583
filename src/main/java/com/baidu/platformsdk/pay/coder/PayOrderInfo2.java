/*
 * Holds the details of one payment order (id, pay method name, integer status, status message,
 * extra data and time) and converts them into the public OrderStatus through toOrderStatus. The
 * STATUS_ constants are the integer codes that conversion recognizes. status starts at
 * STATUS_UNKNOWN until it is set.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.OrderStatus;

/**
 * 支付的详细交易信息
 */
public class PayOrderInfo2 {

    /**
     * 交易处于一个未知的状态
     */
    public static final int STATUS_UNKNOWN = -1;

    /**
     * 交易已提交未到账
     */
    public static final int STATUS_SUBMIT = 0;

    /**
     * 交易已到账
     */
    public static final int STATUS_SUCCESS = 1;

    /**
     * 交易已经失败
     */
    public static final int STATUS_FAIL = 2;

    //交易订单号
    public String orderId;

    //交易支付方式名称
    public String payName;

    //交易状态
    public int status = STATUS_UNKNOWN;

    //交易状态信息
    public String statusMsg;

    //额外数据
    public String extraData;

    //交易时间
    public long orderTime;

    public String getOrderId() {
        return orderId;
    }

    public String getPayName() {
        return payName;
    }

    /**
     * orderTime is a long that stays 0 when never set, and nothing here fixes its unit.
     */
    public long getOrderTime() {
        return orderTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Copies pay name, time and message into a new OrderStatus and maps the integer code; orderId
     * and extraData are not carried over. Any code other than 0, 1 or 2 becomes Unknown, so both
     * the default -1 and an unexpected 7 map to Unknown. The local named status shadows the field,
     * which is why the comparisons read this.status.
     */
    public OrderStatus toOrderStatus() {
        OrderStatus status = new OrderStatus();
        status.setPayName(payName);
        status.setOrderTime(orderTime);
        status.setStatusMsg(statusMsg);
        OrderStatus.Status s;
        if(this.status == 0) {        //0 交易已提交
            s = OrderStatus.Status.Submit;
        }
        else if(this.status == 1) {   //1 交易已到帐
            s = OrderStatus.Status.Success;
        }
        else if(this.status == 2) {   //2 交易已经失败
            s = OrderStatus.Status.Fail;
        }
        else {
            s = OrderStatus.Status.Unknown;
        }
        status.setStatus(s);
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getExtraData() {
        return extraData;
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
