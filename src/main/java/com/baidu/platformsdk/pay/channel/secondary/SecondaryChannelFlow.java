package com.baidu.platformsdk.pay.channel.secondary;

import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.cashierchannel.CashierChannelFlow;
import com.baidu.platformsdk.utils.ActionRecorder;

/**
 * The part of an order that a coupon of the second kind (kudian) leaves open, paid by the chosen
 * channel, as CashierChannelFlow does for balance and vouchers.
 */
public class SecondaryChannelFlow extends CashierChannelFlow {

    public SecondaryChannelFlow(CashierController cashier) {
        super(cashier);
    }

    @Override
    public void startPay() {
        // Recorded before super.startPay() runs, so the action is logged even if that call throws.
        ActionRecorder.getInstance(controllerManager.getActivity()).record("pay_kudian_channel");
        super.startPay();
    }
}
