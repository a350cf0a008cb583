/*
 * Pays with vouchers or Kudian points through a single cash-order request, with no screen of its
 * own. startPay shows loading on the supplied CashierController, asks for a cash order serial and
 * ends the flow through startTaskWithTag as success or fail. payType only selects which success
 * action is recorded.
 */
package com.baidu.platformsdk.pay.channel.voucher;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.ActionRecorder;

import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * 酷点与代金券支付
 */
public class VoucherChannel extends NamedChannelPayFlow {
    /**
     * Tag attached to fail results; success passes an empty tag instead.
     */
    public static final String ERROR_CODE = "10001";
    public static final int TYPE_VOUCHER = 0;
    public static final int TYPE_KUDIAN = 1;

    /**
     * Stays 0, which is TYPE_VOUCHER, when the one-argument constructor is used.
     */
    public int payType;
    public CashierController cashier;

    /**
     * Assigned only on success, so the fail branch reads whatever is already here, giving an empty
     * serial while it is null.
     */
    public CashOrderResult order;

    public VoucherChannel(CashierController cashier) {
        // No channel name is given to the base flow.
        super(null);
        this.cashier = cashier;
    }

    public VoucherChannel(CashierController cashier, int type) {
        super(null);
        this.cashier = cashier;
        this.payType = type;
    }

    @Override
    public void startPay() {
        cashier.showLoading();

        PayTips.logRequestOrder(VoucherChannel.class, request);
        boolean result = PayRequests.requestCashOrderSerial(
                cashier.getContext(),
                payInfo,
                orderInfo,
                request,
                new ResultCallback<CashOrderResult>() {
                    @Override
                    public void onCallback(int resultCode, String resultTip, CashOrderResult data) {
                        cashier.hideLoading();

                        // Code 0 records the type-specific action and ends as success. Other valid
                        // codes end as fail tagged with ERROR_CODE. Everything else shows a
                        // network tip and leaves the flow open.
                        if (resultCode == 0) {
                            if (payType == TYPE_KUDIAN) {
                                ActionRecorder.getInstance(cashier.getContext())
                                        .record("pay_kudian_success");
                            } else if (payType == TYPE_VOUCHER) {
                                ActionRecorder.getInstance(cashier.getContext())
                                        .record("pay_voucher_success");
                            }

                            order = data;
                            startTaskWithTag(PayStatus.success, resultTip,
                                    (order == null) ? "" : order.getCashOrderSerial(), "");

                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            startTaskWithTag(PayStatus.fail, resultTip,
                                    (order == null) ? "" : order.getCashOrderSerial(), ERROR_CODE);

                        } else {
                            PayTips.showNetworkErrorTip(cashier.getContext());
                        }
                    }
                }
        );

        // An undispatched request hides loading and shows a failure tip. A dispatched one logs
        // action 229 as true.
        if (!result) {
            cashier.hideLoading();
            PayTips.showRequestFailTip(cashier.getContext());
        } else {
           ActionLogger.logAction(229, true, cashier.getContext());
        }
    }

    @Override
    public boolean checkChannel() {
        // Reports the channel as usable unconditionally.
        return true;
    }

}
