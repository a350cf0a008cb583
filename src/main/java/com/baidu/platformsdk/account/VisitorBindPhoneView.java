/*
 * Builds and runs an Android view in which a visitor account binds a phone number, using phone,
 * SMS verification code and optional image captcha fields. The constructor calls initViews, which
 * inflates the layout, looks up every widget, wires listeners and creates the countdown timer and
 * the submit listener; getView then hands out that root view. Clicks all route through onClick.
 * The verify-code button leads to AccountApi.sendSmsVerifyCode, whose accepted results restart the
 * inner CountdownTimer; that timer disables the button and rewrites its label on each tick. The
 * register button validates input, shows a loading status on the controller and calls
 * AccountApi.visitorBindPhone, forwarding most results to the LoginResultListener.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * Visitor绑定手机号界面
 */
public class VisitorBindPhoneView implements Button.OnClickListener, View.OnTouchListener {
    /**
     * Created in initViews; its onSubmit forwards straight to requestVerifyCode.
     */
    public PhoneRegListener listener;
    public Context context;
    public ViewController controller;
    public LoginResultListener resultCallback;
    public boolean bindOnly;

    /**
     * Null until initViews inflates the layout; getView checks it before returning.
     */
    public View rootView;
    public EditText phoneEdit;
    public ImageView phoneClearIcon;
    public EditText verifyCodeEdit;
    public ImageView verifyClearIcon;
    /**
     * Each instance keeps its own button, which its countdown drives.
     */
    public Button verifyCodeButton;
    public Button registerButton;
    /**
     * Its visibility decides whether a verify-code click needs captcha text: when it is VISIBLE,
     * an empty captcha gets a toast instead of a request.
     */
    public LinearLayout captchaLayout;
    public EditText captchaEdit;
    public ImageView captchaClearIcon;
    public ImageView captchaImage;
    public ImageView captchaLoadingIcon;
    public ImageView changeCaptchaIcon;

    /**
     * Created in initViews after the widgets, and only started or stopped through restartCountdown
     * and cancelCountdown.
     */
    public CountdownTimer countdownTimer;

    /**
     * initViews runs here, so every widget field, the timer and the listener exist once the
     * constructor returns.
     */
    public VisitorBindPhoneView(ViewController controller,
                                boolean bindOnly,
                                LoginResultListener resultCallback) {
        this.controller = controller;
        this.bindOnly = bindOnly;
        this.resultCallback = resultCallback;

        initViews();
    }

    /**
     * Must run after the findViewById lookups in initViews, because every branch dereferences
     * widget fields that are null before then.
     */
    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not used
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty. The tag is
                // recorded only when the icon goes from hidden to shown: typing "1" into an empty
                // field records it, and typing "2" next does not.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagIds.get(77));
                    }

                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }

                // Re-enables the button after every edit, whatever the content; empty fields are
                // caught later in submitRegistration.
                enableRegisterButton();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Matches the text watcher's rule on focus changes, so the icon hides when focus
                // leaves even though text remains.
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not used
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone icon, which uses INVISIBLE, this icon uses GONE and gives up
                // its layout space when hidden.
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(View.GONE);
                }

                enableRegisterButton();
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyClearIcon.setVisibility(View.GONE);
                }
            }
        });

        phoneClearIcon.setOnClickListener(this);
        verifyClearIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        verifyClearIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        captchaClearIcon.setOnClickListener(this);
        changeCaptchaIcon.setOnClickListener(this);

        enableRegisterButton();
    }

    /**
     * Enables the button unconditionally; no field content is checked here.
     */
    private void enableRegisterButton() {
        registerButton.setEnabled(true);
    }

    /**
     * The constructor has already built the view, so this normally returns the existing root.
     * Calling initViews again would re-inflate the layout and replace every widget reference, the
     * timer and the listener.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }

        return rootView;
    }

    /**
     * The context is read from the controller first because the inflater and every ResourceUtil
     * lookup below need it. The layout is inflated with a null parent, so it stays detached until
     * the caller adds what getView returns.
     */
    public void initViews() {
        context = controller.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(context,
                "bdp_view_controller_account_visitor_bind_dk_phone"), null);

        // 初始化视图组件
        phoneEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context, "edtPhone"));
        phoneClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context, "edtVerifycode"));
        verifyClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgVerifycodeDel"));
        verifyCodeButton = (Button) rootView.findViewById(ResourceUtil.getId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceUtil.getId(context, "btnReg"));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context, "edtCaptcha"));
        captchaClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgCaptcha"));
        captchaLoadingIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgCaptchaLoading"));
        changeCaptchaIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgChangeCaptcha"));

        bindListeners();

        // Its callbacks cast their target to ViewController, so TickHandler must hand them a
        // ViewController.
        countdownTimer = new CountdownTimer(controller);

        listener = new PhoneRegListener() {

            @Override
            public void onVerify(String phoneno, String captcha) {
                // Not used
            }

            // When called from onClick, the second argument is the captcha text, not an SMS code.
            @Override
            public void onSubmit(String phoneno, String verifycode) {
                requestVerifyCode(phoneno, verifycode);
            }

            @Override
            public void onCancel() {
            }
        };

    }

    /**
     * Picks the branch by comparing v against the widget fields by identity, and only the first
     * matching branch runs.
     */
    @Override
    public void onClick(View v) {
        if (v == phoneClearIcon) {
            phoneEdit.setText("");
        } else if (v == verifyClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton
                && !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText()))) {
            // 获得验证码
            listener.onSubmit(phoneEdit.getEditableText().toString(),
                    captchaEdit.getEditableText().toString());
        } else if (v == registerButton) { //注册登录按钮
            // Logged before any validation, so clicks with empty fields are counted too.
            ActionLogger.log(controller, "guest_reg_duokuphone_click");
            submitRegistration(phoneEdit.getEditableText().toString(),
                    verifyCodeEdit.getEditableText().toString());
        } else if (v == verifyClearIcon) { // 点击校验码区域的X
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton) { // 当点击获取校验码
            // Reached for the verify-code button only when the captcha row is visible and empty,
            // because the earlier branch excluded exactly that case; no SMS request is sent then.
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(
                        context,
                        ResourceUtil.getStringId(context,
                                "bdp_account_phonereg_valid_empty_captcha"));
            }
        } else if (v == captchaClearIcon) {//图形验证码
            captchaEdit.setText("");
        } else if (v == changeCaptchaIcon) { // 点击刷新图形验证码
            refreshCaptcha();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Shows the captcha row and moves focus to its input; from then on, verify-code requests need
     * captcha text.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        refreshCaptcha();
    }

    /**
     * Clearing the text as well as hiding the row keeps an old captcha from carrying over if the
     * row is shown again.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    /**
     *  提交本地注册信息
     */
    private void submitRegistration(String phoneNo, String verifyCode) {
        // The phone is checked before the code, so with both empty only the phone toast appears.
        // Only emptiness is checked, not format.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.show(context,
                    ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(context,
                    ResourceUtil.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        // 显示Loading效果
        controller.loadStatusShow(ResourceUtil.getStringId(controller.getContext(),
                "bdp_dialog_loading_login"));

        // loadStatusHide runs first in every branch, so the loading status shown above always
        // ends. Code 0 records success and forwards; 95 only shows resultDesc in a dialog and does
        // not reach resultCallback; any other code is forwarded. resultCallback may be null and is
        // checked in both forwarding branches.
        ResultCallback callback = new ResultCallback<Object>() {
            @Override
            public void onCallback(final int resultCode, final String resultDesc, final Object data) {
                controller.loadStatusHide();

                if (resultCode == 0) {
                    ActionRecorder.getInstance(controller.getActivity())
                                  .record("guest_reg_duokuphone_success");

                    if (resultCallback != null) {
                        resultCallback.onLoginResult(resultCode, resultDesc, data);
                    }
                } else if (resultCode == 95) {
                    DialogUtil.showMessage(controller.getActivity(),
                            resultDesc, new DismissCallback() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                } else {
                    if (resultCallback != null) {
                        resultCallback.onLoginResult(resultCode, resultDesc, data);
                    }
                }
            }
        };

        AccountApi.visitorBindPhone(controller.getContext(), phoneNo, verifyCode, callback);
    }

    /**
     * 发送短信校验码
     */
    private void requestVerifyCode(String phoneNo, String captcha) {
        // Only the phone is validated here; an empty phone returns before anything is logged or
        // any loading status appears.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.show(context,
                    ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        ActionLogger.log(controller,"guest_reg_duokuphone_send");

        controller.loadStatusShow(ResourceUtil.getStringId(context,
                "bdp_amazing_loading"));

        // Code 0 restarts the countdown silently, 113 restarts it and also toasts the description,
        // and any other code only toasts, leaving the button's state unchanged.
        AccountApi.sendSmsVerifyCode(controller.getActivity(), phoneNo, "3",
                new ResultCallback<Void>() {
                    @Override
                    public void onCallback(final int resultCode, final String resultDesc, final Void data) {
                        controller.loadStatusHide();

                        if (resultCode == 0) {
                            restartCountdown();
                        } else if (resultCode == 113) {
                            restartCountdown();
                            ToastUtil.show(controller.getContext(), resultDesc);
                        } else {
                            ToastUtil.show(controller.getContext(), resultDesc);
                        }
                    }
                });
    }

    /**
     * 重新开始计时器
     */
    public void restartCountdown() {
        // A running timer is stopped before start, so start is only ever called on a stopped timer
        // and a repeated request begins a new count.
        if (countdownTimer.isRunning()) {
            countdownTimer.stop();
        }

        countdownTimer.start();
    }

    /**
     * 停止计时器
     */
    public void cancelCountdown() {
        // Does nothing when the timer is not running.
        if (countdownTimer.isRunning()) {
            countdownTimer.stop();
        }
    }

    /**
     * Lets the inner CountdownTimer reach this instance's button.
     */
    public Button getVerifyCodeButton() {
        return verifyCodeButton;
    }

    private void refreshCaptcha() {

    }


    /**
     * 设置结束界面时的回调结果
     */
    private void finishLoginActivity() {
        // The activity comes from the controller's manager and supplies both the context for the
        // title lookup and the title text, which is passed with result code 0 and null data.
        Context context = controller.getViewControllerManager().getActivity();
        String title = context.getString(ResourceUtil.getStringId(context, "bdp_passport_login"));
        controller.getViewControllerManager()
                .setFinishActivityCallbackResult(0,
                        title, null);
    }

    /**
     * Swaps the captcha image and the loading icon. The cast requires the loading icon's
     * background to be an AnimationDrawable; any other drawable throws ClassCastException in
     * either branch.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingIcon.setVisibility(View.VISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoadingIcon.getBackground();
            animationDrawable.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingIcon.setVisibility(View.INVISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoadingIcon.getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * 手机注册监听器
     */
    public static interface PhoneRegListener {
        /**
         * The listener built in initViews leaves this empty.
         */
        void onVerify(String verifyUsername, String verifyPassword);

        /**
         * onClick passes the phone text and the captcha field's text here.
         */
        void onSubmit(String phoneNo, String verifyCode);

        void onCancel();
    }

    /**
     * 倒计时控制器
     */
    public class CountdownTimer extends TickHandler {

        /**
         * The controller goes to TickHandler; the callbacks below receive their target from it.
         */
        public CountdownTimer(ViewController controller) {
            super(controller);
        }

        @Override
        public void onStop(Object target) {
            // Each callback casts the target and hands off to a named method that updates the
            // verify-code button.
            resetToIdle((ViewController) target);
        }

        @Override
        public void onStart(Object target) {
            showCountingDown((ViewController) target);
        }

        @Override
        public void onTick(Object target, int count) {
            updateCountdown((ViewController) target, count);
        }

        /**
         * 恢复为重新获取校验码
         */
        public void resetToIdle(ViewController controller) {
            // Puts the "get again" text back and re-enables the button so the user can request a
            // new code.
            getVerifyCodeButton().setText(
                    ResourceUtil.getStringId(controller.getContext(),
                            "bdp_account_phonereg_verifycode_reget"));
            getVerifyCodeButton().setEnabled(true);
        }

        /**
         * 开始倒计时
         */
        public void showCountingDown(ViewController controller) {
            // The label is formatted with the full count of 60. Disabling the button blocks
            // further SMS requests while counting.
            getVerifyCodeButton()
                    .setText(
                            controller
                                    .getContext()
                                    .getString(
                                            ResourceUtil
                                                    .getStringId(controller.getContext(),
                                                            "bdp_account_phonereg_verifycode_getting"),
                                            60));
            getVerifyCodeButton().setEnabled(false);
        }

        /**
         * 更新倒计时
         */
        public void updateCountdown(ViewController controller,
                                     int curr) {

            // curr is the tick count: at 60 or more, or once the activity is finishing, the timer
            // stops and the label is not updated. Otherwise it shows 60 - curr, so curr 15 shows
            // 45 and curr 59 shows 1.
            if (curr >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                getVerifyCodeButton()
                        .setText(
                                controller
                                        .getContext()
                                        .getString(
                                                ResourceUtil
                                                        .getStringId(controller.getContext(),
                                                                "bdp_account_phonereg_verifycode_getting"),
                                                60 - curr));
            }
        }
    }

}
