/*
 * Drives a payment through the Mo9Credit channel. startPay builds a Mo9PaymentScreen; if the
 * request already has a positive amount it orders at once, otherwise it first shows the screen so
 * the user can pick an amount. requestPayment sends the order through PayRequests. On success it
 * keeps the CashOrderResult2 in resultData and opens its jump URL in a WebPayController. Result
 * codes from that page, or a fail code for a rejected order, go to onPayResultCode, which shows a
 * submitted dialog or hands off to the inherited startTask.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.channel.webpay.WebPayController;
import com.baidu.platformsdk.pay.coder.CashOrderResult2;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;

public class Mo9CreditChannel extends NamedChannelPayFlow {
    public static final String CHANNEL_NAME = "Mo9Credit";
    public Mo9PaymentScreen payScreen;
    /**
     * Holds the last order response; it is null until a request succeeds, so order-number lookups
     * fall back to "".
     */
    public CashOrderResult2 resultData;

    public Mo9CreditChannel() {
        super(CHANNEL_NAME);
    }

    /**
     * Only 1 and 0 get their own status; every other code, 1000 included, counts as submitted, so
     * for example 7 maps to PayStatus.submit.
     */
    public PayStatus mapResultCode(int resultCode) {
        switch (resultCode) {
            case 1:
                return PayStatus.success;
            case 0:
                return PayStatus.fail;
            case 1000:
            default:
                return PayStatus.submit;
        }
    }

    public void onPayResultCode(int resultCode, String message, String orderNo) {
        PayStatus status = mapResultCode(resultCode);
        // Only the exact code 1000 takes the submit-dialog path; other codes mapped to submit,
        // such as 7, still go to startTask with PayStatus.submit.
        if (resultCode == 1000) {
            payTask = new PayResultController(controllerManager, status, request, channelRegistry, channel.getPriority(), message, orderNo);
            ((PayResultController) payTask).showSubmitDialog();
            trackPayEvent(status, message, channel.getIcon());
        } else {
            super.startTask(status, message, orderNo);
        }
    }

    private void startPayFlow() {
        // The inherited retryPayment runs before the order request.
        retryPayment();
        requestPayment();
    }

    private void startAltPayFlow() {
        // Shows the amount picker; the order is requested only after the user confirms an amount.
        setupPayMoneyListener();
    }

    private void requestPayment() {
        payScreen.showLoading();
        PayTips.logRequestOrder(Mo9CreditChannel.class, request);
        boolean success = PayRequests.requestPay(payScreen.getContext(), channel, payParams, payInfo, orderInfo, request, new ResultCallback() {
            public void handleResult(int resultCode, String message, CashOrderResult2 result) {
                payScreen.hideLoading();
                // Here 0 means the order request succeeded, unlike in mapResultCode, where 0 is a
                // failed payment.
                if (resultCode == 0) {
                    resultData = result;
                    checkChannelAndPay();
                } else if (PayCodeUtils.isValidCode(resultCode)) {
                    // A recognised error code is reported as a failed payment (code 0); resultData
                    // may still hold an earlier order or be null.
                    onPayResultCode(0, message, resultData == null ? "" : resultData.getCashOrderSerial());
                } else {
                    PayTips.showNetworkErrorTip(payScreen.getContext());
                }
            }

            @Override
            public void onCallback(int resultCode, String message, Object result) {
                // The result object must be a CashOrderResult2 or null, otherwise the cast throws.
                handleResult(resultCode, message, (CashOrderResult2) result);
            }
        });
        // Covers the case where requestPay reports that it could not send; the callback path hides
        // the spinner on its own.
        if (!success) {
            payScreen.hideLoading();
            PayTips.showRequestFailTip(payScreen.getContext());
        }
    }

    private void setupPayMoneyListener() {
        payScreen.setOnPayMoneyListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(long amount) {
                Logger.log(getClass(), "onPayMoney ." + amount);
                TagRecorder.onTag(payScreen.getContext(), TagIds.getTagId(31));
                // Both the total and the channel amount are set to the picked value, which comes
                // from the screen's cent list via getAmountValue.
                request.setTotalPriceCent(amount);
                request.setPayChannelCent(amount);
                requestPayment();
            }
        });
        // getExchangeRatioText reads this order info, and the body controller calls it when
        // binding its content.
        payScreen.setOrderInfo(request);
        // Fills the options that refreshContent checks; without them the screen shows a channel
        // error and backs out.
        payScreen.setAmountRange(
                channel.getAmountSteps(),
                channel.getMinAmount(),
                channel.getMaxAmount());
        controllerManager.showNext(payScreen, null);
    }

    private void checkChannelAndPay() {
        // With any other channel code, a successful order opens no further page.
        if (CHANNEL_NAME.equals(channel.getChannelCode())) {
            showCreditPayPage();
        }
    }

    private void showCreditPayPage() {
        WebPayController webPay = new WebPayController(controllerManager);
        // The page's result codes go through mapResultCode, so 1 means success, 0 failure and 1000
        // a submitted order.
        webPay.setPendingUrl(resultData.getJumpUrl());
        webPay.setOnPayResultListener(new com.baidu.platformsdk.pay.result.ResultCallback() {
            @Override
            public void onResult(int resultCode, String message) { onPayResultCode(resultCode, message, resultData == null ? "" : resultData.getCashOrderSerial()); }
        });
        controllerManager.showNext(webPay, null);
    }

    @Override
    public void startPay() {
        payScreen = new Mo9PaymentScreen(controllerManager);
        TagRecorder.onTag(payScreen.getContext(), TagIds.getTagId(30));
        // Tag 30 is recorded on every start, and tag 31 only once an amount is picked.
        if (request.isPositiveAmount()) {
            startPayFlow();
        } else {
            startAltPayFlow();
        }
    }
}
