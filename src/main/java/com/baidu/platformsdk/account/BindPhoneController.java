/*
 * Drives a screen where the user enters a phone number, requests an SMS verification code and
 * submits both to bind the number to the account, in one of three modes. onCreateView caches the
 * widgets, onInitView wires their listeners, and onResume reads the mode plus the email code or
 * old phone credentials from a returning bundle. The send and submit handlers read those fields
 * later, so until onResume runs they stay at mode 0 and null. Sending a code disables the button
 * until the server answers, then CountdownCallback relabels it each tick until it stops and
 * re-enables it. A successful bind hands a filled bundle to AccountSuccessViewController and
 * reports result 0 to the activity.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

/**
 * 绑定手机号，或者检查手机号
 */
public class BindPhoneController extends ViewController {

    /**
     * 绑定手机号的类型
     */
    public static final String KEY_BINDING_TYPE = "bundle_key_binding_type";

    /**
     * Values stored under KEY_BINDING_TYPE; onResume falls back to TYPE_DEFAULT when the key is
     * absent, and the value picks which AccountApi send and bind calls the click handlers use.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_OLD_PHONE = 2;


    /**
     * 邮箱验证码
     */
    public static final String KEY_EMAIL_CODE = "bundle_key_email_code";

    /**
     * 旧手机号
     */
    public static final String KEY_OLD_PHONE_NO = "bundle_key_old_phone_no";


    /**
     * 旧手机验证码
     */
    public static final String KEY_OLD_PHONE_CODE = "bundle_key_old_phone_code";

    public TextView titleView;
    public TextView backView;
    public ImageView closeView;

    public TextView tipView;
    public EditText phoneInput;
    public ImageView phoneClearView;

    public Button sendCodeButton;
    /**
     * Shown once the server accepts a code request, and hidden again by CountdownCallback.onStop.
     */
    public TextView sentTipView;

    public EditText codeInput;
    public ImageView codeClearView;

    public Button submitButton;

    /**
     * Shown instead of tipView in TYPE_OLD_PHONE mode; onResume switches the two.
     */
    public TextView newTipView;

    /**
     * Stays 0 (TYPE_DEFAULT) until onResume receives a bundle while returning from another
     * controller.
     */
    public int bindingType;
    /**
     * Copied from the bundle in onResume, where Bundle.getString yields null for an absent key;
     * emailCode goes with TYPE_EMAIL requests, and the old phone values go with TYPE_OLD_PHONE
     * requests.
     */
    public String emailCode;
    public String oldPhoneNo;
    public String oldPhoneCode;

    /**
     * Created only after a code request succeeds, so it is null before that and the phone watcher
     * checks it before stopping it.
     */
    public CountdownCallback countdownCallback;

    public BindPhoneController(ViewControllerManager manager) {
        super(manager);
    }


    /**
     * Handles the bind answer. The loading dialog is hidden on every outcome; a non-zero code only
     * toasts the server message, while code 0 records the success, builds the success screen's
     * bundle and sets result 0.
     */
    private void onBindResult(int code, String msg, final String phone) {
        loadStatusHide();
        if (code == 0) {
            Hashtable<String,String> hashtable = new Hashtable<String,String>();
            hashtable.put("actionname", "bind_success");
            AnalyticsTracker.track("sdkvdetail", hashtable);
            ActionRecorder.getInstance(getActivity())
                    .record("bind_success");
            // These starting values also cover any bindingType outside the three known ones,
            // because the switch below has no default branch.
            String titleStrId = "bdp_account_bind_phone_title";
            String successTipStr = "bdp_account_bind_phone_success_tip";
            String successRemark = "bdp_account_bind_phone_success_remark";

            switch (bindingType) {
                case TYPE_DEFAULT:
                case TYPE_EMAIL:
                    // 默认
                    titleStrId = "bdp_account_bind_phone_title";
                    successTipStr = "bdp_account_bind_phone_success_tip";
                    successRemark = "bdp_account_bind_phone_success_remark";
                    break;
                case TYPE_OLD_PHONE:
                    // 更新手机号
                    titleStrId = "bdp_account_bind_phone_new_title";
                    successTipStr = "bdp_account_bind_phone_check_phone_success_tip";
                    successRemark = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
            }

            // Reuses getBundle() when it is non-null, so its existing keys travel along with the
            // four success keys added here.
            Bundle receiveBundle = getBundle();
            if (receiveBundle == null) {
                receiveBundle = new Bundle();
            }

            receiveBundle.putString("bundle_key_title",
                    getContext().getString(ResourceUtil.getStringId(getContext(), titleStrId)));
            // A number the validator accepts is shown in its display format; any other text is
            // passed through unchanged.
            if(AccountFormatValidator.isPhoneNo(phone)){
                String phoneNumStr = AccountFormatValidator.formatPhoneNo(phone);
                receiveBundle.putString("bundle_key_account", phoneNumStr);
            }else{
                receiveBundle.putString("bundle_key_account", phone);
            }
            receiveBundle.putString("bundle_key_tip",
                    getContext().getString(ResourceUtil.getStringId(getContext(), successTipStr)));
            receiveBundle.putString("bundle_key_remark",
                    getContext().getString(ResourceUtil.getStringId(getContext(), successRemark)));

            // The success screen receives the bundle built above; the activity result is set after
            // navigation, with code 0 and the success string.
            showNextWithoutStackFromController(new AccountSuccessViewController(getViewControllerManager()), receiveBundle);

            setActivityCallbackResult(0, ResourceUtils.getString(getContext(), "bdp_success"), null);
        } else {
            ToastUtil.show(getContext(), msg);
        }
    }

    /**
     * Enables submit only when both the phone and the code fields are non-empty; for example, a
     * filled phone with an empty code leaves it disabled. Both text watchers call this, and
     * onInitView calls it once at the end so the first state matches the empty fields.
     */
    private void updateSubmitState() {
        String phoneNo = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(code)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Inflates the layout by resource name and caches each widget in the public fields that the
     * listeners and CountdownCallback read, so onInitView depends on this having run.
     */
    @Override
    public View onCreateView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(
                ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone"),
                null);

        titleView = (TextView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "txtTitle"));
        backView = (TextView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "txtBack"));
        closeView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "imgClose"));

        tipView = (TextView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "txtTip"));
        phoneInput = (EditText) contentView.findViewById(
                ResourceUtil.getId(getContext(), "edtPhoneNo"));
        phoneClearView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "imgPhoneNoDel"));

        sendCodeButton = contentView.findViewById(
                ResourceUtil.getId(getContext(), "btnGetVerifycode"));
        sentTipView = (TextView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "txtSentTip"));

        codeInput = (EditText) contentView.findViewById(
                ResourceUtil.getId(getContext(), "edtVerifycode"));
        codeClearView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(getContext(), "imgVerifycodeDel"));

        submitButton = contentView.findViewById(
                ResourceUtil.getId(getContext(), "btnSubmit"));

        newTipView = contentView.findViewById(
                ResourceUtil.getId(getContext(), "txtNewTip"));
        return contentView;
    }

    /**
     * Records the screen view, attaches every listener, sets the first submit state, and only then
     * calls super.onInitView.
     */
    @Override
    public void onInitView(Activity context, View contentView) {

        Hashtable<String,String> hashtable = new Hashtable<String,String>();
        hashtable.put("actionname", "bind_phone");
        AnalyticsTracker.track("sdkvdetail", hashtable);
        ActionRecorder.getInstance(getActivity())
                .record("bind_phone");

        // Back is shown only when canGoBack() is true; INVISIBLE, unlike GONE, keeps its space in
        // the layout.
        if (canGoBack()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrevious(null);
                }
            });
        } else {
            backView.setVisibility(View.INVISIBLE);
        }

        // Closing records its own action and then finishes the hosting activity without setting a
        // result here.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Hashtable<String,String> params = new Hashtable<String,String>();
                params.put("actionname", "bind_phone_off");
                AnalyticsTracker.track("sdkvdetail", params);
                ActionRecorder.getInstance(getActivity())
                        .record("bind_phone_off");

                finishActivityFromController();
            }
        });



        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has focus and text; the focus
                // listener below applies the same rule when focus moves.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }

                updateSubmitState();

                // Any edit of the number stops a countdown that is running; the null check covers
                // edits made before the first accepted code request.
                if (countdownCallback != null && countdownCallback.isRunning()) {
                    countdownCallback.stop();
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Every editor action hides the soft keyboard and is consumed by returning true.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        // Clearing the text fires the watcher above, which hides the icon, disables submit and
        // stops any countdown.
        phoneClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        // The send action is recorded before validation, so it is counted even when the number is
        // empty.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Hashtable<String,String> params = new Hashtable<String,String>();
                params.put("actionname", "bind_phone_send");
                AnalyticsTracker.track("sdkvdetail", params);
                ActionRecorder.getInstance(getActivity())
                        .record("bind_phone_send");

                // An empty number is rejected locally with a toast and focus on the field, and no
                // request is made; other formats are left to the server.
                String phoneNo = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_empty_phone_no"));
                    phoneInput.requestFocus();
                    return;
                }

                // Runs when the server answers. Code 0 shows the sent tip and starts a fresh
                // countdown; any other code restores the get-code label, re-enables the button and
                // toasts the message.
                ResultCallback callback = new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int code, String msg, Void aVoid) {
                        if (code == 0) {
                            sentTipView.setVisibility(View.VISIBLE);


                            countdownCallback = new CountdownCallback(BindPhoneController.this);
                            countdownCallback.start();
                        } else {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_verifycode_get"));
                            ToastUtil.show(getContext(), msg);
                        }
                    }
                };
                boolean isSuccess = false;
                // Each mode uses its own send call: TYPE_EMAIL adds emailCode and TYPE_OLD_PHONE
                // adds oldPhoneCode. An unknown mode leaves isSuccess false.
                switch (bindingType) {
                    case TYPE_DEFAULT:
                        isSuccess = AccountApi.sendBindPhoneCode(getContext(), phoneNo, callback);
                        break;
                    case TYPE_EMAIL:
                        isSuccess = AccountApi.sendBindPhoneCodeWithEmail(getContext(), phoneNo, emailCode, callback);
                        break;
                    case TYPE_OLD_PHONE:
                        isSuccess = AccountApi.sendBindPhoneCodeWithOldPhone(getContext(), phoneNo, oldPhoneCode, callback);
                        break;
                }
                // On true the button is disabled with an in-progress label until the callback
                // changes it; on false a token-invalid toast is shown and the button is left as it
                // was.
                if (isSuccess) {
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_verifycode_getting"));
                } else {
                    ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_token_invalid"));
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as for the phone field; this watcher only refreshes the
                // submit state and does not touch the countdown.
                if (codeInput.isFocused() && s.length() > 0) {
                    codeClearView.setVisibility(View.VISIBLE);
                } else {
                    codeClearView.setVisibility(View.INVISIBLE);
                }

                updateSubmitState();
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && codeInput.getText().length() > 0) {
                    codeClearView.setVisibility(View.VISIBLE);
                } else {
                    codeClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        // Records the click, then sends the phone and code with no local format checks; the button
        // can only be clicked once updateSubmitState has found both fields non-empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Hashtable<String,String> params = new Hashtable<String,String>();
                params.put("actionname", "bind_login_phone_click");
                AnalyticsTracker.track("sdkvdetail", params);
                ActionRecorder.getInstance(getActivity())
                        .record("bind_login_phone_click");

                // phoneNo is final so that the callback passes onBindResult the number that was
                // submitted, even if the field changes while the request runs.
                final String phoneNo = phoneInput.getText().toString();
                String code = codeInput.getText().toString();

                ResultCallback callback = new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int code, String msg,Void data) {


                        onBindResult(code, msg, phoneNo);
                    }
                };
                boolean isSuccess = false;
                // The mode picks the bind call; TYPE_OLD_PHONE sends the old number and its code
                // along with the new number and code.
                switch (bindingType) {
                    case TYPE_DEFAULT:
                        isSuccess = AccountApi.bindPhone(getContext(), phoneNo, code, callback);
                        break;
                    case TYPE_EMAIL:
                        isSuccess = AccountApi.bindPhoneWithEmail(getContext(), phoneNo, code, emailCode, callback);
                        break;
                    case TYPE_OLD_PHONE:
                        isSuccess = AccountApi.bindPhoneWithOldPhone(getContext(), phoneNo, code, oldPhoneNo, oldPhoneCode, callback);
                        break;
                }
                // The loading dialog is shown only when the call returns true, and onBindResult
                // hides it; on false nothing is shown.
                if (isSuccess) {
                    loadStatusShow(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_bind"));
                }
            }
        });
        updateSubmitState();

        super.onInitView(context, contentView);
    }

    /**
     * Applies the mode and credentials only when returning from another controller with a non-null
     * bundle, so otherwise the earlier values stay. TYPE_DEFAULT and TYPE_EMAIL share a title and
     * tipView, and TYPE_OLD_PHONE swaps in the new title and newTipView.
     */
    @Override
    public void onResume(boolean isReturnFromController, Bundle receiveBundle) {
        if (isReturnFromController && receiveBundle != null) {
            bindingType = receiveBundle.getInt(KEY_BINDING_TYPE, 0);
            switch (bindingType) {
                case TYPE_DEFAULT:
                case TYPE_EMAIL:
                    // 默认
                    titleView.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_title"));
                    tipView.setVisibility(View.VISIBLE);
                    newTipView.setVisibility(View.GONE);
                    break;
                case TYPE_OLD_PHONE:
                    // 更新手机号
                    titleView.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_new_title"));
                    tipView.setVisibility(View.GONE);
                    newTipView.setVisibility(View.VISIBLE);
                    break;
            }
            emailCode = receiveBundle.getString(KEY_EMAIL_CODE);
            oldPhoneNo = receiveBundle.getString(KEY_OLD_PHONE_NO);
            oldPhoneCode = receiveBundle.getString(KEY_OLD_PHONE_CODE);
        }
        super.onResume(isReturnFromController, receiveBundle);
    }

    /**
     * Relabels the send button from tick callbacks, each of which receives the controller; onStart
     * does nothing, so the button keeps its in-progress label until the first tick.
     */
    public static class CountdownCallback extends TickHandler<BindPhoneController> {
        public CountdownCallback(BindPhoneController controller) {
            super(controller);
        }

        @Override
        public void onStart(BindPhoneController controller) {

        }

        @Override
        public void onTick(BindPhoneController controller, int count) {
            // Stops at the 60th tick or when the activity is finishing; otherwise it formats the
            // remaining count into the reget string, so count 15 shows 45.
            if (count >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                controller.sendCodeButton.setText(
                        controller.getContext().getString(ResourceUtil.getStringId(controller.getContext(), "bdp_account_bind_phone_verifycode_reget"), 60 - count));
            }
        }

        /**
         * Resets the send button to its get-code label, enables it and hides the sent tip, so a
         * new code can be requested.
         */
        @Override
        public void onStop(BindPhoneController controller) {
            controller.sendCodeButton.setText(
                    ResourceUtil.getStringId(controller.getContext(), "bdp_account_bind_phone_verifycode_get"));
            controller.sendCodeButton.setEnabled(true);
            controller.sentTipView.setVisibility(View.GONE);
        }
    }
}
