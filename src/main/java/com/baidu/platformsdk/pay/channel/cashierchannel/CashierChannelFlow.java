package com.baidu.platformsdk.pay.channel.cashierchannel;

import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.channel.flow.PayFlowManager;

/**
 * The part of an order that the balance (or a voucher) leaves open, paid by the chosen channel:
 * the channel's own flow runs for the order's channel amount (set by the cashier before this
 * starts), and the result comes back through it.
 */
public class CashierChannelFlow extends PayFlow {

    public CashierController cashier;
    public PayFlow channelFlow;

    public CashierChannelFlow(CashierController cashier) {
        this.cashier = cashier;
    }

    @Override
    public boolean checkChannel() {
        // The chosen channel must have a registered factory, or startPay would have nothing to
        // create.
        return channelRegistry != null
                && PayFlowManager.channelFactories.get(channelRegistry.getChannelName()) != null;
    }

    @Override
    public void startPay() {
        // A new channel flow on every start, given everything this flow holds, so its result
        // reaches the same flow manager.
        channelFlow = PayFlowManager.channelFactories.get(channelRegistry.getChannelName()).createFlow();
        channelFlow.setControllerManager(controllerManager);
        channelFlow.setRequest(request);
        channelFlow.setChannelRegistry(channelRegistry);
        channelFlow.setPayInfo(payInfo);
        channelFlow.setOrderInfo(orderInfo);
        channelFlow.setFlowManager(flowManager);
        channelFlow.setPayParams(payParams);
        // running: the channel pays the channel amount, not the whole price
        channelFlow.setRunning(true);
        // For example, a 1000-cent order with 600 cents from the balance leaves 400 cents for the
        // channel.
        channelFlow.setChannelAmountCent(request.getPayChannelCent());
        channelFlow.verifyAndStart();
    }

    @Override
    public void release() {
        if (channelFlow != null) {
            channelFlow.release();
            // Cleared so a second release does nothing.
            channelFlow = null;
        }
    }
}
