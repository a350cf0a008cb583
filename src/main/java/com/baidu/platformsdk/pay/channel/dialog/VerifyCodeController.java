/*
 * Owns one lazily created VerifyCodeDialog for an Activity and routes verification-code events to
 * it. Each show call first installs the current order and listeners, then either clears the input
 * or prefills a code with a countdown before showing. Send results reported from elsewhere become
 * a tip plus a countdown start or stop for the matching order.
 */
package com.baidu.platformsdk.pay.channel.dialog;

import android.app.Activity;

import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayProgressListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayResultListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayResultWithMessageListener;
import com.baidu.platformsdk.pay.coder.CardPayConfirm;
import com.baidu.platformsdk.pay.model.PayTips;

public class VerifyCodeController {

    public Activity activity;
    public VerifyCodeDialog verifyDialog;

    public VerifyCodeController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until one of the show methods has created the dialog.
     */
    public void showDialog() {
        if (verifyDialog != null) {
            verifyDialog.show();
        }
    }

    /**
     * A failed send shows a tip, then stops the countdown exactly as a failed verification does.
     */
    public void notifySendFailed(CardPayConfirm order) {
        PayTips.showTip(activity, "bdp_paycenter_tips_verifycode_send_fail");
        notifyVerifyFailed(order);
    }

    public void notifySendSuccess(CardPayConfirm order) {
        PayTips.showTip(activity, "bdp_paycenter_tips_verifycode_send_success");
        if (verifyDialog != null) {
            verifyDialog.onVerifyCodeSent(order);
        }
    }

    public void showDialogForOrder(CardPayConfirm order,
                                   OnPayProgressListener codeRequestListener,
                                   OnPayResultListener verifyListener,
                                   OnPayResultWithMessageListener payListener) {

        ensureDialog(order, codeRequestListener, verifyListener);
        verifyDialog.setPayListener(payListener);
        // Clears the code and stops any countdown before setupDialog decides whether a countdown
        // should begin when the views are created.
        verifyDialog.resetInput();
        verifyDialog.setupDialog(); // 重置dialog的状态
        verifyDialog.show();
    }

    public void showDialogWithCode(CardPayConfirm order, String code, int countdown,
                                   OnPayProgressListener codeRequestListener,
                                   OnPayResultListener verifyListener,
                                   OnPayResultWithMessageListener payListener) {

        ensureDialog(order, codeRequestListener, verifyListener);
        verifyDialog.setPayListener(payListener);
        // Prefills the code and passes the given countdown to the dialog instead of resetting it.
        verifyDialog.showWithCode(code, countdown);
        verifyDialog.show();
    }

    private void ensureDialog(CardPayConfirm order,
                              OnPayProgressListener codeRequestListener,
                              OnPayResultListener verifyListener) {

        // The same dialog is reused across calls; only its order and listeners are replaced each
        // time.
        if (verifyDialog == null) {
            verifyDialog = new VerifyCodeDialog(activity);
        }
        verifyDialog.setRequest(order, codeRequestListener, verifyListener);
    }

    public void notifyVerifyFailed(CardPayConfirm order) {
        if (verifyDialog != null) {
            verifyDialog.onVerifyCodeFailed(order);
        }
    }
}
