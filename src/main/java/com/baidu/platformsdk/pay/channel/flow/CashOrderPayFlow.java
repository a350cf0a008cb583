/*
 * Runs a channel that is paid on the provider's web page. startPay goes straight to the order
 * request when the request already has a positive amount; otherwise it shows a ChannelController
 * amount page and requests once an amount is picked. launchPayment calls the subclass's
 * requestOrder. A 0 result stores the CashOrder and opens a WebPayController on its Parameter URL.
 * That page's result, like other valid server codes, goes through handlePayResult to the result
 * screen or the submit dialog.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.pay.channel.controller.ChannelController;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.channel.webpay.WebPayController;
import com.baidu.platformsdk.pay.coder.CashOrder;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayStatus;

/**
 * A channel paid on the provider's page: the order amount (asked for on the amount page when the
 * game's order has none), then a cashier order from the pay server whose Parameter is the page
 * to open in the pay WebView; the page's result goes to the result screen.
 */
public abstract class CashOrderPayFlow extends NamedChannelPayFlow {

    public ChannelController amountPage;
    public CashOrder cashOrder;

    public CashOrderPayFlow(String channelName) {
        super(channelName);
    }

    /** Sends this channel's order request; false when none could be sent. */
    public abstract boolean requestOrder(ResultCallback<CashOrder> callback);

    @Override
    public void startPay() {
        // Created even when it is never shown, because launchPayment and its callback use it for
        // loading and as the context for tips.
        amountPage = new ChannelController(controllerManager);
        if (request.isPositiveAmount()) {
            retryPayment();
            launchPayment();
            return;
        }
        amountPage.setOnPayMoneyListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(long money) {
                // A pick of 5000 cents sets both the total and the channel part to 5000, because
                // this channel pays all of it.
                request.setTotalPriceCent(money);
                request.setPayChannelCent(money);
                launchPayment();
            }
        });
        // The page offers the channel's amount steps between its minimum and maximum.
        amountPage.setAmountLimits(channel.getAmountSteps(), channel.getMinAmount(), channel.getMaxAmount());
        amountPage.setPayParams(request);
        amountPage.setChannelOptions(channelRegistry.getItems());
        // Nothing is requested until the person confirms an amount and onPayMoney runs.
        controllerManager.showNext(amountPage, null);
    }

    public void launchPayment() {
        amountPage.showLoading();
        PayTips.logRequestOrder(getClass(), request);
        boolean sent = requestOrder(new ResultCallback<CashOrder>() {
            @Override
            public void onCallback(int resultCode, String resultTip, CashOrder data) {
                amountPage.hideLoading();
                if (resultCode == 0) {
                    cashOrder = data;
                    showPayPage();
                } else if (PayCodeUtils.isValidCode(resultCode)) {
                    handlePayResult(0, resultTip, cashOrder == null ? "" : cashOrder.getCashOrderSerial());
                } else {
                    // Any other code only shows the network error tip; no result is handed on.
                    PayTips.showNetworkErrorTip(amountPage.getContext());
                }
            }
        });
        // False means nothing was sent, so loading is hidden here and the request-failed tip is
        // shown.
        if (!sent) {
            amountPage.hideLoading();
            PayTips.showRequestFailTip(amountPage.getContext());
        }
    }

    private void showPayPage() {
        WebPayController page = new WebPayController(controllerManager);
        page.setPendingUrl(cashOrder.getParameter());
        page.setOnPayResultListener(new com.baidu.platformsdk.pay.result.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultTip) {
                handlePayResult(resultCode, resultTip, cashOrder.getCashOrderSerial());
            }
        });
        controllerManager.showNext(page, null);
    }

    /** Page result: 1 paid, 0 failed, 1000 (left the page) or anything else submitted. */
    public void handlePayResult(int resultCode, String resultTip, String cashOrderSerial) {
        // 1 maps to success, 0 to fail, and any other value, such as 1000 or 7, to submit.
        PayStatus status = resultCode == 1 ? PayStatus.success : resultCode == 0 ? PayStatus.fail : PayStatus.submit;
        // Leaving the page gives submit status. It shows the submit dialog through a
        // PayResultController kept in payTask instead of starting the task, and logs the event
        // with the channel icon.
        if (resultCode == WebPayController.CANCEL_CODE) {
            payTask = new PayResultController(controllerManager, status, request, channelRegistry,
                    channel.getPriority(), resultTip, cashOrderSerial);
            payTask.showSubmitDialog();
            trackPayEvent(status, resultTip, channel.getIcon());
        } else {
            // Every other code starts the result task with the mapped status and the order serial.
            startTask(status, resultTip, cashOrderSerial);
        }
    }
}
