/*
 * Runs one payment sequence from a set order to the cashier page. start checks that an order was
 * set and that a pay user can be loaded, then shows the password page and queries the balance for
 * the order's total in cents. The query result is kept in payParams, and its mode decides the next
 * step: the password page is refreshed in place, or the cashier page is opened with a step value.
 * Entering a password verifies it and then opens the cashier page, while skipping opens it
 * directly. The setters must run before start, because checkOrder, the balance query and
 * ensureCashierPage read orderInfo, payRequest and cashierInfo.
 */
package com.baidu.platformsdk.pay.cashier;

import android.app.Activity;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.callback.OnCancelListener;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.password.PasswordController;
import com.baidu.platformsdk.pay.cashier.password.PasswordListener;
import com.baidu.platformsdk.pay.coder.PaymentInfo;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * 支付流程
 */
public class CashierFlowController {
    /**
     * Step values handed to the cashier page through setPayType; each path assigns one of them
     * just before showCashierPage.
     */
    public static final int STEP_CASHIER = 1;
    public static final int STEP_ORDER = 2;
    public static final int STEP_PAY = 3;
    public static final int STEP_RESULT = 4;

    public Activity activity;

    /**
     * Stays 0 until a listener or decideNextStep assigns a step constant.
     */
    public int step = 0;

    public PayParam payRequest;
    public PayOrder orderInfo;
    public PayActionInfo cashierInfo;
    /**
     * Null until the first balance query returns code 0; ensureCashierPage calls
     * payParams.getModel(), so the cashier page needs a completed query.
     */
    public PaymentInfo payParams;

    public PayUser payUser;
    public PasswordController balancePage;
    public CashierController cashierPage;

    public ViewControllerManager controllerManager;

    public CashierFlowController(ViewControllerManager controllerManager) {
        this.controllerManager = controllerManager;

        activity = controllerManager.getActivity();
    }

    private void ensureCashierPage() {
        // The cashier page is built only once, but step, user and payParams are handed to it
        // again each time showCashierPage is called.
        if (cashierPage == null) {
            cashierPage = new CashierController(controllerManager);
        }
        cashierPage.setSelectedModeSetting(cashierInfo);
        cashierPage.setPayInfo(payRequest);
        cashierPage.setPayParams(orderInfo);
        cashierPage.setUser(payUser);
        // Dereferences payParams, which is why onSkip returns early while it is still null.
        cashierPage.setAccount(payParams.getModel());
        cashierPage.setPayType(step);
    }

    private void showCashierPage() {
        ensureCashierPage();
        controllerManager.showNext(cashierPage, null);
    }

    /**
     * Reloads payUser on every call. With no user, it finishes the activity and then shows the
     * not-logged-in tip on that same activity.
     */
    private boolean checkLogin() {
        loadUser();
        if (payUser != null) {
            return true;
        }

        activity.finish();
        PayTips.showTip(activity, "bdp_paycenter_tips_unlogin");
        return false;
    }

    private void loadUser() {
        payUser = PayRequests.getPayUser(activity);
    }

    /**
     * A missing order only shows a tip; unlike a failed login check, the activity is left open.
     */
    private boolean checkOrder() {
        if (orderInfo != null) {
            return true;
        }

        PayTips.showTip(activity, "bdp_paycenter_tips_un_order");
        return false;
    }

    /**
     * A new password page is built on each call. Its rebuild listener reruns queryBalanceAndOrder,
     * so a retry goes through the same query and decideNextStep chain again.
     */
    private void showBalancePage() {
        balancePage = new PasswordController(controllerManager);
        balancePage.setOnReBuildPageListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                queryBalanceAndOrder();
            }
        });
        balancePage.setPasswordListener(new PasswordListener() {
            @Override
            public void onPasswordInput(String password) {
                // STEP_PAY is set before verification, so a successful verify opens the cashier
                // page with pay type STEP_PAY.
                step = STEP_PAY;
                requestPayment(password);
            }

            @Override
            public void onSkip() {
                // Skipping has no effect until a balance query has succeeded, because the cashier
                // page reads payParams.
                if (payParams == null) {
                    return;
                }
                // Skipping sets STEP_ORDER, so the cashier page opens with pay type STEP_ORDER.
                step = STEP_ORDER;
                showCashierPage();
            }
        });

        controllerManager.showNext(balancePage, null);
    }

    /**
     * Mode 1 keeps the user on the password page and fills it with the display account name and
     * the formatted remaining amount. Mode 2 opens the cashier page with STEP_RESULT. Any other
     * mode, such as 0 or 3, opens it with STEP_CASHIER.
     */
    private void decideNextStep() {
        int payMode = payParams.getMode();
        if (payMode == 1) {
            balancePage.setAccountName(payUser.getDisplayAccountName());
            balancePage.setUserName(PayAmountUtils.formatRemaining(payParams.getModel()));
            balancePage.refreshPage();
        } else if (payMode == 2) {
            step = STEP_RESULT;
            showCashierPage();
        } else {
            step = STEP_CASHIER;
            showCashierPage();
        }
    }

    private void queryBalanceAndOrder() {
        // A false return means the request was not sent and the callback will not report it. Code
        // 0 stores the result and moves on. A code rejected by isValidCode shows the retry part
        // with an empty message; any other error code shows the balance-fetch failure text.
        boolean success = PayRequests.queryPasswordBalance(activity, orderInfo.getTotalPriceCent(),
                new ResultCallback<PaymentInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, PaymentInfo result) {
                if (resultCode == 0) {
                    payParams = result;
                    decideNextStep();
                } else {
                    if (!PayCodeUtils.isValidCode(resultCode)) {
                        balancePage.showRetryPart("");
                    }
                    else {
                        String message = ResourceUtils.getString(activity, "bdp_paycenter_tips_balance_get_fail");
                        balancePage.showRetryPart(message);
                    }
                }
            }
        });

        // The unsent case shows the back part rather than the retry part.
        if (!success) {
            String errorTips = ResourceUtils.getString(activity, "bdp_paycenter_tips_passport_invalid_passport");
            balancePage.showBackPart(errorTips);
        }
    }

    /**
     * Loading is shown first and then hidden both in the callback and in the unsent branch, so the
     * spinner is cleared on every path. A failing code that isValidCode rejects shows the network
     * tip; any other failing code shows the server's description as a toast.
     */
    private void requestPayment(String password) {
        balancePage.showLoading();

        boolean ret = PayRequests.verifyPayPassword(activity, password,
                new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void result) {
                        balancePage.hideLoading();
                        if (resultCode == 0) {
                            showCashierPage();
                        } else {
                            if (!PayCodeUtils.isValidCode(resultCode)) {
                                PayTips.showNetworkErrorTip(activity);
                                return;
                            }

                            PayTips.showToast(activity, resultDesc);
                        }
                    }
                });
        if (!ret) {
            balancePage.hideLoading();
            PayTips.showRequestFailTip(activity);
        }
    }

    /**
     * The order is checked before login, so a missing order never finishes the activity. The
     * password page is created before the query because both the query callback and its unsent
     * branch call balancePage.
     */
    public void start() {
        if (!checkOrder()) {
            return;
        }

        if (!checkLogin()) {
            return;
        }

        showBalancePage();
        queryBalanceAndOrder();
    }

    /**
     * Must be set before start, since checkOrder returns false while this is null.
     */
    public void setOrderInfo(PayOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayRequest(PayParam payRequest) {
        this.payRequest = payRequest;
    }

    public void setCashierInfo(PayActionInfo cashierInfo) {
        this.cashierInfo = cashierInfo;
    }
}
