/*
 * Drives an account-upgrade screen where the user fills in account, password and, when shown,
 * verification-code fields, switching between a login tab and a register tab. onCreateView
 * inflates the layout and caches every widget in a field, so it must run before onInitView, which
 * attaches the listeners and then opens the screen in login mode. Text and focus listeners on the
 * three inputs toggle their clear icons and call updateSubmitButton, which enables submit only
 * when the required fields hold text. Submit calls AccountApi.upgradeAccount behind a loading
 * indicator, and the fast-upgrade link and success events go to an optional UpgradeActionListener.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccountManager;

/**
 * 提示用户升级的页面
 */

public class UserUpgradeController extends ViewController implements View.OnClickListener {
    /**
     * Tab identifiers stored in mode and passed to switchMode; login is the starting tab.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_REGISTER = 1;
    public TextView loginTab;
    public TextView registerTab;
    public EditText accountInput;
    public ImageView accountClearButton;
    public EditText passwordInput;
    public ImageView passwordClearButton;
    public ImageView showPasswordButton;
    public LinearLayout verifyCodeLayout;
    public EditText verifyCodeInput;
    public ImageView verifyCodeClearButton;
    public ImageView verifyCodeImage;
    public ImageView verifyCodeLoading;
    public ImageView changeVerifyCodeButton;
    public Button submitButton;
    public TextView fastUpgradeText;
    public ImageView closeButton;
    /**
     * Set only by switchMode; onClick compares against it so tapping the already active tab does
     * nothing.
     */
    public int mode;
    /**
     * Tracks the show-password toggle; because it starts true, the first tap on the eye icon takes
     * the hiding branch.
     */
    public boolean passwordVisible = true;
    public int unusedState = 1;
    /**
     * Optional receiver of fast-upgrade and success events; every call site checks it for null
     * first.
     */
    public UpgradeActionListener upgradeActionListener;

    public UserUpgradeController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    public View onCreateView(Activity activity) {
        // Layout and view ids are looked up by resource name through ResourceUtil, and the view is
        // inflated without a parent; the controller framework attaches the returned view.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "bdp_view_controller_user_upgrade"), null);

        loginTab = (TextView) view.findViewById(ResourceUtil.getId(activity, "txtTabLogin"));
        registerTab = (TextView) view.findViewById(ResourceUtil.getId(activity, "txtTabRegister"));
        accountInput = (EditText) view.findViewById(ResourceUtil.getId(activity, "edtAccount"));
        accountClearButton = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgAccountDel"));
        passwordInput = (EditText) view.findViewById(ResourceUtil.getId(activity, "edtPass"));
        passwordClearButton = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgPassDel"));
        showPasswordButton = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgShowPwd"));
        verifyCodeLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(activity, "linVerifycode"));
        verifyCodeInput = (EditText) view.findViewById(ResourceUtil.getId(activity, "edtVerifycode"));
        verifyCodeClearButton = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgVerifycode"));
        verifyCodeLoading = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgVerifycodeLoading"));
        changeVerifyCodeButton = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgChangeVerifycode"));
        submitButton = (Button) view.findViewById(ResourceUtil.getId(activity, "btnSubmit"));
        fastUpgradeText = (TextView) view.findViewById(ResourceUtil.getId(activity, "txtFastUpgrade"));
        closeButton = (ImageView) view.findViewById(ResourceUtil.getId(activity, "imgClose"));

        submitButton.setTextColor(Color.parseColor("#ffffffff"));

        return view;
    }

    @Override
    public void onInitView(final Activity activity, View view) {
        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon appears only while the field has focus and holds text, and
                // INVISIBLE keeps its layout space so the input does not shift.
                if (accountInput.isFocused() && editable.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }

                // Runs after every edit so the submit button follows each change, including the
                // programmatic setText("") calls from the clear buttons.
                updateSubmitButton();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Applies the same rule when focus moves, so leaving a non-empty field hides its
                // clear icon.
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountClearButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (passwordInput.isFocused() && editable.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }

                updateSubmitButton();

                // Drops any tag attached to the password field on every text change, including
                // clearing it.
                passwordInput.setTag(null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action only hides the soft keyboard; returning true consumes the
                // action so the default IME handling does not run.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        passwordClearButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (verifyCodeInput.isFocused() && editable.length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    // Unlike the other two clear icons this one uses GONE, so it takes no space
                    // while hidden.
                    verifyCodeClearButton.setVisibility(View.GONE);
                }

                updateSubmitButton();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
            }
        });
        verifyCodeClearButton.setOnClickListener(this);
        changeVerifyCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        fastUpgradeText.setOnClickListener(this);

        // Opens in login mode, which also sets the first enabled state of the submit button; with
        // empty fields it starts disabled.
        switchMode(MODE_LOGIN);
    }

    /**
     * Can be set at any time; the listener is read only when an event fires.
     */
    public void setOnUserUpgradeActionListener(UpgradeActionListener listener) {
        upgradeActionListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == loginTab) {
            if (mode != MODE_LOGIN) {
                switchMode(MODE_LOGIN);
            }
        } else if (view == registerTab) {
            if (mode != MODE_REGISTER) {
                switchMode(MODE_REGISTER);
            }
        } else if (view == accountClearButton) {
            // Clearing the account clears the password too; each setText fires its watcher, which
            // hides the clear icon and disables submit.
            accountInput.setText("");
            passwordInput.setText("");
        } else if (view == passwordClearButton) {
            passwordInput.setText("");
        } else if (view == showPasswordButton) {
            if (passwordVisible) {
                // Hiding the password sets TYPE_CLASS_TEXT together with the password variation.
                // The visible branch sets TYPE_CLASS_TEXT together with the visible-password variation.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
                showPasswordButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
                showPasswordButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
            }

            // Changing the input type can replace the field's typeface, so it is reset to sans
            // serif after either branch to keep both states in the same font.
            passwordInput.setTypeface(Typeface.SANS_SERIF);
        } else if (view == verifyCodeClearButton) {
            verifyCodeInput.setText("");
        } else if (view == changeVerifyCodeButton) {

            try {
                // Analytics is wrapped so a failure while recording the tag only prints a stack
                // trace and the click still continues.
                TagRecorder.onTag(getContext(), TagIds.of(88));
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkCaptchaKey();
        } else if (view == submitButton) {


            // Failure shows the message supplied with the error as a toast; success calls
            // hideVerifyCodeSection; both paths end by hiding the loading indicator.
            ContextCallback callback = new ContextCallback(getContext()) {
                @Override
                public void onFailure(Context context, int errorcode, String extra) {
                    ToastUtil.show(context, extra);
                    loadStatusHide();
                }

                @Override
                public void onSuccess(Context context) {
                    hideVerifyCodeSection(); //用户信息升级成功动作
                    loadStatusHide();
                }
            };
            // The indicator is shown with no message before the request, so each callback path is
            // responsible for hiding it.
            loadStatusShow(null);
            AccountApi.upgradeAccount(getContext(), callback);

        } else if (view == closeButton) {
            try {
                TagRecorder.onTag(getContext(), TagIds.of(83));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Records the close tag, then returns to the previous controller.
            showPrevious(null);
        } else if (view == fastUpgradeText) {
            // Without a registered listener the link click is ignored.
            if (upgradeActionListener != null) {
                upgradeActionListener.onFastUpgrade();
            }
        }
    }

    /**
     * Updates the account hint, tab colours and submit label for the chosen tab; the active tab is
     * drawn in white, the other in light blue.
     */
    private void switchMode(int currentMode) {
        this.mode = currentMode;
        switch (currentMode) {
            case MODE_LOGIN:
                accountInput.setHint(ResourceUtil.getString(getContext(), "bdp_account_login_hint_account_baidu"));
                loginTab.setTextColor(Color.parseColor("#ffffffff"));
                registerTab.setTextColor(Color.parseColor("#ff90bcff"));
                submitButton.setText(ResourceUtil.getString(getContext(), "bdp_account_upgrade_btn_login"));
                // The network check runs only when the tab is switched, so the link's visibility
                // does not follow later connectivity changes until the next switch; register mode
                // always hides it.
                if(!NetworkUtils.isNetworkAvailable(getContext())){
                    fastUpgradeText.setVisibility(View.INVISIBLE);
                }else{
                    fastUpgradeText.setVisibility(View.VISIBLE);
                }
                break;
            case MODE_REGISTER:
                accountInput.setHint(ResourceUtil.getString(getContext(), "bdp_account_register_hint_account_baidu"));
                loginTab.setTextColor(Color.parseColor("#ff90bcff"));
                registerTab.setTextColor(Color.parseColor("#ffffffff"));
                submitButton.setText(ResourceUtil.getString(getContext(), "bdp_account_upgrade_btn_register"));
                fastUpgradeText.setVisibility(View.INVISIBLE);
                break;
        }
        // The field values may be unchanged, but the enabled state is recomputed so the button
        // stays consistent after the switch.
        updateSubmitButton();
    }

    /**
     * Reads the captcha key from the Sapi account service and tests it for emptiness.
     */
    private void checkCaptchaKey() {
        if (TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
        }
    }

    /**
     * Shows the login loading message, reads the "bduss" session value from SapiAccountManager and
     * hands it to the listener; the indicator is not hidden here.
     */
    private void notifyLoginSuccess() {
        loadStatusShow(ResourceUtil.getString(getContext(), "bdp_dialog_loading_login"));
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        if (upgradeActionListener != null) {
            upgradeActionListener.onUpgradeSuccess(bduss);
        }
    }

    /**
     * GONE removes the verification row from the layout; updateSubmitButton checks this visibility
     * on its next call to decide whether a code is required.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enables submit only when account and password are non-empty and, while the verification row
     * is visible, the code is too. Example: account "abc", password "x1", row GONE and code ""
     * leads to enabled; with the row VISIBLE the same input leads to disabled.
     */
    private void updateSubmitButton() {
        String account = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            submitButton.setEnabled(false);
            return;
        } else if (TextUtils.isEmpty(password)) {
            submitButton.setEnabled(false);
            return;
        } else if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
            return;
        }
        submitButton.setEnabled(true);
    }

    /**
     * Swaps the captcha image for the loading spinner and starts or stops its frame animation; the
     * spinner's background must be an AnimationDrawable, otherwise the cast throws.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoading.setVisibility(View.VISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) verifyCodeLoading.getBackground();
            animationDrawable.start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoading.setVisibility(View.INVISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) verifyCodeLoading.getBackground();
            animationDrawable.stop();
        }
    }

    private void hideVerifyCodeSection() {
    }

    private void resetState() {
    }

    /**
     * onFastUpgrade fires from the fast-upgrade link; onUpgradeSuccess receives the "bduss"
     * session string read in notifyLoginSuccess.
     */
    public interface UpgradeActionListener {
        public void onFastUpgrade();

        public void onUpgradeSuccess(String bduss);
    }

}
