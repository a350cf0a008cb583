/*
 * Shows the set-password form: an account title line, a password field capped at 16 characters, a
 * show-password checkbox, and next and skip buttons. The constructor chooses the layout ids,
 * onBindContentView and onBindLayoutContent find the views, and onContentAttached wires the
 * listeners. Next trims the input and requires it to be non-empty and 6 to 16 characters before
 * passing it to PasswordController; skip goes straight to the controller. Typed text and checkbox
 * state are saved to the controller when leaving an orientation and restored when entering the new
 * one.
 */
package com.baidu.platformsdk.pay.cashier.password;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.ResourceUtils;

public class SetPasswordView extends PayCenterContentController {

    public TextView titleText;
    public View dividerView;
    public TextView accountTipText;
    public EditText pwdInput;
    public CheckBox showPwdCheck;
    public Button nextButton;
    public Button skipButton;
    public TextView skipTipText;
    public PasswordController cashierController;

    /**
     * Uses the tips layout for the extra area and the verify-password layout for the content area.
     */
    public SetPasswordView(ViewControllerManager manager, PasswordController params) {
        super(manager, params);
        this.cashierController = params;
        int linkResID = ResourceUtil.getLayoutId(activity, "bdp_paycenter_layout_paymode_paypwd_tips");
        setExtraLayoutId(linkResID);
        int contentResID = ResourceUtil.getLayoutId(activity, "bdp_paycenter_paycontent_set_verify_baidubean_pwd");
        setContentLayoutId(contentResID);
    }

    @Override
    public boolean shouldShowGiveUpDialog() {
        return true;
    }

    @Override
    public void onBindContentView(ViewGroup root) {
        accountTipText =
                (TextView) root.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_account_tips"));
        pwdInput =
                (EditText) root.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_et_pwd_input"));
        showPwdCheck =
                (CheckBox) root.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_cb_show_pwd"));
        nextButton =
                (Button) root.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_btn_next"));
        skipButton =
                (Button) root.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_btn_skp"));

        skipTipText =
                (TextView) root.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_po_skip_verify_pwd_tips"));
        String skipTip = ResourceUtils.getString(activity, "bdp_paycenter_tips_skip_verify_pwd");
        int mColor = ResourceUtils.getColor(activity, "bdp_color_ff3300");
        // Applies the colour to the span from index 0 to 5 of the skip tip text.
        PayTips.applyColorSpan(skipTipText,skipTip,mColor,0,5);
        pwdInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Cuts input longer than 16 characters to its first 16 and puts the cursor at the end.
            // setText fires this watcher again, but the text is then 16 long, so the loop stops.
            // Pasting 20 characters keeps the first 16.
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 16) {
                    getPwdInput().setText(s.toString().subSequence(0, 16));
                    getPwdInput().setSelection(16);
                }
            }
        });
    }

    @Override
    public void onBindLayoutContent(ViewGroup contentLayout, LinearLayout parent) {
        titleText =
                (TextView) contentLayout.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_skip_verify_pwd_tips"));

        dividerView = contentLayout.findViewById(ResourceUtil.getId(activity, "bdp_divider"));
        // Fills the current-account format string with the account name from the controller, then
        // colours from index 5 to the end of the resulting text.
        String account = String.format(ResourceUtils.getString(activity, "bdp_paycenter_current_account"),this.cashierController.initHandler());
        String out = account;
        PayTips.applyColorSpan(titleText,out,ResourceUtils.getColor(activity, "bdp_color_account_name"),5,out.length());
    }

    @Override
    public void onBindExtraView(ViewGroup contentLayout) {
        // In portrait the divider becomes invisible but keeps its space; in landscape it stays as
        // the layout defines it.
        if (!isLandscape()) {
            dividerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onContentAttached() {
        setTitle(ResourceUtils.getString(activity, "bdp_paycenter_tips_title_set_pwd"));
        accountTipText.setText(ResourceUtils.getString(activity, "bdp_paycenter_tips_set_pwd_account_info"));
        pwdInput.setHint(ResourceUtils.getString(activity, "bdp_paycenter_tips_set_pwd"));
        pwdInput.setHintTextColor(ResourceUtils.getColor(activity, "bdp_color_text_hint"));
        // Swaps between visible and masked password input types as the box changes.
        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                if (checked) {
                    getPwdInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    getPwdInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        ButtonClickListener listener = new ButtonClickListener();
        nextButton.setOnClickListener(listener);
        skipButton.setOnClickListener(listener);
        // The listener is already attached, so if the box was unchecked this call switches the
        // field to visible-password input.
        showPwdCheck.setChecked(true);

    }

    @Override
    public void onPrepareContent() {
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // pwdInput stays null until onBindContentView runs, so there is nothing to restore or save
        // before that.
        if (pwdInput == null) {
            return;
        }
        pwdInput.setText(this.cashierController.getPasswordText());
        showPwdCheck.setChecked(this.cashierController.isShowPwd());
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        if (pwdInput == null) {
            return;
        }
        // Saves the text and checkbox state so the view built for the new orientation can restore
        // them.
        this.cashierController.setPasswordText(this.pwdInput.getText().toString(),showPwdCheck.isChecked());
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    /**
     * One instance serves both buttons and tells them apart by identity against the stored fields.
     */
    public class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            doMoreClickLimit(view);
            if (view == nextButton) {
                // The input is trimmed, so surrounding spaces neither count towards the length nor
                // reach the listener: " abc123 " is checked and sent as "abc123".
                String input = getPwdInput().getText().toString().trim();
                if (checkPwdInput(input)) {
                    getCashierController().notifyPasswordInput(input);
                }
            } else if (view == skipButton) {
                getCashierController().onSkipClick();
            }
        }
    }

    private PasswordController getCashierController() {
        return this.cashierController;
    }

    /**
     * Checks emptiness first, then length, and shows one tip per failure; an empty string gets the
     * empty-password tip rather than the length tip.
     */
    private boolean validatePwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            PayTips.showTip(activity, "bdp_paycenter_tips_input_pwd_null_error");
            return false;
        }
        if (!getCashierController().isValidPwdLength(pwd)) {
            PayTips.showTip(activity, "bdp_paycenter_tips_input_pwd_len_error");
            return false;
        }
        return true;
    }

    private boolean checkPwdInput(String pwd) {
        return validatePwd(pwd);
    }

    private EditText getPwdInput() {
        return pwdInput;
    }

}
