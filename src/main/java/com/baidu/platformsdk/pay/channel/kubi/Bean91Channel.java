/*
 * Runs a payment with 91 beans as a pay flow: it queries the account balance, then shows either
 * the bean pay page or, when the balance falls short, a balance tip through the cashier.
 * Confirming an amount on the page sets the request's cents and, depending on the balance query's
 * success flag, asks for the pay password first or submits the payment at once. A password check
 * that passes submits the payment, and its outcome goes to startTask as success or failure. The
 * KubiPayController created in startPay carries all loading, dialog and page state, while
 * balanceInfo and findPwdUrl stay on the channel between steps.
 */
package com.baidu.platformsdk.pay.channel.kubi;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.coder.PayResult;
import com.baidu.platformsdk.pay.coder.PaymentResult;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;

public class Bean91Channel extends NamedChannelPayFlow {

    public static final String CHANNEL_NAME = "Bean91";
    public PayResult balanceInfo;
    public PaymentResult bean91Result;
    public String findPwdUrl;
    public KubiPayController payController;

    public Bean91Channel() {
        super(CHANNEL_NAME);
    }

    @Override
    public void startPay() {
        // A new controller per pay attempt; every later step uses this instance, so startPay must
        // run first.
        payController = new KubiPayController(controllerManager);
        TagRecorder.onTag(payController.getContext(), TagIds.getId(38));
        queryBalance();
    }

    private void queryBalance() {
        final ResultCallback cb = new ResultCallback() {

            @Override
            public void onCallback(int code, String msg, Object data) {
                onBalanceResult(code, msg, (PayResult) data);
            }

            public void onBalanceResult(int code, String msg, PayResult result) {
                payController.hideLoading();
                // Only a zero code with a result continues the flow; a recognised error code shows
                // the server message, anything else a network error tip.
                if (code == 0 && result != null) {
                    balanceInfo = result;
                    checkBalanceEnough();
                } else if (PayCodeUtils.isValidCode(code)) {
                    PayTips.showToast(payController.getContext(), msg);
                } else {
                    PayTips.showNetworkErrorTip(payController.getContext());
                }
            }
        };

        payController.showLoadingMessage(ResourceUtils.getString(
            payController.getContext(), "bdp_paycenter_tips_query_balance"));

        // A false return is handled here rather than in the callback: the loading message is
        // removed and a request-fail tip shown.
        if (!PayRequests.queryFloatBalance(payController.getContext(), request.getTotalPriceCent(), cb)) {
            payController.hideLoading();
            PayTips.showRequestFailTip(payController.getContext());
        }
    }

    /**
     * 91豆不足，引导充值
     */
    private void checkBalanceEnough() {
        if (hasEnoughBean()) {
            showBeanPayDialog();
        } else {
            final String beanName = ResourceUtils
                    .getString(payController.getContext(), "bdp_paycenter_91_bean");
            // Without a flow manager or cashier the shortfall path stops with nothing shown;
            // loading was already hidden by the balance callback.
            CashierController cashier = flowManager != null ? flowManager.getCashier() : null;
            if (cashier == null) {
                return;
            }
            // Registers the controller's cashier callback before the tip is shown so it receives
            // the cashier's screen changes.
            cashier.addScreenChangeListener(payController.getCashierCallback());
            final String beanTitle = String.format(
                    ResourceUtils.getString(payController.getContext(), "bdp_paycenter_tip_bean_pay_title"),
                    beanName);
            final String beanMessage = String.format(
                    ResourceUtils.getString(payController.getContext(), "bdp_paycenter_tip_balance_can_not_pay"),
                    beanName, PayAmountUtils.formatRemaining(balanceInfo.getResult()));
            payController.showBalanceTip(beanTitle, beanMessage);
        }
    }

    private boolean hasEnoughBean() {
        // Both tests must pass: the balance covers the order total and the computed pay cents are
        // positive.
        return PayAmountUtils.isAmountSufficient(balanceInfo.getResult(), request.getTotalPriceCent())
                && PayAmountUtils.computePayCent(balanceInfo.getResult()) > 0;
    }

    private void showBeanPayDialog() {
        payController.setOnKuCoin91beanConfirmListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(long moneyInCent) {
                Logger.log(getClass(), "money cent :" + moneyInCent);
                TagRecorder.onTag(payController.getContext(), TagIds.getId(39));
                // Example: an order with a positive amount of 600 pays 600 through the channel
                // whatever moneyInCent is; otherwise the chosen moneyInCent replaces both values.
                if (request.isPositiveAmount()) {
                    request.setPayChannelCent(request.getTotalPriceCent());
                } else {
                    request.setTotalPriceCent(moneyInCent);
                    request.setPayChannelCent(moneyInCent);
                }
                openRechargePage();
            }
        });

        PayUser pu = PayRequests.getPayUser(payController.getContext());
        // Without a logged-in pay user only a toast appears and the pay page is not shown.
        if (pu == null) {
            Toast.makeText(payController.getContext(), ResourceUtil.getString(payController.getContext(),
                "bdp_paycenter_tips_unlogin"), Toast.LENGTH_SHORT).show();
        } else {
            payController.setBalanceText(pu.getDisplayAccountName());
            payController.setOrder(request);
            payController.setBalance(balanceInfo.getResult());
            payController.setPayType(1);
            // The page is shown only after name, order, balance and pay type are set on the
            // controller.
            controllerManager.showNext(payController, null);
        }
    }

    private void openRechargePage() {
        // Any other channel code leaves the flow stopped after the amount is confirmed.
        if (Bean91Channel.CHANNEL_NAME.equals(channel.getChannelCode())) {
            // The balance query's success flag decides whether the pay password is asked for
            // before paying.
            if (balanceInfo.getSuccess()) {
                showFindPwdPage();
            } else {
                showPayResult();
            }
        }
    }

    private void showFindPwdPage() {
        payController.setDialogListener(new PayDialogListener() {
            @Override
            public void onSubmit(String pwd) {
                verifyPassword(pwd);
            }

            @Override
            public void onCancel() {
                // Cancel opens the find-password page with the cached URL, which is still empty if
                // the fetch below has not finished or has failed.
                WebActivity.show(payController.getActivity(),
                    ResourceUtils.getString(payController.getContext(), "bdp_account_login_find_pass"), findPwdUrl);
            }
        });

        payController.showKuCoinDialog();

        // The URL is fetched once and kept on the channel; later dialogs reuse it.
        if (TextUtils.isEmpty(findPwdUrl)) {
            requestFindPwdUrl();
        }
    }

    private void requestFindPwdUrl() {
        PayRequests.fetchPasswordUrl(payController.getContext(), 2, new ResultCallback() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                onFindPwdUrl(code, msg, (String) data);
            }

            public void onFindPwdUrl(int code, String msg, String url) {
                Logger.log(getClass(), "getFindPwdUrl 91bean resultCode:" + code
                    + ", url :" + url );
                // Only a zero code stores the URL and stops the dialog animation; failures leave
                // both unchanged.
                if (code == 0) {
                    findPwdUrl = url;
                    payController.stopDialogAnimation();
                }
            }
        });
    }

    private void verifyPassword(String pwd) {
        // The dialog is hidden while verifying and shown again on any failure so the user can
        // retry.
        payController.dismissKuCoinDialog();
        payController.showLoading();
        if (!PayRequests.verifyPayPassword(controllerManager.getActivity(), pwd,
            new ResultCallback() {
                @Override
                public void onCallback(int code, String msg, Object data) {
                    onVerifyResult(code, msg, (Void) data);
                }

                public void onVerifyResult(int code, String msg, Void v) {
                    payController.hideLoading();
                    if (code == 0) {
                        showPayResult();
                    } else {
                        payController.showKuCoinDialog();
                        // A recognised code is reported as a wrong password; other codes restart
                        // the dialog animation and show a network error tip.
                        if (PayCodeUtils.isValidCode(code)) {
                            PayTips.showTip(payController.getContext(), "bdp_paycenter_tips_pwd_error");
                        } else {
                            payController.startDialogAnimation();
                            PayTips.showNetworkErrorTip(payController.getContext());
                        }
                    }
                }
            })) {
            // The request was not sent, so the password dialog is restored at once.
            payController.hideLoading();
            payController.showKuCoinDialog();
            PayTips.showRequestFailTip(payController.getContext());
        }
    }

    private void showPayResult() {
        payController.showLoading();

        PayTips.logRequestOrder(Bean91Channel.class, request);

        if (!PayRequests.payByAccount(controllerManager.getActivity(), channel, request,
                payInfo, orderInfo, new ResultCallback() {

                    public void onPaymentResult(int code, String msg, PaymentResult result) {
                        payController.hideLoading();
                        if (code == 0) {
                            bean91Result = result;
                            // The serial comes from the stored result and is empty when the result
                            // is null.
                            startTask(PayStatus.success, msg, bean91Result != null ? bean91Result.getOrderSerial() : "");
                        } else if (PayCodeUtils.isValidCode(code)) {
                            // The serial is read from the field, which only a successful payment
                            // sets, so it is empty unless an earlier payment succeeded.
                            startTask(PayStatus.fail, msg, bean91Result != null ? bean91Result.getOrderSerial() : "");
                        } else {
                            // Unrecognised codes show a network error tip and do not call
                            // startTask.
                            PayTips.showNetworkErrorTip(payController.getContext());
                        }
                    }

                    @Override
                    public void onCallback(int code, String msg, Object data) {
                        onPaymentResult(code, msg, (PaymentResult) data);
                    }
                })) {
            payController.hideLoading();
            PayTips.showRequestFailTip(payController.getContext());
        }
    }
}
