/*
 * Runs a screen where a guest account is bound to a phone number or email address: the user enters
 * an account, asks for a verification code, then enters a password and the code to finish. Code
 * requests and the final submission go to a ConvertListener set by the caller, which reports the
 * code request's outcome back through handleVerifyCodeResult. On success that method records
 * expectedAccount and starts a VerifyCodeCountdown that relabels the get-code text. The complete
 * button is enabled only while the normalized account equals expectedAccount, is a phone number or
 * email, and the password and code fields are non-empty, so editing the account away from
 * expectedAccount disables it and stops the countdown.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 游客转换绑定非百度账号页面
 */
public class NotBaiduBindController extends ViewController {

    public ImageView closeImage;

    // 非百度账号
    public EditText accountEdit;
    public ImageView accountClearIcon;

    public EditText passwordEdit;
    public ImageView passwordClearIcon;
    public ImageView passwordToggleIcon;

    public TextView verifyCodeText;
    public EditText verifyCodeEdit;
    public ImageView verifyCodeClearIcon;
    public TextView sentTipText;

    public TextView loginMailText;
    public Button completeButton;

    /**
     * Null until the first successful code request, and replaced by a new instance on each later
     * one, which is why the account watcher checks for null before stopping it.
     */
    public VerifyCodeCountdown countdown;

    // 获取到验证码后，对应的输入的账号，用于判断输入框值发生变化后，需要放弃本次的输入
    // 如：输入A账号获取了验证码后，又把A改成了B，这时候需要提取重新获取验证码
    public String expectedAccount;

    /**
     * The toggle treats false as hidden; it starts false and flips on each tap of the toggle icon,
     * together with the field's input type and the icon image.
     */
    public boolean passwordVisible = false;

    /**
     * While this is null, taps on get-code and complete do nothing beyond recording their
     * analytics tags.
     */
    public ConvertListener convertListener;

    public NotBaiduBindController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    public View onCreateView(Activity activity) {
        // Inflates the layout by resource name and caches each child view in a field; every
        // listener wired in onInitView reads these fields.
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_not_baidu_bind"), null);
        closeImage = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgClose"));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getId(getContext(), "edtAccount"));
        accountClearIcon = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgAccountDel"));

        passwordEdit = (EditText) view.findViewById(ResourceUtil.getId(getContext(), "edtPassword"));
        passwordClearIcon = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgPasswordDel"));
        passwordToggleIcon = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgPasswordShow"));

        verifyCodeEdit = (EditText) view.findViewById(ResourceUtil.getId(getContext(), "edtVerifycode"));
        verifyCodeClearIcon = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgVerifycodeDel"));

        verifyCodeText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtGetVerifycode"));
        sentTipText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtSentTip"));

        loginMailText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtLoginMail"));

        completeButton = (Button) view.findViewById(ResourceUtil.getId(getContext(), "btnComplete"));
        // Forces opaque white text on the complete button, whatever the layout sets.
        completeButton.setTextColor(Color.parseColor("#ffffffff"));
        return view;
    }

    @Override
    public void onInitView(final Activity activity, View view) {
        TagRecorder.onTag(activity, TagIds.get(16));// 游客转非账号页面
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and text; INVISIBLE rather
                // than GONE keeps its space reserved so the row does not shift.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
                refreshCompleteButtonState();
                // Any account edit stops a running countdown, since the code it is counting down
                // for belongs to expectedAccount.
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Re-evaluates the clear icon on focus changes, because the text watcher fires
                // only on edits and would leave the icon visible after focus leaves.
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides the icon, disables the
                // complete button (an empty account fails isValidAccount) and stops any running
                // countdown.
                accountEdit.setText("");
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
                refreshCompleteButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordEdit.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as Done on the keyboard, only hides the soft keyboard
                // and consumes the event; it does not submit.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    // 表示当前是可见的，需要隐藏
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    passwordToggleIcon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                            "bdp_account_icon_pwd_hidden"));
                } else {
                    // 表示当前是隐藏，需要显示
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                    passwordToggleIcon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                            "bdp_account_icon_pwd_shown"));
                }
                // Switching to a password input type can change the field's typeface, so it is set
                // back to sans-serif after either switch to keep the text looking the same.
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.INVISIBLE);
                }
                refreshCompleteButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        verifyCodeClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
            }
        });
        verifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, TagIds.get(89));// 游客转非账号页面 点击获取验证码
                // The account is normalized before it is passed on; the get-code text is disabled
                // and shows the "getting" wording only when the listener returns true, and
                // handleVerifyCodeResult later either counts it down or restores it.
                String account = AccountFormatValidator.normalizeAccount(accountEdit.getText().toString());
                if (convertListener != null && convertListener.requestVerifyCode(account)) {
                    verifyCodeText.setEnabled(false);
                    verifyCodeText.setText(ResourceUtil.getStringId(getContext(),
                            "bdp_account_visitor_bind_verifycode_getting"));
                }
            }
        });
        loginMailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, TagIds.get(90));// 游客转非账号页面 收信登录点击
                // The URL comes from the account the code was sent to, not the current field text;
                // when no URL can be derived, a fixed default page is opened instead.
                String url = AccountFormatValidator.getMailLoginUrl(expectedAccount);
                if (TextUtils.isEmpty(url)) {
                    url = "http://www.baidu.com/";
                }
                WebActivity.show(getContext(), getContext().getString(ResourceUtil.getStringId(getContext(),
                        "bdp_account_visitor_bind_login_mail")), url);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(activity, TagIds.get(91));// 游客转非账号页面 点击完成
                // Reads the same normalized account, password and code that
                // refreshCompleteButtonState checked; the listener's boolean result is not used
                // here.
                String account = AccountFormatValidator.normalizeAccount(accountEdit.getEditableText().toString());
                String password = passwordEdit.getEditableText().toString();
                String verifyCode = verifyCodeEdit.getEditableText().toString();
                if (convertListener != null) {
                    convertListener.submitBinding(account, password, verifyCode);
                }
            }
        });

        // Sets the starting state: expectedAccount is still null, so isValidAccount fails and the
        // button starts disabled.
        refreshCompleteButtonState();

        super.onInitView(activity, view);
    }

    /**
     * Must be called before the user taps get-code or complete for those taps to reach the caller.
     */
    public void setOnConvert2BaiduActionListener(ConvertListener listener) {
        convertListener = listener;
    }

    /**
     * Recomputed after every edit to any of the three fields and after a successful code request;
     * each failed check disables the button and returns early. For example, with a code sent to
     * the account now in the field and a password typed, an empty code field still disables it,
     * and typing one character into the code field enables it.
     */
    private void refreshCompleteButtonState() {
        String account = AccountFormatValidator.normalizeAccount(accountEdit.getEditableText().toString());
        String password = passwordEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();
        if (!isValidAccount(account)) {
            completeButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            completeButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            completeButton.setEnabled(false);
            return;
        }
        completeButton.setEnabled(true);
    }

    /**
     * 申请验证码的回调
     * 
     * @param resultCode 0表示申请成功
     * @param message 申请失败时提示的信息
     * @param isPhone true表示验证码通过短信发送，否则通过邮件发送
     * @param currentAccount 发送验证码的账号
     */
    public void handleVerifyCodeResult(int resultCode, String message, boolean isPhone, String currentAccount) {
        if (resultCode == 0) {
            // 验证码申请成功
            expectedAccount = currentAccount;
            // expectedAccount is set before the refresh, so a field already holding the matching
            // account can enable the complete button right away.
            refreshCompleteButtonState();
            sentTipText.setVisibility(View.VISIBLE);

            // A new countdown is created for each successful request and started at once.
            countdown = new VerifyCodeCountdown(NotBaiduBindController.this);
            countdown.start();
            // An SMS code has no mailbox to open, so the mail-login link is hidden; for an email
            // code the link is shown and the tip uses the mail wording.
            if (isPhone) {
                loginMailText.setVisibility(View.INVISIBLE);
                sentTipText.setText(ResourceUtil.getStringId(getContext(),
                        "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                loginMailText.setVisibility(View.VISIBLE);
                sentTipText.setText(ResourceUtil.getStringId(getContext(),
                        "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            // 验证码申请失败
            verifyCodeText.setEnabled(true);
            verifyCodeText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastUtil.show(getContext(), message);
        }
    }

    /**
     * Countdown that reaches the controller only through the source object passed to each
     * callback, casting it back to this controller type to relabel the get-code text and hide the
     * sent tip.
     */
    public static class VerifyCodeCountdown extends TickHandler {

        public VerifyCodeCountdown(NotBaiduBindController viewController) {
            super(viewController);
        }

        @Override
        public void onStart(Object source) {
            NotBaiduBindController controller = (NotBaiduBindController) source;
            onCountdownStart(controller);
        }

        @Override
        public void onTick(Object source, int count) {
            NotBaiduBindController controller = (NotBaiduBindController) source;
            onCountdownTick(controller, count);
        }

        @Override
        public void onStop(Object source) {
            NotBaiduBindController controller = (NotBaiduBindController) source;
            onCountdownFinished(controller);
        }

        /**
         * Nothing to do on start: the get-code click already disabled the text and showed the
         * "getting" wording.
         */
        public void onCountdownStart(NotBaiduBindController controller) {

        }

        /**
         * Shows 60 minus tick formatted into the re-get string, so tick 15 shows 45; from tick 60
         * on, or once the activity is finishing, it stops the countdown instead of updating a
         * closing screen.
         */
        public void onCountdownTick(NotBaiduBindController controller, int tick) {
            int totalTick = 60;
            if (tick < totalTick && !controller.getActivity().isFinishing()) {
                controller.verifyCodeText.setText(controller.getContext().getString(ResourceUtil.getStringId(
                        controller.getContext(), "bdp_account_visitor_bind_verifycode_reget"), totalTick - tick));
            } else {
                stop();
            }
        }

        /**
         * Restores the get-code wording, makes it clickable again and removes the sent tip, so the
         * user can request another code.
         */
        public void onCountdownFinished(NotBaiduBindController controller) {
            controller.verifyCodeText.setText(ResourceUtil.getStringId(controller.getContext(),
                    "bdp_account_visitor_bind_verifycode_get"));
            controller.verifyCodeText.setEnabled(true);
            controller.sentTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects empty input and any account other than the one the last code was sent to, then
     * accepts only phone or email formats; while expectedAccount is null no account passes.
     */
    private boolean isValidAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        if (!account.equals(expectedAccount)) {
            return false;
        }
        return AccountFormatValidator.isPhone(account) || AccountFormatValidator.isEmail(account);
    }

    /**
     * Implemented by the caller; requestVerifyCode's result decides whether the get-code text
     * enters its waiting state, and the outcome is then reported back through
     * handleVerifyCodeResult.
     */
    public interface ConvertListener {
        /**
         * 申请验证码
         * 
         * @param account 输入的手机或邮箱账号
         * @return true表示接收此次请求，回调要执行Ui的更新
         */
        boolean requestVerifyCode(String account);

        /**
         * Receives the normalized account and the password and code exactly as typed; the
         * controller ignores the returned value.
         */
        boolean submitBinding(String account, String password, String verifyCode);
    }
}
