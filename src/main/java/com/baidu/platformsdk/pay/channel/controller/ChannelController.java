package com.baidu.platformsdk.pay.channel.controller;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.mo9credit.Mo9PaymentScreen;
import com.baidu.platformsdk.pay.model.PayOrder;

import java.util.List;

/**
 * The amount page of a channel whose order has no fixed amount (wallet and WAP channels): the
 * person picks or types the amount within the channel's limits, and the listener gets it in cents.
 * It is the credit channel's amount page under the names these channels use.
 */
public class ChannelController extends Mo9PaymentScreen {

    public List<ChannelOption<?>> channelOptions;

    public ChannelController(ViewControllerManager manager) {
        super(manager);
    }

    public void setAmountLimits(List<Long> amounts, long minAmount, long maxAmount) {
        // amounts are the choices offered; a typed amount must lie between minAmount and
        // maxAmount.
        setAmountRange(amounts, minAmount, maxAmount);
    }

    public void setPayParams(PayOrder order) {
        // Sets the order this page shows.
        setOrderInfo(order);
    }

    public void setChannelOptions(List<ChannelOption<?>> options) {
        this.channelOptions = options;
    }
}
