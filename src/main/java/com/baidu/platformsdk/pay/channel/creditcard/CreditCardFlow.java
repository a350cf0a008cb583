/*
 * Drives the verify-code dialog for one card page. submitOrder shows it for a fresh order, and
 * submitCode reopens it with a saved message and remaining time; both pass this flow's listeners.
 * orderListener asks the server to send a code through confirmOrder, and orderFailListener submits
 * the entered string through payOrder, whose outcome goes back to CreditCardChannel.onPayResult.
 * The setters must run first, since both requests read the fields they fill.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.dialog.VerifyCodeController;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardIndexGroups;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayProgressListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayResultListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayResultWithMessageListener;
import com.baidu.platformsdk.pay.coder.CardPayConfirm;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * Sends the verify code and the final pay request for one credit card page.
 */
public class CreditCardFlow {

    public PayCenterController page;
    public PayOrder payModel;
    public ChannelOption<CardIndexGroups> channelCallback;
    public PayActionInfo payConfig;
    public PayParam payInfo;
    public PayVersion payParams;
    public CreditCardChannel channel;
    /**
     * One dialog per flow, built from the page's activity in the constructor and reused for every
     * order.
     */
    public VerifyCodeController view;
    /**
     * Passed to the dialog on each show; null until setCreditPayListener is called.
     */
    public OnPayProgressListener creditPayListener;
    /**
     * Called by the dialog when a code should be sent for the order.
     */
    public OnPayResultListener orderListener = new OnPayResultListener() {
        @Override
        public void onResult(final CardPayConfirm order) {
            confirmOrder(order);
        }
    };
    /**
     * Called by the dialog with the entered string, named cvv here, to confirm the payment.
     */
    public OnPayResultWithMessageListener orderFailListener = new OnPayResultWithMessageListener() {
        @Override
        public void onResultWithMessage(CardPayConfirm order, String cvv) {
            payOrder(order, cvv);
        }
    };

    public CreditCardFlow(PayCenterController page, CreditCardChannel channel) {
        this.page = page;
        this.channel = channel;
        view = new VerifyCodeController(page.getActivity());
    }

    private void confirmOrder(final CardPayConfirm order) {

        // Code 0 marks the send as done on the dialog; any other code marks it failed.
        if (PayRequests.sendSmsCode(page.getContext(), order, channelCallback, payModel,
                new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int code, String msg, Void data) {
                        if (code == 0) {
                            view.notifySendSuccess(order);
                        } else {
                            view.notifySendFailed(order);
                        }
                    }
                })) {

        } else {
            // sendSmsCode returned false, so the request was not sent.
            view.notifyVerifyFailed(order);
            PayTips.showRequestFailTip(page.getContext());
        }
    }

    public void setCreditPayListener(OnPayProgressListener payListener) {
        this.creditPayListener = payListener;
    }

    /**
     * Marks the code as sent right away, with no sendSmsCode call.
     */
    public void submitOrder(CardPayConfirm order) {
        view.showDialogForOrder(order, creditPayListener, orderListener, orderFailListener);
        view.notifySendSuccess(order);

    }

    /**
     * timeRemaining comes from CreditCardChannel.computeCountdown for a saved record.
     */
    public void submitCode(CardPayConfirm order, String code, int timeRemaining) {
        view.showDialogWithCode(order, code, timeRemaining, creditPayListener,
                orderListener, orderFailListener);

    }

    private void payOrder(CardPayConfirm order, String cvv) {
        page.showLoading();
        if (PayRequests.confirmSms(page.getContext(), channelCallback, payParams,
                order, cvv, payInfo, payConfig, payModel, new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int code, String msg, Void data) {
                        page.hideLoading();
                        if (code == 0) {
                            channel.onPayResult(code, msg);

                        } else if (code == 360101) {
                            view.showDialog();
                            PayTips.showTip(page.getContext(), "bdp_paycenter_tips_verify_code_fail");
                        } else if (PayCodeUtils.isValidCode(code)) {
                            channel.onPayResult(code, msg);
                        } else {
                            PayTips.showNetworkErrorTip(page.getContext());
                        }
                    }
                })) {
            // Logged once the request is sent, before any reply.
            ActionLogger.record(219, true, page.getContext());
        } else {
            page.hideLoading();
            PayTips.showRequestFailTip(page.getContext());
        }
    }

    public void setPayInfo(PayParam payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayConfig(PayActionInfo payConfig) {
        this.payConfig = payConfig;
    }

    public void setPayModel(PayOrder payModel) {
        this.payModel = payModel;
    }

    public void setPayParams(PayVersion payParams) {
        this.payParams = payParams;
    }

    public void setChannelCallback(ChannelOption<CardIndexGroups> callback) {
        this.channelCallback = callback;
    }
}
