/*
 * Collects a payment password in a dialog and hands it to a PayDialogListener. createContentView
 * inflates the layout, and init looks up the views, applies the hint built from hintArg and the
 * find-password visibility, then makes the dialog itself the click handler. onClick sends the pay
 * button to onSubmit after a non-empty check and the find-password link to onCancel, while close
 * and cancel dismiss. dismiss copies the typed text into savedPassword and empties the field, so
 * restoreSavedPassword can put it back when the dialog is shown again.
 */
package com.baidu.platformsdk.pay.channel.kubi;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.pay.dialog.PayCenterBaseDialog;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public class VerifyPayPwdDialog extends PayCenterBaseDialog {
    /**
     * init reads this when the views are built, so setupDialog shows the link whether it runs
     * before or after createContentView.
     */
    public boolean findPwdVisible = false;
    public EditText pwdInput;
    public ImageView closeButton;
    public Button cancelButton;
    public Button payButton;
    public TextView findPwdText;
    public String savedPassword;
    public PayDialogListener listener;
    public String hintArg;

    public VerifyPayPwdDialog(Context context) {
        super(context);
    }
    /**
     * onClick passes text that is already trimmed, so input of only spaces becomes "" and gets a
     * tip instead of reaching the listener.
     */
    private boolean validatePassword(String pwd) { if (!"".equals(pwd)) { return true; } PayTips.showTip(context, "bdp_paycenter_tips_input_verify_pwd_null"); return false; }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        // Shows the close icon whatever its visibility in the layout.
        closeButton.setVisibility(View.VISIBLE);
    }

    private void clearInput() { if (pwdInput != null) pwdInput.setText(""); }
    private void init(View contentView) {
        closeButton = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_dialog_iv_close"));
        cancelButton = (Button) contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        payButton = (Button) contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_pay"));
        findPwdText = (TextView) contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_find_pwd"));
        findPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPwdText.setVisibility(findPwdVisible ? View.VISIBLE : View.INVISIBLE);

        pwdInput = (EditText) contentView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_input"));
        // Uses whatever hintArg holds at inflation time; setHintArg repeats this formatting when
        // the view already exists.
        pwdInput.setHint(String.format(ResourceUtils.getString(context, "bdp_paycenter_hint_input_pay_pwd"), hintArg));
        pwdInput.setHintTextColor(ResourceUtils.getColor(getContext(), "bdp_color_text_hint"));
        bindClickListeners();
    }

    /**
     * Needs createContentView to have run, because payButton is null until init.
     */
    public void setPayButtonText(String text) { payButton.setText(text); }
    /**
     * Does nothing when nothing was saved or the input view is not built yet.
     */
    public void restoreSavedPassword() { if (!TextUtils.isEmpty(savedPassword) && pwdInput != null) { pwdInput.setText(savedPassword); } }
    public void setHintArg(String hintArg) { this.hintArg = hintArg;
        if (null != pwdInput) { pwdInput.setHint(String.format(ResourceUtils.getString(context, "bdp_paycenter_hint_input_pay_pwd"), this.hintArg));
            pwdInput.setHintTextColor(ResourceUtils.getColor(context, "bdp_color_text_hint")); } }

    @Override
    public void dismiss() { super.dismiss(); savedPassword = pwdInput.getText().toString(); pwdInput.setText(""); }
    @Override
    public void onClick(View v) {
        // Clicks are handled only when ClickUtils.isFastClick() returns true.
        if (!ClickUtils.isFastClick()) {
            return;
        }

        if (v == closeButton || v == cancelButton) {
            dismiss();
            clearInput();
        } else if (v == payButton) {
            // Because of the trim, leading and trailing spaces are never part of the submitted
            // password.
            String input = pwdInput.getText().toString().trim();
            if (validatePassword(input)) {
                if (null != listener) {
                    listener.onSubmit(input);
                }
            }
        } else if (v == findPwdText && listener != null) {
            // The find-password link reports through onCancel and nothing else; the dialog stays
            // open.
            listener.onCancel();
        }
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(ResourceUtil.getLayout(context,
                "bdp_paycenter_layout_dialog_verify_paypwd"), null);
        init(contentView);

        return contentView;
    }

    /**
     * The flag is set before the view is touched, so a later init still shows the link.
     */
    public void setupDialog() { findPwdVisible = true; if (findPwdText != null) findPwdText.setVisibility(View.VISIBLE); }
    public void setListener(PayDialogListener mListener) { listener = mListener; }
}
