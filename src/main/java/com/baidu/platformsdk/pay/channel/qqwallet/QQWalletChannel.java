/*
 * Pay flow for one wallet channel. The CashOrderPayFlow parent runs the pay. requestOrder() only
 * picks which server call creates the cashier order, passing the flow's inherited channel,
 * parameters and order state.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.CashOrderPayFlow;
import com.baidu.platformsdk.pay.coder.CashOrder;

/**
 * QQ wallet: the order is paid on the wallet's page.
 */
public class QQWalletChannel extends CashOrderPayFlow {

    public static final String CHANNEL_NAME = "QQWallet";

    public QQWalletChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public boolean requestOrder(ResultCallback<CashOrder> callback) {
        // The boolean is whatever PayRequests returns. The CashOrder itself reaches the flow
        // through callback, not through the return value.
        return PayRequests.payByQqWallet(controllerManager.getActivity(), channel, payParams, payInfo, orderInfo,
                request, callback);
    }
}
