/*
 * Drives a WeChat payment. startPay records an action and creates a ChannelController. For a
 * positive fixed amount it requests the order at once; otherwise it shows an amount picker whose
 * listener sets the amount and then requests the order. requestOrderFlow sends the installed
 * WeChat versions with the order, stores the BankPayResult in orderResult and branches on the
 * code: 0 goes to performPay, 386101 offers to install or update the plugin, 386102 shows the
 * server tip, and other outcomes end as fail or show a network tip. performPay pays through the
 * WeChat SDK when logged in, or through the cloud payment page when logged out.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.channel.controller.ChannelController;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.InstallDialog;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.BDPWXPayVersion;
import com.baidu.platformsdk.wxpay.IPayCallback;

import com.baidu.platformsdk.analytics.ActionLogger;

import java.util.Hashtable;

public class WeixinWalletChannel extends NamedChannelPayFlow {
    public static final String CHANNEL_NAME = "WeixinWallet";
    public ChannelController cashier;
    /**
     * Holds the latest order response; performPay and downloadPlugin read its serial, parameter
     * and upgrade fields.
     */
    public BankPayResult orderResult;

    public WeixinWalletChannel() {
        super(CHANNEL_NAME);
    }

    private void startNoFixPay() {
        showPayMoneySelectView();
    }

    private void startFixedPay() {
        retryPayment();

        requestOrderFlow();
    }

    private void requestOrderFlow() {
        cashier.showLoading();
        PayTips.logRequestOrder(WeixinWalletChannel.class, request);

        // Versions are read once; the callback reuses the same object, so the dialog wording
        // matches what was sent.
        BDPWXPayVersion weixinVersion = BDPWXPaySDK.getBDPWXPayVersion(cashier.getContext());
        boolean result = PayRequests.payByWeixin(
                cashier.getContext(),
                channel,
                payParams,
                payInfo,
                orderInfo,
                request,
                weixinVersion.getWeiXinPlugInSDKVersion() + "",
                weixinVersion.getWeiXinPlugInVersion() + "",
                weixinVersion.getWeiXinVersion() + "",
                new ResultCallback<BankPayResult>() {
                    @Override
                    public void onCallback(int resultCode, String resultTip, BankPayResult data) {
                        Logger.log(WeixinWalletChannel.class.getSimpleName(), "requestOrder .. onCallback resultCode:" + resultCode);
                        cashier.hideLoading();

                        // Stored before branching on any code, so the install dialog's download
                        // path can use this response's upgrade URL.
                        orderResult = data;
                        if (resultCode == 0) {
                            performPay();

                        } else if (resultCode == 386101) {
                            // WeChat plugin missing or outdated: offer install/update or another channel
                            Context ctx = cashier.getContext();
                            String title;
                            String btn;
                            // A plugin version above 0 means the plugin is installed but outdated,
                            // so the dialog offers an update; 0 or less offers an install.
                            if (weixinVersion.getWeiXinPlugInVersion() > 0) {
                                title = ResourceUtils.getString(ctx,
                                        "bdp_paycenter_weixin_app_need_update");
                                btn = ResourceUtils.getString(ctx,
                                        "bdp_paycenter_weixin_app_update");
                            } else {
                                title = ResourceUtils.getString(ctx,
                                        "bdp_paycenter_weixin_app_not_installed");
                                btn = ResourceUtils.getString(ctx,
                                        "bdp_paycenter_weixin_app_install");
                            }

                            final InstallDialog installDialog = new InstallDialog(cashier.getActivity());

                            ActionRecorder.getInstance(controllerManager.getActivity())
                                    .record("pay_wechat_install");

                            // Button A dismisses and lets the user pick another channel; button B
                            // dismisses and starts the plugin download. Each click is recorded.
                            installDialog
                                    .setButtonA(
                                            ResourceUtils.getString(ctx, "bdp_paycenter_weixin_pay_by_others"),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    installDialog.dismiss();
                                                    // Going back happens only in the picker flow, where
                                                    // showPayMoneySelectView pushed the cashier.
                                                    if (!request.isPositiveAmount()) {
                                                        cashier.showPrevious(null);
                                                    }
                                                    ActionRecorder.getInstance(controllerManager.getActivity())
                                                            .record("pay_wechat_install_cancel");
                                                }
                                            },
                                            InstallDialog.ButtonStyle.notSuggestion)
                                    .setButtonB(
                                            btn,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    installDialog.dismiss();
                                                    downloadPlugin();
                                                    ActionRecorder.getInstance(controllerManager.getActivity())
                                                            .record("pay_wechat_install_begin");
                                                }
                                            })
                                    .setContent(title);

                            installDialog.show();
                            // Action 214 is logged as false in each failing branch, while a
                            // dispatched request logs 213 as true.
                            ActionLogger.logAction(
                                    214,
                                    false,
                                    cashier.getContext()
                            );

                        } else if (resultCode == 386102) {
                            // The server tip is shown as a toast and no result task is started, so
                            // the user can retry.
                            ToastUtil.showToast(cashier.getContext(), resultTip);
                            if (!request.isPositiveAmount()) {
                                cashier.showPrevious(null);
                            }

                            ActionLogger.logAction(
                                    214,
                                    false,
                                    cashier.getContext()
                            );

                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            // Valid codes other than the special ones end as fail with the order
                            // serial, if any.
                            startTask(
                                    PayStatus.fail,
                                    resultTip,
                                    (orderResult == null) ? "" : orderResult.getCashOrderSerial()
                            );

                        } else {
                            PayTips.showNetworkErrorTip(cashier.getContext());
                            ActionLogger.logAction(
                                    214,
                                    false,
                                    cashier.getContext()
                            );
                        }
                    }
                }
        );

        // An undispatched request hides loading and shows a failure tip instead of logging 213.
        if (!result) {
            cashier.hideLoading();
            PayTips.showRequestFailTip(cashier.getContext());
        } else {
            ActionLogger.logAction(
                    213,
                    true,
                    cashier.getContext()
            );
        }
    }

    private void downloadPlugin() {
        Logger.log(WeixinWalletChannel.class.getSimpleName(), "downloadPlugin .");
        // Without an upgrade URL, the payment ends as fail with no tip.
        if (null == orderResult || TextUtils.isEmpty(orderResult.getUpgradeUrl())) {
            startTask(PayStatus.fail, null,
                    (orderResult == null) ? "" : orderResult.getCashOrderSerial());
            return;
        }

        TagRecorder.onTag(cashier.getContext(), TagIds.getTagId(79));
        // The load status stays up until updateApp calls back, and is hidden whatever resultCode
        // arrives; no payment result follows.
        cashier.loadStatusShow(null);
        BDPWXPaySDK.updateApp(
                cashier.getContext(),
                orderResult.getUpgradeVersion(),
                orderResult.getUpgradeUrl(),
                new IPayCallback() {
                    @Override
                    public void onCallback(int resultCode, String extData) {
                        cashier.loadStatusHide();
                    }
                });
    }

    private void showPayMoneySelectView() {
        Logger.log(WeixinWalletChannel.class.getSimpleName(), "showPayMoneySelectView .");
        cashier.setOnPayMoneyListener(new KuCoinConfirmListener() {
            @Override
            public void onPayMoney(long money) {
                TagRecorder.onTag(cashier.getContext(), TagIds.getTagId(56));

                // Both prices take the picked amount before the order is requested.
                request.setTotalPriceCent(money);
                request.setPayChannelCent(money);

                Logger.log(WeixinWalletChannel.class.getSimpleName(), "onPayMoney ." + money);
                requestOrderFlow();
            }
        });
        cashier.setAmountLimits(
                channel.getAmountSteps(),
                channel.getMinAmount(),
                channel.getMaxAmount()
        );

        cashier.setPayParams(request);
        cashier.setChannelOptions(channelRegistry.getItems());

        controllerManager.showNext(cashier, null);
    }

    public void performPay() {
        Logger.log(WeixinWalletChannel.class.getSimpleName(), "performPay .");
        // A missing order or parameter ends as fail before either payment path runs.
        if (null == orderResult || TextUtils.isEmpty(orderResult.getParameter())) {

            startTask(PayStatus.fail, null,
                    (orderResult == null) ? "" : orderResult.getCashOrderSerial());
            return;
        }

        // Login state chooses the path: the WeChat SDK when logged in, the cloud payment page when
        // logged out.
        if (!SdkConstants.loggedOut) {
            BDPWXPaySDK.pay(cashier.getActivity(), orderResult.getParameter(), new IPayCallback() {
                @Override
                public void onCallback(int errCode, String extData) {

                    // The SDK's errCode goes through mapResultCode, and extData becomes the tip;
                    // for example, errCode 3 ends as cancel.
                    startTask(
                            mapResultCode(errCode),
                            extData,
                            (orderResult == null) ? "" : orderResult.getCashOrderSerial()
                    );
                }
            });
        } else {
            // The page receives the serial, the total in cents and the parameter. When it opens,
            // mapResultCode(1) is used; 1 is not a listed case, so the result is submit.
            if (BDGameSDK.getInstance(cashier.getContext()).launchPaymentPage(
                    orderResult.getCashOrderSerial(),
                    request.getTotalPriceCent(),
                    orderResult.getParameter())) {
                startTask(
                        mapResultCode(1),
                        "",
                        (orderResult == null) ? "" : orderResult.getCashOrderSerial()
                );
            } else {
                // A page that fails to open ends as fail with a resource string tip and code 0.
                startTaskWithCode(PayStatus.fail,
                        ResourceUtils.getString(cashier.getContext(), "bdp_paycenter_cloud_game_pay_fail"),
                        (orderResult == null) ? "" : orderResult.getCashOrderSerial(),
                        0);
            }
            // The cloud WeChat action is recorded after either outcome, both locally and through
            // AnalyticsTracker.
            ActionRecorder.getInstance(cashier.getContext()).record("cloud_pay_wechat");
            Hashtable<String,String> actionArgs=new Hashtable<String, String>();
            actionArgs.put("actionname","cloud_pay_wechat");
            AnalyticsTracker.track("",actionArgs);
        }
    }

    private void initPayChannel() {
        ActionRecorder.getInstance(controllerManager.getActivity())
                .record("pay_wechat");

        cashier = new ChannelController(controllerManager);

        if (request.isPositiveAmount()) {
            Logger.log(WeixinWalletChannel.class.getSimpleName(), "fix pay");
            startFixedPay();

        } else {
            Logger.log(WeixinWalletChannel.class.getSimpleName(), "nofix pay");
            startNoFixPay();
        }
    }

    @Override
    public void startPay() {
        initPayChannel();
    }

    /**
     * Maps 0 to success, 2 to fail, 3 to cancel, and any other code, such as 1, to submit.
     */
    public PayStatus mapResultCode(int resultCode) {
        switch (resultCode) {
            case 0:
                return PayStatus.success;
            case 2:
                return PayStatus.fail;
            case 3:
                return PayStatus.cancel;
            default:
                return PayStatus.submit;
        }
    }
}
