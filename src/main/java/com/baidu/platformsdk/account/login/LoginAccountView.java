/*
 * Builds the account-and-password login form, wires its listeners, and starts a login request when
 * the login button is pressed. The constructor inflates the layout, looks up every widget and then
 * binds the listeners, so each listener can rely on the fields being set. Saved accounts are
 * loaded asynchronously. When a saved entry carries an auto-login sign, its entry fills the
 * password box with a placeholder and stores a digest in the box's tag. At login time that tag
 * decides between a token login and a password login. Both requests report back through callbacks
 * that either hand off to a follow-up flow controller or show an error and notify the controller.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.AccountController;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.UserUpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindController3;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.widget.AccountHistoryAdapter;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;
import com.baidu.platformsdk.analytics.ActionLogger;

import java.util.Hashtable;
import java.util.List;

public class LoginAccountView {
    /**
     * Host controller that supplies the context, the activity, the loading overlay and the view
     * controller manager; several handlers downcast it to reach controller-specific actions.
     */
    public ViewController controller;
    public View rootView;

    /**
     * Hidden focus target: the history list is shown together with a focus request on this field,
     * and losing its focus collapses the list again.
     */
    public EditText focusInput;
    public EditText accountInput;
    public ImageView accountDeleteIcon;
    public ImageView accountArrow;

    public EditText passwordInput;
    public ImageView passwordDeleteIcon;
    public TextView findPassText;

    public Button loginButton;
    public Button registerButton;

    public ImageView logoImage;

    public LinearLayout historyLayout;
    public AccountHistoryAdapter historyAdapter;
    /**
     * Saved account last put into the form, either by the automatic first fill or by a tap on a
     * history row; the login handler compares it with the typed account to choose token login.
     */
    public PassportInfo selectedUser;
    public View accountLine;
    public View passwordLine;

    /**
     * Compared with the SDK share mode to decide whether the register button is shown.
     */
    public final String loginMode = "1";
    public boolean compact;

    public TextView phoneLoginText;
    public TextView otherLoginText;

    /**
     * The whole view tree is built and wired here, so the instance is usable as soon as it is
     * constructed.
     */
    public LoginAccountView(ViewController controller, boolean compact) {
        this.controller = controller;
        this.compact = compact;

        initViews();
    }

    private void initViews() {
        Context context = controller.getContext();

        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // the host attaches the view.
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_controller_account_login_dk_new"), null);
        this.rootView = contentView;

        this.focusInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(context, "edtFocus"));
        this.accountInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(context, "edtAccount"));
        this.accountDeleteIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "imgAccountDel"));
        this.accountArrow = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "imgArrow"));
        this.passwordInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(context, "edtPass"));
        this.passwordDeleteIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "imgPassDel"));
        this.findPassText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txtFindPass"));
        this.loginButton = (Button) contentView.findViewById(ResourceUtil.getViewId(context, "btnLogin"));
        this.registerButton = (Button) contentView.findViewById(ResourceUtil.getViewId(context, "btnRegister"));
        // Register is visible only when the configured share mode equals the loginMode value; any
        // other value, including null, hides it.
        if (TextUtils.equals(SdkConfig.getInstance().getShareMode(), loginMode)) {
            this.registerButton.setVisibility(View.VISIBLE);
        } else {
            this.registerButton.setVisibility(View.GONE);
        }
        this.logoImage = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "imgLogo"));
        this.historyLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context, "linHistory"));
        this.accountLine = contentView.findViewById(ResourceUtil.getViewId(context, "line_account"));
        this.passwordLine = contentView.findViewById(ResourceUtil.getViewId(context, "line_pass"));

        this.phoneLoginText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_phone_login"));
        this.otherLoginText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "tv_other_login"));
        // Must stay after every lookup above, because the listener setup dereferences each of
        // these fields directly.
        bindListeners();
    }

    /**
     * Attaches every listener, sets up the logo, starts the asynchronous history load and sets the
     * login button's state.
     */
    private void bindListeners() {
        //账号输入框改变监听
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and is non-empty, so the
                // same condition is checked again in the focus listener.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteIcon.setVisibility(View.INVISIBLE);
                }

                // Re-evaluated on every edit of the account.
                enableLoginButton();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline takes the highlight colour while focused and the neutral colour
                // otherwise.
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_dfdfdf"));
                }
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the password too runs the password watcher, which drops any quick-login
                // tag tied to the old account.
                accountInput.setText("");
                passwordInput.setText("");
            }
        });
        focusInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the loss of focus matters here: the arrow resets to the unfold icon and the
                // history list hides.
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history list; the arrow icon is updated with it so the icon and the
                // list visibility stay in step.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // Moving focus to the hidden field lets a later focus change elsewhere
                    // collapse the list through the listener above.
                    focusInput.requestFocus();
                }
            }
        });
        phoneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Record Action
                ActionLogger.log("actionname", "switch_duokuphone_click", "sdkvdetail");
                ActionRecorder.getInstance(controller.getActivity()).record("switch_duokuphone_click");
                // Only a LoginBaiduViewNewControllerFt host can switch to phone login; with any
                // other host the click is logged and nothing else happens.
                if (controller instanceof LoginBaiduViewNewControllerFt) {
                    ((LoginBaiduViewNewControllerFt) controller).openPhoneLogin();
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Record Action
                ActionLogger.log("actionname", "login_register_click", "sdkvdetail");
                ActionRecorder.getInstance(controller.getActivity()).record("login_register_click");
                if (controller instanceof LoginBaiduViewNewControllerFt) {
                    ((LoginBaiduViewNewControllerFt) controller).openRegister();
                }
            }
        });
        //密码输入框改变监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the account clear icon: shown only while focused and
                // non-empty.
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteIcon.setVisibility(View.INVISIBLE);
                }

                enableLoginButton();
                // Any edit to the password invalidates the quick-login marker, so a typed password
                // always goes through password login. Code that sets a placeholder must set the
                // tag after the text, or this line erases it.
                passwordInput.setTag(null);
            }
        });

        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Record Action
                ActionLogger.log("actionname", "switch_variety_click", "sdkvdetail");
                ActionRecorder.getInstance(controller.getActivity()).record("switch_variety_click");
                if (controller == null) {
                    return;
                }
                if (controller instanceof LoginBaiduViewNewControllerFt) {
                    ((LoginBaiduViewNewControllerFt) controller).openDefaultLogin();
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_dfdfdf"));
                }

                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.log("actionname", "login_password_click", "sdkvdetail");
                if (controller != null && controller.getActivity() != null) {
                    ActionRecorder.getInstance(controller.getActivity()).record("login_password_click");
                }

                // The loading overlay is shown before the asynchronous request and hidden first
                // thing in the callback, whatever the outcome.
                controller.loadStatusShow(null);
                AccountApi.getFindPasswordUrl(controller.getContext(), 1, new ResultCallback<String>() {
                    @Override
                    public void onCallback(int resultCode, String message, String resultValue) {
                        controller.loadStatusHide();

                        // A non-empty URL opens the page in a WebActivity; otherwise the server
                        // message is shown, and if that is empty too, a local fallback string is
                        // shown.
                        if (!TextUtils.isEmpty(resultValue)) {
                            String title = controller.getActivity().getString(ResourceUtil.getStringId(controller.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.show(controller.getActivity(), title, UrlUtil.buildUrl(controller.getContext(), resultValue));
                        } else if (!TextUtils.isEmpty(message)) {
                            ToastUtil.show(controller.getContext(), message);
                        } else {
                            int error = ResourceUtil.getStringId(controller.getContext(), "bdp_error_fail_get_address");
                            ToastUtil.show(controller.getContext(), error);
                        }
                    }
                });
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read as typed; no trimming is done, so a single space counts as
                // a non-empty value.
                String account = accountInput.getEditableText().toString();
                String password = passwordInput.getEditableText().toString();

                // Empty fields are rejected locally with a toast before any logging or network
                // call.
                if (TextUtils.isEmpty(account)) {
                    int errorNull = ResourceUtil.getStringId(controller.getActivity(), "bdp_error_empty_username");
                    ToastUtil.show(controller.getActivity(), errorNull);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    int errorNull = ResourceUtil.getStringId(controller.getActivity(), "bdp_error_empty_password");
                    ToastUtil.show(controller.getActivity(), errorNull);
                    return;
                }
                //Record Action
                ActionLogger.log("actionname", "login_bridetra_click", "sdkvdetail");
                ActionRecorder.getInstance(controller.getActivity()).record("login_bridetra_click");

                // The loading dialog stays up until one of the login callbacks below hides it.
                controller.loadStatusShow(ResourceUtil.getStringId(controller.getContext(), "bdp_dialog_loading_login"));

                // Digest of the typed account; it equals the stored tag only when the password box
                // still holds the placeholder written for the same display name.
                String passwordTag = Md5Util.md5Hex(account.getBytes());
                // Token login needs three things at once: a selected saved entry, a typed account
                // equal to its display name, and an untouched placeholder. For example, after
                // choosing "alice" the tag holds the 32-character hex digest of "alice" and the
                // box shows its first 12 characters; editing the password clears the tag and
                // editing the account breaks the name match, and either one falls back to password
                // login.
                if (selectedUser != null && account.equals(selectedUser.getDisplayName()) && passwordTag.equals(passwordInput.getTag())) {
                    //账号密码为快速登录条目
                    AccountApi.loginByToken(controller.getContext(), account, selectedUser.getAutoLoginToken(), new ResultCallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String message, Object resultValue) {
                            controller.loadStatusHide();
                            // Result 0 returns a LoginUser, which is handed to
                            // VisitorBindController3 to continue the flow.
                            if (resultCode == 0) {
                                LoginUser user = (LoginUser) resultValue;
                                new VisitorBindController3(controller.getViewControllerManager(), user).startConvertFlow();
                            } else if (resultCode == 36100 && (resultValue instanceof LoginContext)) {
                                new UserUpgradeFlowController(controller.getViewControllerManager(), (LoginContext) resultValue).showSmsUpgradeView();
                            } else if (resultCode == 95) {
                                // Result 95 shows the message in a dialog whose dismissal does
                                // nothing further.
                                DialogUtil.showDialog(controller.getActivity(), message, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else {
                                // On result 36005 the placeholder is cleared and the saved entry's
                                // auto-login sign is emptied, so selecting that entry again leaves
                                // the password blank and a typed password is needed.
                                if (resultCode == 36005) {
                                    passwordInput.setText("");
                                    selectedUser.getAutoLoginToken().setAutoLoginSign("");
                                }
                                ToastUtil.show(controller.getContext(), message);
                                // Every unhandled failure also notifies the controller if it is an
                                // AccountController.
                                refreshController();
                            }
                        }
                    });
                } else {
                    // Password login sends the typed account and password as they are.
                    AccountApi.loginByPassword(controller.getContext(), account, password, new ResultCallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String message, Object resultValue) {
                            controller.loadStatusHide();
                            // On success two analytics events are tracked and the same two actions
                            // are recorded before the flow moves on to VisitorBindController3.
                            if (resultCode == 0) {
                                LoginUser user = (LoginUser) resultValue;
                                Hashtable<String, String> params = new Hashtable<String, String>();
                                params.put("actionname", "login_bridetra_success");
                                AnalyticsTracker.trackEvent("sdkvdetail", params);

                                Hashtable<String, String> loginSuccessParams = new Hashtable<String, String>();
                                loginSuccessParams.put("actionname", "login_success");
                                AnalyticsTracker.trackEvent("sdkvdetail", loginSuccessParams);

                                ActionRecorder.getInstance(controller.getActivity()).record("login_bridetra_success");
                                ActionRecorder.getInstance(controller.getActivity()).record("login_success");
                                new VisitorBindController3(controller.getViewControllerManager(), user).startConvertFlow();
                            } else if (resultCode == 34100 && (resultValue instanceof LoginContext)) {
                                new UserUpgradeFlowController(controller.getViewControllerManager(), (LoginContext) resultValue).showSmsUpgradeView();
                            } else if (resultCode == 34101 && (resultValue instanceof LoginContext)) {
                                new UserUpgradeFlowController(controller.getViewControllerManager(), (LoginContext) resultValue).showVoiceUpgradeView();
                            } else if (resultCode == 95) {
                                DialogUtil.showDialog(controller.getActivity(), message, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else {
                                ToastUtil.show(controller.getContext(), message);
                                refreshController();
                            }
                        }
                    });
                }
            }
        });

        if (compact) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        //读取历史账号
        AccountApi.loadAccountHistory(controller.getContext(), 1, new ResultCallback<List<PassportInfo>>() {
            @Override
            public void onCallback(int resultCode, String message, List<PassportInfo> resultValue) {
                // A failed load or an empty list leaves the form untouched and the arrow as the
                // layout set it.
                if (resultCode == 0) {
                    if (resultValue != null && resultValue.size() > 0) {
                        //主动填充第一条
                        if (TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())) {
                            // The first saved entry is chosen only when both boxes are still
                            // empty, so text the user typed before the load finished is never
                            // overwritten.
                            selectedUser = resultValue.get(0);
                            accountInput.setText(selectedUser.getDisplayName());
                            // Without a token or with an empty sign, the password box is cleared,
                            // so this entry can only log in with a typed password.
                            if (selectedUser.getAutoLoginToken() == null || TextUtils.isEmpty(selectedUser.getAutoLoginToken().getAutoLoginSign())) {
                                passwordInput.setText("");
                            } else {
                                //以账号摘要作为密码占位，并记在tag中用于识别快速登录
                                String passTag = Md5Util.md5Hex(selectedUser.getDisplayName().getBytes());
                                passwordInput.setText(passTag.substring(0, 12));
                                // The tag is set after setText because the password watcher clears
                                // the tag on every text change.
                                passwordInput.setTag(passTag);
                            }
                        }
                        //设置历史账号相关逻辑
                        historyAdapter = new AccountHistoryAdapter(controller.getContext(), resultValue);
                        historyAdapter.attachTo(historyLayout, new AccountHistoryAdapter.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // On dismissal the list and the arrow are both hidden and both
                                // inputs cleared, so the form returns to a blank state with no way
                                // to reopen history.
                                historyLayout.setVisibility(View.GONE);
                                accountArrow.setVisibility(View.GONE);
                                accountInput.setText("");
                                passwordInput.setText("");
                            }
                        });
                        historyAdapter.setOnItemClickListener(new AccountHistoryAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(PassportInfo passportInfo) {
                                // Choosing a row replaces the selected entry and refills the form
                                // by the same placeholder rule as the automatic first fill, then
                                // collapses the list and resets the arrow icon.
                                selectedUser = passportInfo;
                                accountInput.setText(passportInfo.getDisplayName());
                                if (selectedUser.getAutoLoginToken() == null || TextUtils.isEmpty(selectedUser.getAutoLoginToken().getAutoLoginSign())) {
                                    passwordInput.setText("");
                                } else {
                                    String passTag = Md5Util.md5Hex(passportInfo.getDisplayName().getBytes());
                                    passwordInput.setText(passTag.substring(0, 12));
                                    passwordInput.setTag(passTag);
                                }

                                historyLayout.setVisibility(View.GONE);
                                accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                            }
                        });
                        historyAdapter.setOnItemDeleteListener(new AccountHistoryAdapter.ItemDeleteListener() {
                            @Override
                            public void onItemDelete(PassportInfo passportInfo) {
                                // Deleting a row clears the form only when that row's display name
                                // matches the account currently typed; other deletions leave the
                                // inputs as they are.
                                String accountText = accountInput.getText().toString();
                                if (passportInfo.getDisplayName().equals(accountText)) {
                                    accountInput.setText("");
                                    passwordInput.setText("");
                                }
                            }
                        });
                        // The arrow is made visible only once a non-empty history has been
                        // attached.
                        accountArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Runs synchronously during setup, before the asynchronous history callback can fill the
        // form.
        enableLoginButton();
    }

    /**
     * Called from both text watchers and at the end of setup; it sets the button enabled whatever
     * the field contents, so empty input is caught in the click handler instead.
     */
    private void enableLoginButton() {
        loginButton.setEnabled(true);
    }

    /**
     * Failure notice for the host: only an AccountController is told, and any other controller
     * type gets no call.
     */
    private void refreshController() {
        if (controller instanceof AccountController) {
            ((AccountController) controller).onLoginFailed();
        }
    }

    /**
     * Returns the view built in the constructor; the tree is inflated and wired again only if
     * rootView has been set to null, which replaces every widget field and binds fresh listeners.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }
}
