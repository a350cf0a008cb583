/*
 * Runs the SMS verify-code step of a card payment for one page. It owns a VerifyCodeController
 * dialog and gives it two listeners: one asks the server to send the code again, and one submits
 * the code the user typed. The setters must be called before a dialog is shown, because both
 * requests read those fields. Send results only change the dialog's state. Confirm results go back
 * to the owning YiBaoCashCardChannel through onPayFinished, except a wrong-code reply, which
 * reopens the dialog.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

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
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.analytics.ActionLogger;

public class CardBindController {

    public VerifyCodeController cardView;
    public PayCenterController page;
    public com.baidu.platformsdk.pay.model.PayOrder payModel;
    public PayVersion payInfo;
    public PayActionInfo configInfo;
    public PayParam channelInfo;
    public ChannelOption<CardIndexGroups> payChannel;
    public YiBaoCashCardChannel channelHost;
    /**
     * Handed to the dialog on every show, so it must be set before startPay or submitPayment runs;
     * the channel uses it to learn an order's number, error code and request time.
     */
    public OnPayProgressListener resultListener;

    public CardBindController(PayCenterController controller, YiBaoCashCardChannel cardChannel) {
        page = controller;
        channelHost = cardChannel;
        // One dialog per controller, built from the page's activity and reused for every order
        // this controller shows.
        cardView = new VerifyCodeController(controller.getActivity());
    }

    public void setResultListener(OnPayProgressListener listener) {
        resultListener = listener;
    }

    public void startPay(CardPayConfirm payOrder) {
        cardView.showDialogForOrder(payOrder, resultListener, verifyListener, payResultListener);
        // Calling notifySendSuccess right after showing puts the dialog in the same state as a
        // successful resend for this new order.
        cardView.notifySendSuccess(payOrder);
    }

    /**
     * Reopens the dialog for an order that already exists, passing its earlier order number and
     * the seconds to resume the countdown from, so no new order is made.
     */
    public void submitPayment(CardPayConfirm payOrder, String orderNo, int second) {
        cardView.showDialogWithCode(payOrder, orderNo, second, resultListener, verifyListener, payResultListener);
    }

    public OnPayResultListener verifyListener = new OnPayResultListener() {
        @Override
        public void onResult(CardPayConfirm payOrder) {
            requestVerifyCode(payOrder);
        }
    };

    public OnPayResultWithMessageListener payResultListener = new OnPayResultWithMessageListener() {
        @Override
        public void onResultWithMessage(CardPayConfirm payOrder, String code) {
            checkVerifyCode(payOrder, code);
        }
    };

    private void requestVerifyCode(final CardPayConfirm order) {

        // A false return means the request was not issued, so the failure is handled here: the
        // dialog is told verification failed and a request-fail tip is shown.
        boolean ret = PayRequests.sendSmsCode(page.getContext(), order, payChannel,
                payModel, new ResultCallback() {
                    @Override
                    public void onCallback(int code, String msg, Object result) {
                        onVerifyCodeSent(code, msg, order);
                    }
                });

        if (!ret) {
            cardView.notifyVerifyFailed(order);
            PayTips.showRequestFailTip(page.getContext());
        }
    }

    private void onVerifyCodeSent(int code, String msg, CardPayConfirm order) {
        // A zero code counts as sent; any other code marks the send as failed and does not close
        // the dialog.
        if (code == 0) {
            cardView.notifySendSuccess(order);
        } else {
            cardView.notifySendFailed(order);
        }
    }

    private void checkVerifyCode(final CardPayConfirm order, String code) {
        // The spinner goes up before the request, and each way out takes it down: the not-issued
        // branch below, or onVerifyChecked.
        page.showLoading();

        boolean ret = PayRequests.confirmSms(page.getContext(), payChannel, payInfo, order, code,
                channelInfo, configInfo, payModel, new ResultCallback() {
                    @Override
                    public void onCallback(int code, String msg, Object result) {
                        onVerifyChecked(code, msg);
                    }
                });
        if (!ret) {
            page.hideLoading();
            PayTips.showRequestFailTip(page.getContext());
        } else {
            // Logged only when the confirm request was actually issued.
            ActionLogger.logAction(221, true, page.getContext());
        }
    }

    private void onVerifyChecked(int resultCode, String str) {
        page.hideLoading();
        // Zero goes straight to onPayFinished, which reports success; the channel maps any
        // non-zero code it receives to failure.
        if (resultCode == 0) {
            channelHost.onPayFinished(resultCode, str);
        } else if (resultCode == 360101) {
            // wrong verify code: show the dialog again
            cardView.showDialog();
            PayTips.showTip(page.getContext(), "bdp_paycenter_tips_verify_code_fail");
        } else if (PayCodeUtils.isValidCode(resultCode)) {
            channelHost.onPayFinished(resultCode, str);
        } else {
            PayTips.showNetworkErrorTip(page.getContext());
        }
    }

    public void setPayModel(com.baidu.platformsdk.pay.model.PayOrder payModel) {
        this.payModel = payModel;
    }

    public void setChannelInfo(PayParam channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setConfigInfo(PayActionInfo configInfo) {
        this.configInfo = configInfo;
    }

    /**
     * Used by both sendSmsCode and confirmSms.
     */
    public void setPayChannel(ChannelOption<CardIndexGroups> payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayInfo(PayVersion payInfo) {
        this.payInfo = payInfo;
    }
}
