package com.baidu.platformsdk.pay.channel.ali;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.CashOrderPayFlow;
import com.baidu.platformsdk.pay.coder.CashOrder;

/**
 * Alipay: the order is paid on Alipay's page.
 */
public class AliPayFlow extends CashOrderPayFlow {

    public static final String CHANNEL_NAME = "AliKuai";
    public static final String FAST_CHANNEL_NAME = "AliFast";

    public AliPayFlow() {
        super(CHANNEL_NAME);
    }

    /** Alipay comes as its quick-pay option or its fast one; either will do. */
    @Override
    public boolean checkChannel() {
        if (super.checkChannel()) {
            return true;
        }
        // Second try under the fast name. channelName stays FAST_CHANNEL_NAME afterwards, even if
        // this check fails too.
        channelName = FAST_CHANNEL_NAME;
        return super.checkChannel();
    }

    @Override
    public boolean requestOrder(ResultCallback<CashOrder> callback) {
        return PayRequests.payByAlipay(controllerManager.getActivity(), channel, payParams, payInfo, orderInfo,
                request, callback);
    }
}
