/*
 * Inflates a phone-registration form, wires its fields and buttons, and turns a tap on the
 * register button into a two-step login. AccountLoginManager runs the first step and reports back
 * through onLoginResult. On success, loginAfterRegister logs in again with AccountApi, using the
 * bduss and username from the SAPI session, and passes the outcome to the supplied listener. The
 * listeners and the nested CaptchaCountdown all read the view fields that initViews fills, so
 * initViews must run before any of them fire. The constructor guarantees this order by calling
 * initViews before it creates the countdown.
 */
package com.baidu.platformsdk.account;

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
import com.baidu.platformsdk.account.util.AccountLoginManager;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import com.baidu.platformsdk.analytics.ActionLogger;

public class RegPhoneController implements View.OnClickListener, LoginResultListener {

    /**
     * Supplies the context, the activity, the loading overlay and the finish-result manager used
     * throughout the class.
     */
    public ViewController viewController;

    /**
     * When true, the get-code button goes to sendUpCode and passes the captcha text along with the
     * phone field; when false, it goes to sendPhoneCode with the phone alone.
     */
    public boolean usernameMode = false;

    public Context context;

    public View rootView;

    public ImageView closeButton;

    public EditText phoneEdit;

    public ImageView phoneDelButton;

    public EditText verifyCodeEdit;

    public ImageView verifyCodeDelButton;

    public Button getCodeButton;

    public Button regButton;

    public LinearLayout captchaLayout;

    public EditText captchaEdit;

    public ImageView captchaDelButton;

    public ImageView captchaImage;

    public ImageView captchaLoading;

    public ImageView changeCaptchaButton;

    public String phone;

    public boolean isVisitor;

    public Button submitButton;

    /**
     * Receives the final result of loginAfterRegister for every result code except 95; a null
     * value is skipped.
     */
    public LoginResultListener callback;

    /**
     * One instance per controller, so startCountdown and stopCountdown always act on the same
     * timer.
     */
    public CaptchaCountdown countdown;

    /**
     * The constructor inflates and binds the views before it builds the countdown, because
     * CaptchaCountdown's callbacks read getCodeButton and context.
     */
    public RegPhoneController(ViewController viewController, boolean isVisitor,
                              LoginResultListener callback) {
        this.viewController = viewController;
        this.isVisitor = isVisitor;
        this.callback = callback;
        initViews();
        countdown = new CaptchaCountdown(this);
    }

    @Override
    public void onClick(View view) {
        // The handler tells buttons apart by reference against the fields that initViews set, so
        // it only works for views that bindListeners registered with this listener.
        if (view == phoneDelButton) {
            phoneEdit.setText("");
        } else if (view == verifyCodeDelButton) {
            verifyCodeEdit.setText("");
        } else if (view == getCodeButton) {
            if (usernameMode) {
                // The phone field's text is passed as the username in this mode.
                sendUpCode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText()
                        .toString());
            } else {
                sendPhoneCode(phoneEdit.getEditableText().toString());
            }
        } else if (view == regButton) {
            // The click is recorded before the login starts, so it is counted even if the login
            // fails.
            ActionRecorder.getInstance(viewController.getActivity()).record("guest_reg_baiduphone_click");
            // Passing this as the listener routes the login result back into onLoginResult below.
            AccountLoginManager loginManager = new AccountLoginManager(viewController
                    .getActivity(), this);
            loginManager.startLogin("extra_login_with_username");
        } else if (view == closeButton) {
            // The close button only records analytics tag 102 here; this handler does nothing else
            // for it.
            TagRecorder.onTag(context, TagIds.getTag(102));
        } else if (view == captchaDelButton) {
            captchaEdit.setText("");
        } else if (view == changeCaptchaButton) {
            checkCaptchaKey();
        }
    }

    private void initViews() {
        // Context is taken first because every resource-id lookup below depends on it.
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "bdp_view_controller_account_visitor_bind_bd_regphone"), null);

        closeButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgClose"));

        phoneEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtPhone"));
        phoneDelButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgPhoneDel"));

        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtVerifycode"));
        verifyCodeDelButton = (ImageView)
                rootView.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
        getCodeButton = (Button) rootView
                .findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));

        regButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnReg"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context,
                "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtCaptcha"));
        captchaDelButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgCaptcha"));
        captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgChangeCaptcha"));
        submitButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
                "btnSubmit"));

        // Listeners are bound only after all the lookups, since bindListeners uses every field set
        // above.
        bindListeners();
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
                // The phone clear button uses INVISIBLE rather than GONE, so it keeps its layout
                // space. Tag 77 is sent only when the button goes from INVISIBLE to VISIBLE, not
                // on every keystroke.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneDelButton.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagIds.getTag(77));
                    }
                    phoneDelButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDelButton.setVisibility(View.INVISIBLE);
                }
                enableRegButton();
            }
        });
        // The focus listener mirrors the text watcher, so the clear button appears only while the
        // field both has focus and holds text.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneDelButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDelButton.setVisibility(View.INVISIBLE);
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
                // Unlike the phone field, this clear button is set to GONE and gives up its space
                // when hidden.
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeDelButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDelButton.setVisibility(View.GONE);
                }
                enableRegButton();
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeDelButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDelButton.setVisibility(View.GONE);
                }
            }
        });

        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (captchaEdit.isFocused() && s.length() > 0) {
                    captchaDelButton.setVisibility(View.VISIBLE);
                } else {
                    captchaDelButton.setVisibility(View.GONE);
                }
                enableRegButton();
            }
        });
        captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && captchaEdit.getText().length() > 0) {
                    captchaDelButton.setVisibility(View.VISIBLE);
                } else {
                    captchaDelButton.setVisibility(View.GONE);
                }
            }
        });

        phoneDelButton.setOnClickListener(this);
        verifyCodeDelButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        captchaDelButton.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);
    }

    /**
     * Each of the three text watchers calls this, so any edit to any field enables the register
     * button, whatever the field holds.
     */
    private void enableRegButton() {
        regButton.setEnabled(true);
    }

    /**
     * Reports result code 0 with the passport-login string as the activity's finish result.
     */
    private void finishLogin() {
        viewController.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")),
                null);
    }

    private void checkCaptchaKey() {
        TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey());
    }

    /**
     * Clearing the captcha text also fires the captcha watcher, which hides its clear button and
     * calls enableRegButton.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    /**
     * Focus is moved to the captcha field when the row is shown, so typing goes straight into it.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        checkCaptchaKey();
    }

    /**
     * Because the constructor already inflates the layout, this normally returns the existing
     * view. Re-inflating would also bind a second set of listeners to the new views.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    /**
     * A running countdown is stopped before start, so pressing again restarts the countdown from
     * the beginning rather than overlapping it.
     */
    public void startCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
        countdown.start();
    }

    public void stopCountdown() {
        if (countdown.isRunning()) {
            countdown.stop();
        }
    }

    /**
     * An empty phone number shows a toast and returns before the send action is logged.
     */
    private void sendPhoneCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(viewController.getActivity(),
                    ResourceUtil.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        ActionLogger.logAction(viewController, "guest_reg_baiduphone_send");
    }

    /**
     * The data argument is not read. Credentials come from the current SAPI session, so a null
     * session throws a NullPointerException before any request is made.
     */
    private void loginAfterRegister(String data) {
        viewController.loadStatusShow(ResourceUtil.getStringId(context,
                "bdp_dialog_loading_account_created_login"));
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String bduss = account.bduss;
        String username = account.username;

        AccountApi.loginWithBduss(context, username, bduss, new ResultCallback<Object>() {

            @Override
            public void onCallback(final int resultCode, String resultInfo, Object object) {
                // The loading overlay is hidden before branching, so it is cleared on every result
                // code.
                viewController.loadStatusHide();
                // Code 0 records a success action and then forwards the result. Code 95 shows
                // resultInfo in a dialog and does not forward it. Every other code is forwarded
                // unchanged.
                if (resultCode == 0) {
                    ActionRecorder.getInstance(viewController.getActivity()).record(
                            "guest_reg_baiduphone_success");
                    if (callback != null) {
                        callback.onLoginResult(resultCode, resultInfo, object);
                    }
                } else if (resultCode == 95) {
                    DialogUtil.showMessage(viewController.getActivity(), resultInfo, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onLoginResult(resultCode, resultInfo, object);
                    }
                }
            }
        });
    }

    /**
     * This mirrors sendPhoneCode: an empty username shows the same empty-phone toast and returns
     * before logging.
     */
    private void sendUpCode(String username, String captcha) {
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(viewController.getActivity(), ResourceUtil.getStringId(viewController.getActivity(),
                    "bdp_error_empty_phone_no"));
            return;
        }

        ActionLogger.logAction(viewController, "guest_up_baiduphone_send");
    }

    /**
     * Both branches cast captchaLoading's background to AnimationDrawable, so a different
     * background type throws ClassCastException.
     */
    private void toggleLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).stop();
        }
    }

    /**
     * This receives the AccountLoginManager result started by the register button; only code 0
     * moves on to the second login.
     */
    @Override
    public void onLoginResult(int resultCode, String resultInfo, Object data) {
        if (resultCode == 0) {
            loginAfterRegister("");
        } else {
            Logger.log("BaiduPlatformSDK", "pass login fail");
            // A null message from the login manager is replaced with the generic login-failure
            // string, so the toast always has text.
            if (resultInfo == null) {
                resultInfo = viewController.getActivity().getString(ResourceUtil.getStringId(viewController.getActivity(),
                        "bdp_error_fail_login"));
            }

            ToastUtil.show(viewController.getContext(), resultInfo);
        }
    }

    // Drives the verify-code button text during the 60 second resend countdown.
    public static class CaptchaCountdown extends TickHandler<RegPhoneController> {

        /**
         * The controller is handed to TickHandler, which passes it back into each of the callbacks
         * below.
         */
        public CaptchaCountdown(RegPhoneController controller) {
            super(controller);
        }

        @Override
        public void onStop(RegPhoneController controller) {
            // When the countdown ends, the button shows the resend label and is enabled again, so
            // the user can ask for another code.
            controller.getCodeButton.setText(ResourceUtil.getStringId(controller.context, "bdp_account_phonereg_verifycode_reget"));
            controller.getCodeButton.setEnabled(true);
        }

        @Override
        public void onStart(RegPhoneController controller) {
            // The first frame shows the full 60 before any tick has been counted, and the button
            // stays disabled until onStop re-enables it.
            controller.getCodeButton.setText(controller.context.getString(ResourceUtil.getStringId(controller.context, "bdp_account_phonereg_verifycode_getting"),
                    60));
            // The button is disabled as the countdown starts, which stops repeated sends.
            controller.getCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(RegPhoneController controller, int second) {
            // The label shows the seconds left, 60 minus second. For example, at tick 15 it reads
            // 45. The countdown stops once second reaches 60, or earlier if the activity is
            // finishing, so the label is never updated on an activity that is closing.
            if (second < 60 && !controller.viewController.getActivity().isFinishing()) {
                controller.getCodeButton.setText(controller.context.getString(ResourceUtil.getStringId(controller.context, "bdp_account_phonereg_verifycode_getting"),
                        60 - second));
            } else {
                // Stopping from inside onTick ends the countdown at its last tick instead of
                // letting the label count below 1.
                stop();
            }
        }
    }
}
