/*
 * The Alipay QR channel, "AliQrPay". The amount, web page and result handling all come from
 * CashOrderPayFlow; this class only sends the generic channel pay request, whose result goes to
 * the callback.
 */
package com.baidu.platformsdk.pay.channel.aliqr;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.CashOrderPayFlow;
import com.baidu.platformsdk.pay.coder.CashOrder;

/**
 * Alipay QR: the page shows the QR code the person scans with Alipay.
 */
public class AliQrChannel extends CashOrderPayFlow {

    public static final String CHANNEL_NAME = "AliQrPay";

    public AliQrChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public boolean requestOrder(ResultCallback<CashOrder> callback) {
        // Returns the request's sent flag; false makes launchPayment show the request-failed tip.
        return PayRequests.requestChannelPay(controllerManager.getActivity(), channel, payParams, payInfo, orderInfo,
                request, callback);
    }
}
