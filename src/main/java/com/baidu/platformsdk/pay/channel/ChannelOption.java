/*
 * Describes one selectable option inside a PayChannel: display fields, a priority, an inclusive
 * amount range, amount steps and a typed extra payload. The range defaults of 0 and Long.MAX_VALUE
 * let an option with no limits pass PayChannelFilter's range checks for any amount from 0 upward.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the type of the extra payload. PayChannelFilter.isGameCardAmountValid casts it to
 * GameCardInfo for game-card channels.
 */
public class ChannelOption<T> {


    public String channelCode;

    /**
     * Defaults to an empty string rather than null, as tips does.
     */
    public String channelName = "";

    public String channelDesc;

    public String icon;

    public String tips = "";

    public String url;

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public String getIcon() {
        return icon;
    }

    public T getExtra() {
        return extra;
    }

    public int getPriority() {
        return priority;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    public List<Long> getAmountSteps() {
        return amountSteps;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }



    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setAmountSteps(List<Long> amountSteps) {
        this.amountSteps = amountSteps;
    }

    public T extra;

    public int priority = 0;

    public long minAmount = 0;

    /**
     * Long.MAX_VALUE acts as no upper limit. Example: with minAmount set to 100, an amount of 99
     * fails isAmountInRange and 100 passes.
     */
    public long maxAmount = Long.MAX_VALUE;

    /**
     * Starts empty; the capacity of 1 only sizes the backing array.
     */
    public List<Long> amountSteps = new ArrayList<Long>(1);
}
