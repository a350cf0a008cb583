/*
 * Runs a phone-number registration screen with a phone field, a verification-code field, a
 * get-code button, a register button and a captcha row that can be shown or hidden. Clicks on the
 * icons and buttons route through this class's onClick, which forwards get-code and change-captcha
 * requests to a PhoneRegListener held in a public field; the one installed in onCreateView has
 * empty methods, so callers replace it to receive events. Callers drive the rest from outside:
 * restartCountdown and stopCountdown run a PhoneRegCountdown that relabels and disables the
 * get-code button, and showCaptcha and hideCaptcha toggle the captcha row.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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

import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 手机号注册页面
 */
public class PhoneRegController2 extends ViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * The activity captured in onCreateView; it is the context for inflation, resource id lookups,
     * tags and toasts.
     */
    public Context hostContext;

    public EditText phoneEdit;
    public ImageView phoneClearIcon;

    public EditText verifyCodeEdit;
    public ImageView verifyCodeClearIcon;

    /**
     * Each instance keeps its own button, which its countdown drives.
     */
    public Button verifyCodeButton;
    public Button registerButton;

    public LinearLayout captchaLayout;
    public EditText captchaEdit;
    public ImageView captchaClearIcon;
    public ImageView captchaImage;
    public ImageView captchaLoadingIcon;
    public ImageView changeCaptchaIcon;

    /**
     * Created once in onCreateView and reused for every countdown; restartCountdown stops it if it
     * is running before starting it again.
     */
    public PhoneRegCountdown countdown;
    public View rootView;

    /**
     * Starts as a no-op implementation so onClick can call it without a null check.
     */
    public PhoneRegListener listener;

    public PhoneRegController2(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    public View onCreateView(Activity activity) {
        // Captured before inflation because every lookup below resolves resource ids by name
        // against this context.
        hostContext = getActivity();
        rootView = LayoutInflater.from(hostContext).inflate(
                ResourceUtil.getLayoutId(hostContext, "bdp_view_controller_account_phonereg_bd_new"), null);
        phoneEdit = (EditText) rootView.findViewById(ResourceUtil.getId(hostContext, "edtPhone"));
        phoneClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(hostContext, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getId(hostContext, "edtVerifycode"));
        verifyCodeClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(hostContext, "imgVerifycodeDel"));
        verifyCodeButton = (Button) rootView.findViewById(ResourceUtil.getId(hostContext, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceUtil.getId(hostContext, "btnReg"));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(hostContext, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceUtil.getId(hostContext, "edtCaptcha"));
        captchaClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(hostContext, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getId(hostContext, "imgCaptcha"));
        captchaLoadingIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(hostContext, "imgCaptchaLoading"));
        changeCaptchaIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(hostContext, "imgChangeCaptcha"));

        // Listeners are wired before the countdown and listener exist; the click handlers only
        // reach them on later user input, by which time both have been created below.
        bindListeners();
        countdown = new PhoneRegCountdown(this);
        listener = new PhoneRegListener() {

            @Override
            public void onRegister(String phone, String verifyCode) {
            }

            @Override
            public void onGetVerifyCode(String phone, String captcha) {
            }

            @Override
            public void onCaptchaChanged() {
            }
        };
        return rootView;
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tag is recorded only when the icon goes from INVISIBLE to visible, so
                // further keystrokes while it is already showing do not record it again.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(hostContext, TagIds.get(77));// 第一次显示删除按钮
                    }
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                enableRegisterButton();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }
                enableRegisterButton();
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }
            }
        });

        // This class is the click listener for each icon and button; onClick tells them apart by
        // comparing view references.
        phoneClearIcon.setOnClickListener(this);
        verifyCodeClearIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        verifyCodeClearIcon.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        captchaClearIcon.setOnClickListener(this);
        changeCaptchaIcon.setOnClickListener(this);

        enableRegisterButton();
    }

    /**
     * Enables the register button without looking at the field contents; both text watchers and
     * bindListeners call it.
     */
    private void enableRegisterButton() {
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Branches are tested in order and only the first match runs, so a view named in two
        // branches is handled by the earlier one whose condition holds.
        if (v == phoneClearIcon) {
            phoneEdit.setText("");
        } else if (v == verifyCodeClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton
                && !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText()))) {
            // Forwarded only when the captcha row is hidden or has text; the phone and captcha
            // strings go to the listener as typed, with no format check here.
            listener.onGetVerifyCode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());
        } else if (v == registerButton) {
            // 注册按钮点击在此不做处理
        } else if (v == verifyCodeClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == verifyCodeButton) {
            // Reached when the earlier get-code branch was skipped because the captcha row is
            // visible but empty; the user gets a toast asking for the captcha instead of a
            // request.
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.show(hostContext,
                        ResourceUtil.getStringId(hostContext, "bdp_account_phonereg_valid_empty_captcha"));
            }
        } else if (v == captchaClearIcon) {
            captchaEdit.setText("");
        } else if (v == changeCaptchaIcon) {
            // Asks the listener for a new captcha image; this class does not load the image
            // itself.
            listener.onCaptchaChanged();
        }
    }

    private void finishWithResult() {
        Context hostContext = getViewControllerManager().getActivity();
        // Hands the view controller manager result code 0, the localized login label and null for
        // its result.
        getViewControllerManager().setFinishActivityCallbackResult(
                0,
                hostContext.getString(ResourceUtil.getStringId(hostContext, "bdp_passport_login")), null);
    }

    /**
     * Inner countdown that relabels the enclosing controller's verifyCodeButton directly, using
     * the source controller only for context and activity lookups.
     */
    public class PhoneRegCountdown extends TickHandler {

        public PhoneRegCountdown(ViewController viewController) {
            super(viewController);
        }

        @Override
        public void onStart(Object source) {
            ViewController controller = (ViewController) source;
            onCountdownStart(controller);
        }

        @Override
        public void onTick(Object source, int count) {
            ViewController controller = (ViewController) source;
            onCountdownTick(controller, count);
        }

        @Override
        public void onStop(Object source) {
            ViewController controller = (ViewController) source;
            onCountdownFinished(controller);
        }

        /**
         * Shows the "getting" wording with the full count of 60 and disables the button while the
         * countdown runs.
         */
        public void onCountdownStart(ViewController controller) {
            verifyCodeButton.setText(controller.getContext().getString(
                    ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            verifyCodeButton.setEnabled(false);
        }

        public void onCountdownTick(ViewController controller, int tick) {
            int totalTick = 60;
            // Shows 60 minus tick, so tick 1 shows 59; from tick 60 on, or once the activity is
            // finishing, it stops the countdown instead.
            if (tick < totalTick && !controller.getActivity().isFinishing()) {
                verifyCodeButton.setText(controller.getContext().getString(
                        ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        totalTick - tick));
            } else {
                this.stop();
            }
        }

        /**
         * Switches to the re-get wording and makes the button clickable again.
         */
        public void onCountdownFinished(ViewController controller) {
            verifyCodeButton.setText(ResourceUtil.getStringId(controller.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            verifyCodeButton.setEnabled(true);
        }
    }

    public interface PhoneRegListener {
        void onRegister(String phone, String verifyCode);// 注册

        /**
         * The captcha argument is whatever the captcha field holds, which hideCaptcha empties.
         */
        void onGetVerifyCode(String phone, String captcha);

        void onCaptchaChanged();// 点了换一张验证码
    }

    public void restartCountdown() {
        // A running countdown is stopped first, so calling this mid-countdown starts it over.
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }

    public void stopCountdown() {
        // Does nothing when no countdown is running.
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        // Clearing the text along with hiding the row keeps an old captcha from being sent with
        // later get-code requests.
        captchaEdit.setText("");
    }

    public void showCaptcha() {
        // Once the row is visible, onClick requires captcha text before forwarding a get-code
        // request; focus moves to the captcha field.
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
    }

    private void setCaptchaLoading(boolean showLoading) {
        // Swaps the captcha image for the loading icon and starts or stops its animation; the
        // casts require the loading icon's background to be an AnimationDrawable.
        if (showLoading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoadingIcon.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingIcon.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoadingIcon.getBackground()).stop();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event to the view's normal handling.
        return false;
    }

    public Button getVerifyCodeButton() {
        return verifyCodeButton;
    }

}
