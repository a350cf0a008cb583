package com.baidu.platformsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.CashierFlowController;
import com.baidu.platformsdk.pay.model.PayOrder;

/**
 * The pay center: takes the game's order (Intent extra "order"), runs the cashier flow on its
 * screens (ViewControllerManager) and, when it closes, hands the pay result to the caller of
 * start(): 0 paid, -3002 failed or cancelled, -3003 submitted (or the flow given up), -1 closed
 * without a result; the order comes back with it.
 */
public class PayCenterActivity extends Activity {

    public static final String EXTRA_ORDER = "order";

    /**
     * Static because an Intent cannot carry a callback; it is held only from start() until the
     * next onCreate takes it.
     */
    private static ResultCallback<PayOrderInfo> pendingCallback;

    public ViewControllerManager viewControllerManager;
    public CashierFlowController flowController;

    /** Opens the pay center for the order; the callback gets the result once it closes. */
    public static void start(Context context, PayOrderInfo order, ResultCallback<PayOrderInfo> callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, PayCenterActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PayOrderInfo order = getIntent().getParcelableExtra(EXTRA_ORDER);
        // The callback is taken and the static field cleared at once. The field then does not keep
        // the caller alive, and a later pay center cannot report to it. A recreated activity finds
        // null and reports to no one.
        final ResultCallback<PayOrderInfo> callback = pendingCallback;
        pendingCallback = null;
        viewControllerManager = new ViewControllerManager(this, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                if (callback != null) {
                    // When the flow sends an order back it is passed on; otherwise the order this
                    // screen was opened with goes back.
                    callback.onCallback(resultCode, resultDesc,
                            data instanceof PayOrderInfo ? (PayOrderInfo) data : order);
                }
            }
        });
        flowController = new CashierFlowController(viewControllerManager);
        // A missing order reaches the flow as null rather than failing here.
        flowController.setOrderInfo(order == null ? null : PayOrder.fromPayOrderInfo(order));
        flowController.start();
    }

    @Override
    public void onBackPressed() {
        viewControllerManager.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        viewControllerManager.onScreenOrientationChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewControllerManager.finishActivity();
    }
}
