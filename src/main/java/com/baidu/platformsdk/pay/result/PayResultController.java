/*
 * Turns a submitted payment into a final result: checkPayStatus either shows a result dialog
 * directly or, when a timeout is set and the status allows it, reports a provisional submit result
 * and starts PayStatusPoller. The poller is a Handler that sends order queries through
 * PayRequests.queryCashOrder and reschedules itself while the order is pending. It stops on
 * success, failure, timeout, a request that could not be sent, or a cancel message. Each end state
 * reaches showResultDialog, which records channel analytics, shows a ResultDialog whose button
 * finishes the activity, and sets the activity callback result with code 0, -3003 or -3002 and the
 * order parcel from the launching intent.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.OrderQuery;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.PayOrderInfo2;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.LoadingView;

/**
 * 支付结果回调
 */
public class PayResultController {

    public ViewControllerManager controllerManager;

    public PayStatus payStatus;

    // 订单的信息
    public PayOrder payOrderInfo;

    /**
     * Milliseconds allowed for polling; 0 makes checkPayStatus skip polling entirely.
     */
    public long timeoutMillis = 0;

    // 订单结果提示文本
    public String orderTips;

    public PayStatusPoller statusPoller;

    public LoadingView loadingView;

    /**
     * The poller reads this only to decide whether to show the loading overlay when polling
     * starts.
     */
    public boolean active = true;

    public PayChannel payChannel;

    /**
     * Only consulted for AliPay success analytics: 1 and 0 select different events, and other
     * values record neither.
     */
    public int payMode;


    /**
     * The timeout arrives in seconds and is capped at 180 before conversion: 300 gives 180000 ms,
     * 45 gives 45000 ms. This constructor leaves payMode at 0, which trackPaySuccess counts as the
     * AliPay quick mode. The poller is a Handler created here, so the constructing thread needs a
     * Looper and the poller's messages run on it.
     */
    public PayResultController(ViewControllerManager controllerManager, PayStatus payStatus, PayOrder orderInfo,
                               PayChannel payChannel, int timeout, String orderTips, String orderCTime) {
        this.controllerManager = controllerManager;
        this.payStatus = payStatus;
        this.payOrderInfo = orderInfo;
        this.timeoutMillis = (timeout > 180 ? 180 : timeout) * 1000;
        // 控制最大时间为3分钟
        this.orderTips = orderTips;
        this.payChannel = payChannel;
        this.statusPoller = new PayStatusPoller(this, orderCTime);
        loadingView = new LoadingView(controllerManager.getActivity());
    }

    /**
     * Same as the other constructor but with an explicit payMode for AliPay analytics.
     */
    public PayResultController(ViewControllerManager controllerManager, PayStatus payStatus, PayOrder orderInfo,
                               PayChannel payChannel, int timeout, String orderTips, String orderCTime, int payMode) {
        this.controllerManager = controllerManager;
        this.payStatus = payStatus;
        this.payOrderInfo = orderInfo;
        this.timeoutMillis = (timeout > 180 ? 180 : timeout) * 1000;
        // 控制最大时间为3分钟
        this.orderTips = orderTips;
        this.payChannel = payChannel;
        this.statusPoller = new PayStatusPoller(this, orderCTime);
        loadingView = new LoadingView(controllerManager.getActivity());
        this.payMode = payMode;
    }

    /**
     * Drives polling through its own message queue: MSG_LOAD sends one query and MSG_CANCEL ends
     * the session. Being static, it reaches controller state through the static accessors on the
     * controller.
     */
    public static class PayStatusPoller extends Handler {

        public static final int RETRY_LIMIT = 2;

        private static final int MSG_LOAD = 0;
        private static final int MSG_CANCEL = 1;

        // 初始轮询间隔(毫秒)
        public static final long POLL_INTERVAL_MS = 3000;

        /**
         * Reset to POLL_INTERVAL_MS by startPolling; it caps each wait between queries.
         */
        public long pollDelayMs = POLL_INTERVAL_MS;
        public PayResultController controller;
        public String orderCTime;

        /**
         * Set once per startPolling, so the timeout counts from the start of the session rather
         * than from the latest query.
         */
        public long lastPollTime;
        /**
         * Once set, late query callbacks are ignored by onPollResult; startPolling clears it
         * again.
         */
        public boolean cancelled = false;


        public PayStatusPoller(PayResultController controller, String orderCTime) {
            this.controller = controller;
            this.orderCTime = orderCTime;
        }

        /**
         * Shows the loading overlay only while the controller is active, then sends the first
         * query immediately rather than after a delay.
         */
        public void startPolling() {
            cancelled = false;
            if (PayResultController.isControllerActive(controller)) {
                // 开始拉取结果时显示加载遮罩，结束轮询时隐藏。
                controller.loadingView.loadStatusShow(
                        ResourceUtil.getStringId(PayResultController.getControllerManager(controller).getActivity(),
                                "bdp_dialog_loading_pay_result"));
            }
            pollDelayMs = POLL_INTERVAL_MS;
            lastPollTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(MSG_LOAD);
        }

        /**
         * Removes queued queries only; it does not set cancelled, so a query already sent still
         * reports through onPollResult.
         */
        public void stopPolling() {
            removeMessages(MSG_LOAD);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    // The callback casts the result to PayOrderInfo2, so the query must deliver
                    // that type or null.
                    OrderQuery orderQuery = OrderQuery.create(new ResultCallback() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object orderInfo) {
                            onPollResult(resultCode, resultDesc, (PayOrderInfo2) orderInfo);
                        }
                    });
                    boolean requestQueryOrderSuccess = PayRequests.queryCashOrder(
                            PayResultController.getControllerManager(controller).getActivity(), orderCTime, orderQuery);
                    // A request that could not be sent ends polling at once with a submit result
                    // instead of waiting for a timeout.
                    if (!requestQueryOrderSuccess) {
                        notifyResult(PayStatus.submit, null, null);
                    } else {
                        PayResultController.getControllerManager(controller).appendDiscardCallback(orderQuery);
                    }
                    break;
                // Shows the cancel result first, then blocks later callbacks and drops any queued
                // query; showResultDialog handles cancel in its default branch, so it reports
                // -3002.
                case MSG_CANCEL:
                    notifyResult(PayStatus.cancel, null, null);
                    cancelled = true;
                    removeMessages(MSG_LOAD);
                    break;
            }
        }

        public void requestCancel() {
            sendEmptyMessage(MSG_CANCEL);
        }

        /**
         * Status 0 means still pending, 1 means success and passes the message and extra data, and
         * any other status means failure; a non-zero resultCode or a null result becomes submit.
         */
        private void onPollResult(int resultCode, String resultDesc, PayOrderInfo2 payResult) {
            if (cancelled) {
                return;
            }
            if (resultCode == 0 && payResult != null) {
                switch (payResult.getStatus()) {
                    // With a 10000 ms timeout and 8000 ms since startPolling, 2000 ms remain, so
                    // the next query waits min(3000, 2000) = 2000 ms; if the order is still
                    // pending then, the remaining time is at most 0 and a submit result is shown
                    // with the order's extra data.
                    case 0:
                        // 处理超时
                        long remainingTime = PayResultController.getTimeoutMillis(controller)
                                    - (SystemClock.elapsedRealtime() - lastPollTime);
                        Logger.log(PayStatusPoller.class.getSimpleName(), "remainingTime:" + remainingTime);
                        if (remainingTime <= 0) {
                            notifyResult(PayStatus.submit, null, payResult.getExtraData());
                        } else {
                            sendEmptyMessageDelayed(MSG_LOAD,
                                    pollDelayMs < remainingTime ? pollDelayMs : remainingTime);
                        }
                        break;
                    case 1:
                        notifyResult(PayStatus.success, payResult.getStatusMsg(), payResult.getExtraData());
                        break;
                    default:
                        notifyResult(PayStatus.fail, payResult.getStatusMsg(), null);
                        break;
                }
            } else {
                notifyResult(PayStatus.submit, null, null);
            }
        }

        /**
         * Every end state inside the poller passes through here, so the loading overlay is hidden
         * whichever way polling ends.
         */
        private void notifyResult(PayStatus status, String resultDesc, String activityContent) {
            PayResultController.showResult(controller, status, resultDesc, activityContent);
            controller.loadingView.loadStatusHide();
        }

    }

    /**
     * These static accessors let the static nested poller read controller fields.
     */
    public static ViewControllerManager getControllerManager(PayResultController controller) {
        return controller.controllerManager;
    }

    public static boolean isControllerActive(PayResultController controller) {
        return controller.active;
    }

    public static long getTimeoutMillis(PayResultController controller) {
        return controller.timeoutMillis;
    }

    public static void showResult(PayResultController controller, PayStatus status,
                                  String text, String activityContent) {
        controller.showResultDialog(status, text, activityContent);
    }

    /**
     * 输出 支付结果为回调
     */
    private void finishWithSubmit() {
        // Sets -3003 with the order tips, or the default submit string when they are empty, before
        // the first query runs; showResultDialog sets the result again when polling ends. Unlike
        // showSubmitDialog, it leaves the orderTips field unchanged.
        Intent intent = controllerManager.getActivity().getIntent();
        PayOrderInfo order = intent.getParcelableExtra("order");

        String submitTip = orderTips;
        if (TextUtils.isEmpty(submitTip)) {
            submitTip = controllerManager.getActivity().getString(
                    ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_passport_pay_submit"));
        }
        controllerManager.setActivityCallbackResult(-3003, submitTip, order);
    }

    /**
     * Records the generic success event for any non-null channel, then at most one
     * channel-specific event chosen by channel name; unmatched names get only the generic event.
     */
    private void trackPaySuccess() {
        if (payChannel == null) {
            return;
        }
        // 统计详细的支付渠道数据
        ActionRecorder.getInstance(controllerManager.getActivity()).record("pay_success");
        if ("AliPay".equals(payChannel.getChannelName())) {
            if (payMode == 1) {
                // 支付渠道支付成功(支付宝快钱模式)
                ActionRecorder.getInstance(controllerManager.getActivity()).record("pay_alipayfast_success");
            } else if (payMode == 0) {
                // 支付渠道支付成功(支付宝快捷模式)
                ActionRecorder.getInstance(controllerManager.getActivity()).record("pay_alipayquick_success");
            }
        } else if ("WeixinWallet".equals(payChannel.getChannelName())) {
            // 支付渠道支付成功(微信钱包)
            ActionRecorder.getInstance(controllerManager.getActivity()).record("pay_wechat_success");
        } else if ("QQWalletPay".equals(payChannel.getChannelName())) {
            // 支付渠道支付成功(QQ钱包)
            ActionRecorder.getInstance(controllerManager.getActivity()).record("pay_qqpurse_success");
        } else if ("QuickPay".equals(payChannel.getChannelName())) {
            TagRecorder.onTag(controllerManager.getActivity(), TagIds.create(220).withResult(true));
        } else if ("YiBaoCashCardPay".equals(payChannel.getChannelName())) {
            TagRecorder.onTag(controllerManager.getActivity(), TagIds.create(222).withResult(true));
        } else if ("KubiPay".equals(payChannel.getChannelName())) {
            TagRecorder.onTag(controllerManager.getActivity(), TagIds.create(224).withResult(true));
        } else if ("WeixinQr".equals(payChannel.getChannelName())){
            // 统计微信扫码支付成功。
            com.baidu.platformsdk.analytics.ActionLogger.onEvent("actionname", "pay_weixin_qr_sucess", "sdkvdetail");
        } else if ("AliQrPay".equals(payChannel.getChannelName())) {
            // 统计支付宝扫码支付成功。
            com.baidu.platformsdk.analytics.ActionLogger.onEvent("actionname", "pay_ali_qr_sucess", "sdkvdetail");
        }
    }

    /**
     * Only the two QR channels record a failure event; other channels record nothing here.
     */
    private void trackPayFailure() {
        if (payChannel == null) {
            return;
        }
        if ("WeixinQr".equals(payChannel.getChannelName())){
            // 统计微信扫码支付失败。
            com.baidu.platformsdk.analytics.ActionLogger.onEvent("actionname", "pay_weixin_qr_fail", "sdkvdetail");
        } else if ("AliQrPay".equals(payChannel.getChannelName())) {
            // 统计支付宝扫码支付失败。
            com.baidu.platformsdk.analytics.ActionLogger.onEvent("actionname", "pay_ali_qr_fail", "sdkvdetail");
        }
    }

    /**
     * Replaces an empty orderTips field with the default submit text, so later uses of orderTips
     * see it too, then shows a submit dialog without extra content and reports -3003.
     */
    public void showSubmitDialog() {
        if (TextUtils.isEmpty(orderTips)) {
            orderTips = controllerManager.getActivity().getString(
                    ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_passport_pay_submit"));
        }
        ResultDialog dialog = new ResultDialog(controllerManager.getActivity(),
                PayStatus.submit, new SpannableString(orderTips), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayResultController.getControllerManager(PayResultController.this).finishActivity();
            }
        });
        dialog.show();
        Intent intent = controllerManager.getActivity().getIntent();
        PayOrderInfo order = intent.getParcelableExtra("order");

        controllerManager.setActivityCallbackResult(-3003, orderTips, order);
    }

    /**
     * Removes queued queries and hides the overlay; unlike cancelPolling it shows no result
     * dialog.
     */
    public void stopPolling() {
        if (statusPoller != null) {
            statusPoller.stopPolling();
        }
        if (loadingView != null) {
            loadingView.loadStatusHide();
        }
    }


    /**
     * Polls only when a timeout exists and the status is not fail, cancel or notSupport: a success
     * status with a 60-second timeout still polls to confirm, while a timeout of 0 shows the given
     * status directly with orderTips.
     */
    public void checkPayStatus() {
        if (timeoutMillis != 0  && payStatus != PayStatus.fail
                && payStatus != PayStatus.cancel && payStatus != PayStatus.notSupport) {
            finishWithSubmit();
            statusPoller.startPolling();
        } else {
            showResultDialog(payStatus, orderTips, null);
        }
    }

    /**
     * Posts MSG_CANCEL rather than acting inline, so the cancel dialog appears when the poller's
     * thread handles the message.
     */
    public void cancelPolling() {
        if (statusPoller != null) {
            statusPoller.requestCancel();
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Maps the status to a callback code: success gives 0, submit gives -3003, and every other
     * status, including cancel and notSupport, gives -3002 through the default branch. Empty text
     * falls back to a per-status string resource.
     */
    private void showResultDialog(PayStatus payStatus, String text, String activityContent) {
        String dialogText = "";
        int actionCode = 0;
        Context context = controllerManager.getActivity();

        SpannableString tips;
        switch (payStatus) {
            case success:
                // 支付成功
                trackPaySuccess();
                actionCode = 0;
                if (TextUtils.isEmpty(text)) {
                    dialogText = controllerManager.getActivity().getString(
                            ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_passport_pay"));
                } else {
                    dialogText = text;
                }

                // 在成功的提示对话框中增加商品名称的提示，以橙色标记
                String productName = payOrderInfo.getProductName();
                // The first occurrence of the name in the message is colored orange, and index -1
                // covers a template that does not contain the name; for the name "Gems" found at
                // index 6, the span covers 6 to 10.
                if (!TextUtils.isEmpty(productName)) {
                    String msg = controllerManager.getActivity().getString(
                            ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_paycenter_pay_result_notify_success_tip"), productName)
                            + ", " + dialogText;
                    int index = msg.indexOf(productName);
                    tips = new SpannableString(msg);
                    if (index != -1) {
                        tips.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId(context,
                                "bdp_orange"))), index, index + productName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    tips = new SpannableString(dialogText);
                }
                break;
            case submit:
                actionCode = -3003;
                // 提交成功，但结果未知
                if (TextUtils.isEmpty(text)) {
                    dialogText = controllerManager.getActivity().getString(
                            ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_passport_pay_submit"));
                } else {
                    dialogText = text;
                }
                tips = new SpannableString(dialogText);
                break;
            default:
                trackPayFailure();
                actionCode = -3002;
                // 支付失败
                if (TextUtils.isEmpty(text)) {
                    dialogText = controllerManager.getActivity().getString(
                            ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_passport_pay_fail"));
                } else {
                    dialogText = text;
                }
                tips = new SpannableString(dialogText);
                break;
        }
        ResultDialog dialog = new ResultDialog(controllerManager.getActivity(), payStatus, tips, activityContent, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayResultController.getControllerManager(PayResultController.this).finishActivity();
            }
        });

        dialog.show();

        // The callback gets the plain dialogText, without the product-name prefix shown in the
        // dialog.
        Intent intent = controllerManager.getActivity().getIntent();
        PayOrderInfo order = intent.getParcelableExtra("order");
        controllerManager.setActivityCallbackResult(actionCode, dialogText, order);
    }

}
