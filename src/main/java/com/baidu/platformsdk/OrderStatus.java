/*
 * A plain holder for an order's state and details. Its status starts as Unknown, so an instance
 * that was never filled reads as unknown rather than as failed.
 */
package com.baidu.platformsdk;

/**
 * An order's state as the pay server reports it: submitted, paid, failed or unknown.
 */
public class OrderStatus {

    public enum Status { Submit, Success, Fail, Unknown }

    /**
     * Any status not set from a reply stays Unknown.
     */
    private Status status = Status.Unknown;
    private String payName;
    private long orderTime;
    private String statusMsg;

    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public String getPayName() { return payName; }
    public void setPayName(String payName) { this.payName = payName; }
    public long getOrderTime() { return orderTime; }
    public void setOrderTime(long orderTime) { this.orderTime = orderTime; }
    public String getStatusMsg() { return statusMsg; }
    public void setStatusMsg(String statusMsg) { this.statusMsg = statusMsg; }
}
