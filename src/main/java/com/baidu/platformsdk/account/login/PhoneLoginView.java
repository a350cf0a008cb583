/*
 * Runs a phone-number login screen: the user enters a phone number, asks for a verification code,
 * then logs in with that code through AccountApi. The constructor calls initViews, which inflates
 * the layout, looks up the widgets, wires text, focus and click listeners, and creates the
 * countdown and the default LoginListener. A click on codeButton goes through the listener to
 * sendVerifyCode, and an accepted request restarts CaptchaCountdown, which disables the button and
 * counts down from 60 seconds. A click on registerButton runs loginWithPhone, whose callback sets
 * the controller's finish result on success.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

public class PhoneLoginView implements View.OnClickListener {
    /**
     * Inflated view holding every widget below; set by initViews and handed out by getView.
     */
    public View rootView;
    public EditText phoneEdit;

    public ImageView phoneClearIcon;
    public EditText verifyCodeEdit;

    public ImageView verifyClearIcon;
    public Button codeButton;

    public Button registerButton;
    public LinearLayout captchaLayout;

    public EditText captchaEdit;

    public ImageView captchaClearIcon;
    public ImageView captchaImage;

    public ImageView captchaLoading;

    public ImageView changeCaptchaIcon;

    /**
     * Receives code-button clicks from onClick; initViews installs a default whose onLogin
     * forwards to sendVerifyCode, so a caller may replace it after construction.
     */
    public LoginListener listener;
    /**
     * Drives the code button's label and enabled state while a code request is pending; created in
     * initViews after the listeners are bound.
     */
    public CaptchaCountdown countdown;

    /**
     * Context taken from the controller in initViews; toasts and resource lookups in this class
     * use it, so it must be set before the layout is inflated.
     */
    public Context context;

    public boolean isDialogMode;

    public ViewController viewController;

    /**
     * Everything is built eagerly here, so the widget fields, countdown and listener are non-null
     * once construction returns.
     */
    public PhoneLoginView(ViewController vc, boolean isDialogMode) {
        this.viewController = vc;
        this.isDialogMode = isDialogMode;
        initViews();
    }

    /**
     * Callbacks for this screen; onClick only ever calls onLogin, passing the phone text and the
     * captcha text.
     */
    public interface LoginListener {
        void onRegister(String account, String password);
        void onLogin(String account, String password);
        void onClose();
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
                // The clear icon shows only while the field has focus and is non-empty; the tag is
                // recorded only when the icon goes from INVISIBLE to VISIBLE, not on every
                // keystroke.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagIds.tagOf(77));
                    }
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                enableRegisterButton();
            }
        });
        // Focus changes re-evaluate the icon, because afterTextChanged runs only when the text
        // changes.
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
                // Same rule as the phone field, except the icon is set to GONE rather than
                // INVISIBLE, so it gives up its layout space when hidden.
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

        // Every clickable widget routes to this object's onClick, which tells them apart by
        // identity.
        phoneClearIcon.setOnClickListener(this);
        verifyClearIcon.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        verifyClearIcon.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        captchaClearIcon.setOnClickListener(this);
        changeCaptchaIcon.setOnClickListener(this);
        enableRegisterButton();
    }

    /**
     * Ignores the field contents and always enables the button; empty input is caught later by
     * loginWithPhone's checks instead.
     */
    private void enableRegisterButton() {
        registerButton.setEnabled(true);
    }

    /**
     * Reports result 0 and the localized login string as the activity's finish result through the
     * controller manager.
     */
    private void finishLogin() {
        // set login finish payback
        Context context = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(
                0,
                context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")),
                null);
    }

    @Override
    public void onClick(View v) {
        // Branches compare the clicked view by reference against the fields, and the first
        // matching branch wins.
        if (v == phoneClearIcon) {
            phoneEdit.setText("");
        } else if (v == verifyClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == codeButton
                && !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText()))) {
            // The code request goes ahead only when the captcha row is hidden, or it is shown and
            // has text; for example, a visible row with an empty captcha skips this branch.
            listener.onLogin(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());
        } else if (v == registerButton) {
            ActionLogger.logAction(viewController, "login_duokuphone_click");
            // The button labelled for registration performs the verification-code login, after
            // logging the click action.
            loginWithPhone(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());
        } else if (v == verifyClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == codeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtil.showStringRes(context, ResourceUtil.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (v == captchaClearIcon) {
            captchaEdit.setText("");
        }
    }

    /**
     * Checks the phone number first, then the code, showing one toast and stopping at the first
     * empty value so no request is sent.
     */
    private void loginWithPhone(String phoneNo, String verifyCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.showStringRes(context, ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showStringRes(context, ResourceUtil.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        viewController.loadStatusShow(
                ResourceUtil.getStringId(viewController.getContext(), "bdp_dialog_loading_login")
        );
        AccountApi.loginByVerifyCode(viewController.getContext(), phoneNo, verifyCode, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {

                // The loading status is hidden before the result code is examined, so every
                // outcome clears it.
                viewController.loadStatusHide();
                // 0 records success actions and sets finish result 0; 95 shows resultDesc in a
                // dialog whose dismiss does nothing; any other code shows resultDesc as a toast.
                if (resultCode == 0) {
                    ActionRecorder.getInstance(viewController.getActivity()).record("login_duokuphone_success");
                    ActionRecorder.getInstance(viewController.getActivity()).record("login_success");
                    // set login finish payback
                    viewController.setFinishActivityCallbackResult(
                            0,
                            viewController.getContext().getString(ResourceUtil.getStringId(viewController.getContext(), "bdp_passport_login")),
                            null);

                } else if (resultCode == 95) {
                    DialogUtil.showMessage(viewController.getActivity(), resultDesc, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                } else {
                    ToastUtil.showText(viewController.getContext(), resultDesc);
                }
            }
        });
    }

    /**
     * Stops the countdown only if it is running, so calling it when idle has no effect.
     */
    public void cancelCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    /**
     * Clears the captcha text as well, so an old entry is not sent along with a later code
     * request.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
    }

    /**
     * Re-inflates only when rootView is null; since the constructor already inflated it, this
     * normally returns the same view.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    /**
     * Order matters: context must be set before inflating, and bindListeners needs every widget
     * looked up first or it would dereference null fields.
     */
    public void initViews() {
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "bdp_view_controller_account_phonelogin_dk"), null);

        phoneEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtPhone"));
        phoneClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgPhoneDel"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtVerifycode"));

        verifyClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
        codeButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnReg"));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "linCaptcha"));

        captchaEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtCaptcha"));
        captchaClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptcha"));

        captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaLoading"));
        changeCaptchaIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgChangeCaptcha"));

        bindListeners();

        countdown = new CaptchaCountdown(viewController);
        listener = new LoginListener() {
            @Override
            public void onRegister(String account, String password) {

            }

            @Override
            public void onLogin(String phone, String verify) {
                sendVerifyCode(phone, verify);
            }

            @Override
            public void onClose() {

            }
        };
    }

    /**
     * Inner class so it can update codeButton directly; each callback casts its target to
     * ViewController, so the handler must supply one.
     */
    public class CaptchaCountdown extends TickHandler {

        public CaptchaCountdown(ViewController vc) {
            super(vc);
        }

        @Override
        public void onTick(Object target, int second) {
            updateCountdown((ViewController) target, second);
        }

        // second: seconds elapsed since the countdown started
        public void updateCountdown(ViewController vc, int second) {
            // The countdown ends once 60 seconds have elapsed, or early if the activity is
            // finishing, so the button is not updated after it closes.
            if (second >= 60 || vc.getActivity().isFinishing()) {
                stop();
            } else {
                // Shows the remaining seconds; for example, second 15 displays 45.
                codeButton.setText(vc.getContext().getString(
                        ResourceUtil.getStringId(vc.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        60 - second));
            }
        }

        @Override
        public void onStart(Object target) {
            showGettingState((ViewController) target);
        }

        /**
         * Starts the label at the full 60 seconds and disables the button so no new request can be
         * made during the countdown.
         */
        public void showGettingState(ViewController vc) {
            codeButton.setText(
                    vc.getContext()
                            .getString(
                                    ResourceUtil.getStringId(vc.getContext(), "bdp_account_phonereg_verifycode_getting"),
                                    60
                            )
            );
            codeButton.setEnabled(false);
        }

        @Override
        public void onStop(Object target) {
            showRegetState((ViewController) target);
        }

        /**
         * Sets the button to the re-request text and enables it again once the countdown stops.
         */
        public void showRegetState(ViewController vc) {
            codeButton.setText(
                    ResourceUtil.getStringId(vc.getContext(), "bdp_account_phonereg_verifycode_reget")
            );
            codeButton.setEnabled(true);
        }
    }

    /**
     * Stops a running countdown before starting, so each accepted request begins a fresh count.
     */
    public void resetCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();

    }

    /**
     * Only the phone number is checked here; an empty one shows a toast and sends nothing.
     */
    private void sendVerifyCode(String phoneNo, String imgCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.showStringRes(context, ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        ActionLogger.logAction(viewController, "login_duokuphone_send");
        viewController.loadStatusShow(
                ResourceUtil.getStringId(context, "bdp_amazing_loading"));

        // The callback hides the loading status first; codes 0 and 113 both restart the countdown,
        // 113 and every other non-zero code show resultDesc, and those other codes leave the
        // button as it was.
        AccountApi.requestVerifyCode(viewController.getActivity(), phoneNo,
                "2",
                new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void data) {
                        viewController.loadStatusHide();
                        if (resultCode == 0) {
                            resetCountdown();
                        } else if (resultCode == 113) {
                            // restart the countdown and still show the message
                            resetCountdown();
                            ToastUtil.showText(
                                    viewController.getContext()
                                    , resultDesc);
                        } else {
                            ToastUtil.showText(
                                    viewController.getContext()
                                    , resultDesc);
                        }
                    }
                });
    }

    /**
     * Swaps the captcha image for the loading indicator and starts or stops its animation;
     * captchaLoading's background must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoading.getBackground();
            animationDrawable.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoading.getBackground();
            animationDrawable.stop();
        }
    }

}
