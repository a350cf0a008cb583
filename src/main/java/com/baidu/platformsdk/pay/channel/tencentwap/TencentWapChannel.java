/*
 * Runs a web-page payment for one channel. startPay creates a ChannelController, then either
 * requests the jump URL at once when the request already carries a positive amount, or first shows
 * an amount picker whose confirm listener writes the chosen amount and then makes the request. A
 * successful request stores the JumpUrlResult in payResult and opens a WebPayController on its
 * URL. Every outcome, from the server or from the web page, goes through handlePayResult, which
 * maps the code to a PayStatus and either shows a submit dialog or ends the task.
 */
package com.baidu.platformsdk.pay.channel.tencentwap;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.channel.controller.ChannelController;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.channel.webpay.WebPayController;
import com.baidu.platformsdk.pay.coder.JumpUrlResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;

public class TencentWapChannel extends NamedChannelPayFlow {

    public static final String CHANNEL_NAME = "TencentWap";

    /**
     * Created anew by each startPay call; every helper below dereferences it, so startPay must run
     * before any of them.
     */
    public ChannelController cashier;
    /**
     * Set only when the jump URL request succeeds; readers fall back to an empty cash order serial
     * while it is still null.
     */
    public JumpUrlResult payResult;

    public TencentWapChannel() {
        super(CHANNEL_NAME);
    }

    private void startFixedPay() {
        retryPayment();

        launchPayment();
    }

    private void initPayFlow() {
        showPayMoneySelectView();
    }

    private void showPayMoneySelectView() {
        cashier.setOnPayMoneyListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(long money) {
                Logger.log(getClass(), "onPayMoney ." + money);

                TagRecorder.onTag(cashier.getContext(), TagIds.getTagId(33));

                // Total and channel price both take the picked amount, so the whole sum is charged
                // through this channel.
                request.setTotalPriceCent(money);
                request.setPayChannelCent(money);

                launchPayment();
            }
        });
        // The picker's step and range come from the selected channel option.
        cashier.setAmountLimits(channel.getAmountSteps(), channel.getMinAmount(), channel.getMaxAmount());

        cashier.setPayParams(request);
        cashier.setChannelOptions(channelRegistry.getItems());

        controllerManager.showNext(cashier, null);
    }

    private void launchPayment() {
        // Loading stays visible until the callback hides it, or until the branch below hides it
        // when the request was not dispatched.
        cashier.showLoading();

        PayTips.logRequestOrder(TencentWapChannel.class, request);
        boolean result = PayRequests.requestJumpUrl(
                cashier.getContext(),
                channel,
                payParams,
                payInfo,
                orderInfo,
                request,
                new ResultCallback<JumpUrlResult>() {
                    @Override
                    public void onCallback(int resultCode, String resultTip, JumpUrlResult data) {
                        cashier.hideLoading();

                        // Code 0 continues to the web page. Other valid codes are passed to
                        // handlePayResult as 0, which mapResultCode turns into fail. Any remaining
                        // code only shows a network error tip.
                        if (resultCode == 0) {
                            payResult = data;

                            checkWapPay();

                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            handlePayResult(0, resultTip,
                                    (payResult == null) ? "" : payResult.getCashOrderSerial());

                        } else {
                            PayTips.showNetworkErrorTip(cashier.getContext());
                        }
                    }
                }
        );

        // When requestJumpUrl returns false, the loading is hidden here and a request-failure tip
        // is shown.
        if (!result) {
            cashier.hideLoading();
            PayTips.showRequestFailTip(cashier.getContext());
        }
    }

    private void checkWapPay() {
        // The web page opens only when the channel code equals CHANNEL_NAME; for any other code
        // the flow stops after the loading is hidden.
        if (CHANNEL_NAME.equals(channel.getChannelCode())) {
            showWapPayView();
        }
    }

    private void showWapPayView() {
        WebPayController wap = new WebPayController(controllerManager);
        // payResult was assigned in the callback just before this call, so the URL belongs to the
        // current response.
        wap.setPendingUrl(payResult.getJumpUrl());
        wap.setOnPayResultListener(new com.baidu.platformsdk.pay.result.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultTip) {
                handlePayResult(
                        resultCode,
                        resultTip,
                        (payResult == null) ? "" : payResult.getCashOrderSerial()
                );
            }
        });

        controllerManager.showNext(wap, null);
    }

    @Override
    public void startPay() {
        cashier = new ChannelController(controllerManager);
        TagRecorder.onTag(cashier.getContext(), TagIds.getTagId(32));

        // A positive amount already in the request skips the picker.
        if (request.isPositiveAmount()) {
            startFixedPay();
        } else {
            initPayFlow();
        }
    }

    /**
     * Maps 0 to fail, 1 to success, and 1000 or any other code to submit; for example, a page
     * result of 7 counts as submit.
     */
    public PayStatus mapResultCode(int resultCode) {
        switch (resultCode) {
            case 0: return PayStatus.fail;
            case 1: return PayStatus.success;
            case 1000: return PayStatus.submit;
            default: return PayStatus.submit;
        }
    }

    public void handlePayResult(int resultCode, String resultTip, String cashorderNo) {
        PayStatus status = mapResultCode(resultCode);

        // Only 1000 opens the submit dialog, kept in payTask, and tracks the event with the
        // channel icon. Any other code ends through startTask; for example, 1 ends as success with
        // the order serial.
        if (resultCode == 1000) {
            payTask = new PayResultController(
                    controllerManager,
                    status,
                    request,
                    channelRegistry,
                    channel.getPriority(),
                    resultTip,
                    cashorderNo
            );
            payTask.showSubmitDialog();

            trackPayEvent(status, resultTip, channel.getIcon());

        } else {
            super.startTask(status, resultTip, cashorderNo);
        }
    }

}
