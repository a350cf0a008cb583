/*
 * Runs a prepaid-card payment through its selection screen and the payment request. startPay
 * creates a CardPayScreen, records an analytics tag and configures the screen with a selection
 * listener, a simple-mode flag and a minimum amount before showing it. When the user confirms,
 * processCardPay writes the chosen channel and amount onto the shared request and sends the card
 * number and password with PayRequests.payByChannelCard. The callback hides the loading state,
 * then starts a success or fail task carrying the cash order serial, or shows a network tip for
 * codes PayCodeUtils rejects. The screen must exist, so startPay runs first, before any of the
 * other steps use it.
 */
package com.baidu.platformsdk.pay.channel.cardpay;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.flow.ChannelListPayFlow;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;

public class CardPayChannel extends ChannelListPayFlow {

    public CardPayScreen screen;
    /**
     * Set only when a payment call returns code 0, and kept afterwards so later callbacks can
     * still read its order serial.
     */
    public CardPayResult payResult;

    @Override
    public void startPay() {
        screen = new CardPayScreen(controllerManager);
        TagRecorder.onTag(screen.getContext(), TagIds.of(22));
        showCardPayScreen();
    }

    private void showCardPayScreen() {
        screen.setOnCardPayMoneySelectCompleteListener(new CardPaySelectListener() {
            @Override
            public void onSelectComplete(ChannelOption<CardPayOptions> option, long moneyCent, String cardNum,
                                         String cardPwd) {
                Logger.log(getClass(), "payChannel name :" +
                        option.getChannelName() + ",money cent :" + moneyCent + " , cardNumber:" + cardNum);
                TagRecorder.onTag(screen.getContext(), TagIds.of(23));
                processCardPay(option, cardNum, cardPwd, moneyCent);
            }
        });
        // Simple mode is turned on exactly when the order already has a positive amount, and the
        // screen then confirms the chosen card value through a dialog.
        screen.setSimpleMode(request.isPositiveAmount());
        if (request.isPositiveAmount()) {
            // While running, channelAmountCent is passed as the minimum amount instead of the
            // order's total price.
            if (isRunning()) {
                screen.setMinAmount(channelAmountCent);
            } else {
                screen.setMinAmount(request.getTotalPriceCent());
            }
        } else {
            // With no fixed order amount the minimum is 0, so every channel and every face value
            // passes the screen's at-or-above-minimum filters.
            screen.setMinAmount(0);
        }
        // init runs after setMinAmount because the screen filters its channels and amounts by the
        // minimum while it initialises.
        screen.init(channelRegistry, request);
        controllerManager.showNext(screen, null);
    }

    private void processCardPay(final ChannelOption<CardPayOptions> selectedItem,
                                final String cardNumber, final String cardPwd, long moneyCent) {
        // When the order has no positive amount, the chosen card value becomes the order total, so
        // the order price follows whichever card the user picks.
        if (!request.isPositiveAmount()) {
            request.setTotalPriceCent(moneyCent);
        }
        channel = selectedItem;
        request.setPayChannelCent(moneyCent);
        screen.showLoading();
        PayTips.logRequestOrder(CardPayChannel.class, request);
        // Returns false when the request could not be sent; that case is handled after the call by
        // hiding the loading state and showing a request-fail tip.
        boolean succ = PayRequests.payByChannelCard(screen.getContext(), selectedItem, payParams, payInfo,
                orderInfo, request, cardNumber, cardPwd,
                new ResultCallback<CardPayResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, CardPayResult payResult) {
                        handleResult(resultCode, msg, payResult);
                    }

                    private void handleResult(int resultCode, String msg, CardPayResult payResult) {
                        screen.hideLoading();
                        if (resultCode == 0) {
                            CardPayChannel.this.payResult = payResult;
                            // The serial falls back to an empty string when the server returned no
                            // result object.
                            startTask(PayStatus.success, msg,
                                    CardPayChannel.this.payResult != null ?
                                            CardPayChannel.this.payResult.getCashOrderSerial() : "");
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            // This branch does not update the field, so the serial comes from an
                            // earlier successful call or is empty if there was none.
                            startTask(PayStatus.fail, msg,
                                    CardPayChannel.this.payResult != null ? CardPayChannel.this.payResult
                                            .getCashOrderSerial() : "");
                        } else {
                            // Codes that PayCodeUtils does not accept are reported as a network
                            // error; no task is started and the screen stays open.
                            PayTips.showNetworkErrorTip(screen.getContext());
                        }
                    }

                });
        if (!succ) {
            screen.hideLoading();
            PayTips.showRequestFailTip(screen.getContext());
        }
    }
}
