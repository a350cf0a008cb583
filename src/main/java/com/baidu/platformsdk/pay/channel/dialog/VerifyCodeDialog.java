/*
 * Dialog for entering a card-payment verification code, with a get-code button whose label counts
 * down while a new code cannot be requested. A get-code tap reports the order to verifyListener
 * and puts the button into its waiting state. The countdown only ticks once onVerifyCodeSent is
 * called for the same order, and onVerifyCodeFailed stops it. Paying hands the order and trimmed
 * code to payListener, and every dismissal reports the order, input, countdown value and time to
 * codeRequestListener. setRequest should run before these actions, since they pass this.order
 * along.
 */
package com.baidu.platformsdk.pay.channel.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayProgressListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayResultListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnPayResultWithMessageListener;
import com.baidu.platformsdk.pay.coder.CardPayConfirm;
import com.baidu.platformsdk.pay.dialog.PayCenterBaseDialog;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

public class VerifyCodeDialog extends PayCenterBaseDialog {

    public Button cancelButton;
    public ImageView closeImage;
    public Button payButton;
    public Button getCodeButton;
    public EditText codeEditText;

    public OnPayResultListener verifyListener;

    /**
     * Last tick count the timer reported, reset to 0 when it stops; it is passed out on every
     * dismissal.
     */
    public int countdown;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SENDING = 1;
    public CardPayConfirm order;
    public OnPayProgressListener codeRequestListener;
    public OnPayResultWithMessageListener payListener;
    /**
     * Set by setupDialog when the views do not exist yet, so init can enter the waiting state once
     * they do.
     */
    public boolean shouldStartTimer = false;
    /**
     * Current timer, or null once onStop has run.
     */
    public CountdownTimer countdownTimer;

    public VerifyCodeDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(LayoutInflater inflate) {
        View view = inflate.inflate(ResourceUtil.getLayoutId(
                context, "bdp_paycenter_layout_dialog_bank_card_verify_phoneno"), null);
        init(view);
        return view;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    private void init(View view) {
        closeImage = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_dialog_iv_close"));
        cancelButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        payButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_pay"));
        getCodeButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_get_verify_code"));
        codeEditText = (EditText) view.findViewById(
                ResourceUtil.getId(context, "edt_verify_code"));

        closeImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // Enters the waiting state on first inflation when setupDialog asked for it before the
        // views existed.
        if (shouldStartTimer) {
            startCountdown();
        }
        // Runs on every dismissal, including after paying or cancelling, so codeRequestListener
        // always receives the final input and countdown.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestSendCode();
            }
        });
    }

    public String getInputCode() {
        return codeEditText.getText().toString().trim();
    }

    @Override
    public void onClick(final View v) {
        // Blocks repeat taps for 1000 ms by re-enabling the view from a delayed handler post.
        v.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);
        if (v == closeImage || v == cancelButton) {
            dismiss();
            return;
        }
        if (v == payButton) {
            // An empty or whitespace-only code shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(getInputCode())) {
                ToastUtil.show(getContext(),
                        ResourceUtils.getString(getContext(), "bdp_verify_code_null"));
                return;
            }
            if (payListener != null) {
                dismiss();
                payListener.onResultWithMessage(order, getInputCode());
            }
        } else if (v == getCodeButton) {
            // Stops the old timer before startCountdown assigns a new one, so only one timer
            // drives the button at a time.
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
            if (verifyListener != null) {
                verifyListener.onResult(order);
            }
            // Only shows the waiting label and disables the button; ticking starts later, in
            // onVerifyCodeSent.
            startCountdown();
        }
    }

    /**
     * Drives the verify-code button text through a 60-tick countdown.
     */
    public static class CountdownTimer extends TickHandler<VerifyCodeDialog> {

        public CountdownTimer(VerifyCodeDialog target) {
            super(target);
        }

        @Override
        public void onStart(VerifyCodeDialog target) {
            target.getCodeButton.setText(ResourceUtil.getStringId(target.getContext(),
                    "bdp_account_bind_phone_verifycode_getting"));
            target.getCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(VerifyCodeDialog target, int tickCount) {
            target.countdown = tickCount;
            // Shows 60 minus tickCount while fewer than 60 ticks have passed, so tick 15 shows 45;
            // reaching 60, or the dialog no longer showing, stops the timer.
            if (tickCount < 60 && target.isShowing()) {
                target.getCodeButton.setText(
                        target.context
                                .getString(ResourceUtil.getStringId(target.context,
                                                "bdp_account_bind_phone_verifycode_reget"),
                                        60 - tickCount));
            } else {
                stop();
            }
        }

        @Override
        public void onStop(VerifyCodeDialog target) {
            // Restores the get-code button and drops the dialog's reference, so later sent or
            // failed notifications find no timer.
            target.countdown = 0;
            target.getCodeButton.setText(ResourceUtil.getStringId(target.context,
                    "bdp_account_bind_phone_verifycode_get"));
            target.getCodeButton.setEnabled(true);
            target.countdownTimer = null;
        }

        /**
         * Applies onStart without starting any ticks; if targetRef yields no dialog, nothing
         * happens.
         */
        public void markStarted() {
            VerifyCodeDialog target = targetRef.get();
            if (target == null) {
                return;
            }
            onStart(target);
        }
    }

    public int getCountdown() {
        return countdown;
    }

    private void startCountdown() {
        countdownTimer = new CountdownTimer(this);
        countdownTimer.markStarted();
    }

    public void setRequest(CardPayConfirm order,
                           OnPayProgressListener codeRequestListener,
                           OnPayResultListener verifyListener) {
        this.order = order;
        this.codeRequestListener = codeRequestListener;
        this.verifyListener = verifyListener;
    }

    /**
     * True only while the views have not been looked up, so a dialog shown before its views exist
     * enters the waiting state when init runs.
     */
    public void setupDialog() {
        if (getCodeButton != null) {
            shouldStartTimer = false;
        } else {
            shouldStartTimer = true;
        }
    }

    /**
     * A countdown of exactly 60 leaves the new timer unstarted; any other value, such as 20, is
     * given to setTickCount before start.
     */
    public void showWithCode(String code, int countdown) {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        if (codeEditText != null) {
            codeEditText.setText(code);
        }
        countdownTimer = new CountdownTimer(this);
        if (countdown != 60) {
            countdownTimer.setTickCount(countdown);
            countdownTimer.start();
        }
    }

    public void onVerifyCodeSent(CardPayConfirm order) {
        // The reference comparison ignores notifications for an order that a later setRequest has
        // replaced.
        if (countdownTimer != null && order == this.order) {
            countdownTimer.start();
        }
    }

    public void onVerifyCodeFailed(CardPayConfirm order) {
        if (countdownTimer != null && order == this.order) {
            countdownTimer.stop();
        }
    }

    public void setPayListener(OnPayResultWithMessageListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Clears any typed code, cancels a waiting state requested by setupDialog, and stops a running
     * timer.
     */
    public void resetInput() {
        if (codeEditText != null) {
            codeEditText.setText("");
        }
        shouldStartTimer = false;
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    /**
     * Sends the current time in milliseconds along with the trimmed input and the last tick count.
     */
    private void requestSendCode() {
        if (codeRequestListener != null) {
            codeRequestListener.onProgress(
                    order, getInputCode(), getCountdown(), System.currentTimeMillis());
        }
    }
}
