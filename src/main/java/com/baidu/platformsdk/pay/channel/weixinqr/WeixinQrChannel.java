package com.baidu.platformsdk.pay.channel.weixinqr;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.CashOrderPayFlow;
import com.baidu.platformsdk.pay.coder.CashOrder;

/**
 * Chat-app QR: the page shows the QR code the person scans with the chat app.
 */
public class WeixinQrChannel extends CashOrderPayFlow {

    public static final String CHANNEL_NAME = "WeixinQr";

    public WeixinQrChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public boolean requestOrder(ResultCallback<CashOrder> callback) {
        // The generic channel pay request, unlike QQWalletChannel's wallet-specific call; the
        // cashier order goes to callback.
        return PayRequests.requestChannelPay(controllerManager.getActivity(), channel, payParams, payInfo, orderInfo,
                request, callback);
    }
}
