/*
 * Builds and runs an account-and-password login form. The constructor inflates a layout found by
 * resource name, looks up each child view and wires listeners. Each text field shows its clear
 * button only while focused and non-empty, and tints its underline on focus. After wiring, it asks
 * AccountApi for saved accounts. The first one fills the form when both fields are empty, and an
 * AccountHistoryAdapter inside historyLayout lets the user pick or delete others. Clicks on
 * alternate-login icons go to an OtherLoginListener, while selectedAccount, registerMode and
 * otherLoginExpanded carry state between callbacks and onLoginResult receives login outcomes.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.ActionLogger;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.LoginResultListener;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.widget.AccountHistoryAdapter;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.SettingsStore;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.List;

/**
 * Serves as its own touch listener for the three text fields and the login button. Because onTouch
 * returns false, those views keep their normal touch, focus and click handling.
 */
public class BaiduLoginView implements View.OnTouchListener, LoginResultListener {

    /**
     * Supplies the context, the activity, the loading overlay and the finish-result callback;
     * every resource lookup and listener body goes through it, so it must be set before initViews
     * runs.
     */
    public ViewController controller;
    public View rootView;

    /**
     * Hidden focus holder: the history list is opened by moving focus here, and the list closes
     * again when this field loses focus.
     */
    public EditText focusEdit;
    public EditText accountEdit;
    public ImageView accountDeleteButton;
    public ImageView accountArrow;
    public EditText passwordEdit;
    public ImageView passwordDeleteButton;
    public TextView findPassText;
    public LinearLayout verifyCodeLayout;
    public EditText verifyCodeEdit;
    public ImageView verifyCodeDeleteButton;
    public ImageView verifyCodeImage;
    public ImageView verifyCodeLoading;
    public ImageView changeVerifyCodeButton;
    public LinearLayout loginButton;
    public LinearLayout oneKeyRegisterButton;
    public TextView createAccountText;
    public TextView changeLoginTypeText;
    public ImageView arrowImage;
    public LinearLayout arrowLayout;
    public LinearLayout baiduChannelLayout;
    public LinearLayout otherLoginLayout;
    public LinearLayout otherLogin91Button;
    public LinearLayout otherLoginDkButton;
    public LinearLayout historyLayout;

    public View accountLine;
    public View passLine;
    public View verifyCodeLine;
    public ImageView baiduLoginIcon;
    public ImageView dkLoginIcon;
    public ImageView login91Icon;
    public ImageView phoneLoginIcon;

    /**
     * Created only when the history load returns at least one account; it stays null otherwise.
     */
    public AccountHistoryAdapter accountPopup;

    public OtherLoginListener otherLoginListener;
    /**
     * Account last filled in from history or picked from the list; its auto-login token and
     * bsToken decide whether a placeholder password is filled in.
     */
    public PassportInfo selectedAccount;
    public int loginType;
    public boolean showBaiduChannel;
    /**
     * Set to true by showRegisterLink during setup; it chooses which no-network message the
     * one-key register click shows.
     */
    public boolean registerMode = false;
    public boolean enabledFlag = true;
    /**
     * Holds the state last passed to setOtherLoginExpanded, so the arrow click can flip it.
     */
    public boolean otherLoginExpanded = false;

    /**
     * Callbacks for the alternate-login choices; each is invoked from a click only when a listener
     * has been set.
     */
    public interface OtherLoginListener {

        public void onLoginDkClick();

        public void onLogin91Click();

        public void onPhoneLoginClick();

        public void onBaiduLoginClick();
    }

    /**
     * All views exist once this returns, because initViews, and through it bindListeners, runs
     * here. showBaiduChannel must be assigned before that call because bindListeners reads it.
     */
    public BaiduLoginView(ViewController controller, boolean showBaiduChannel) {
        this.controller = controller;
        this.showBaiduChannel = showBaiduChannel;
        this.loginType = 1;
        this.initViews();
    }

    /**
     * Every view is found by its resource name through ResourceUtil, so the layout must define
     * each name. bindListeners is called last because the listener bodies and the history callback
     * use all these fields.
     */
    private void initViews() {
        Context context = this.controller.getContext();

        // Inflated with a null parent, so rootView is not attached to any container here; whoever
        // calls getView places it.
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_controller_account_login_baidu"),
                null);
        focusEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
                "edtFocus"));
        accountEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
                "edtAccount"));
        accountDeleteButton = (ImageView) rootView.findViewById(ResourceUtil.getId(
                context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceUtil.getId(
                context, "imgArrow"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
                "edtPass"));
        passwordDeleteButton = (ImageView) rootView.findViewById(ResourceUtil
                .getId(context, "imgPassDel"));
        findPassText = (TextView) rootView.findViewById(ResourceUtil.getId(context,
                "txtFindPass"));
        verifyCodeLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                .getId(context, "linVerifycode"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getId(
                context, "edtVerifycode"));
        verifyCodeDeleteButton = (ImageView) rootView.findViewById(ResourceUtil
                .getId(context, "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) rootView.findViewById(ResourceUtil.getId(
                context, "imgVerifycode"));
        verifyCodeLoading = (ImageView) rootView.findViewById(ResourceUtil.getId(
                context, "imgVerifycodeLoading"));
        changeVerifyCodeButton = (ImageView) rootView.findViewById(ResourceUtil
                .getId(context, "imgChangeVerifycode"));
        loginButton = (LinearLayout) rootView.findViewById(ResourceUtil.getId(
                context, "btnLogin"));
        oneKeyRegisterButton = (LinearLayout) rootView
                .findViewById(ResourceUtil.getId(context, "btnOneKeyRegister"));
        createAccountText = (TextView) rootView.findViewById(ResourceUtil.getId(
                context, "txtCreateAccount"));
        changeLoginTypeText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_change_login_type"));
        arrowImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "img_arrow"));
        arrowLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "ll_img_arrow"));
        baiduChannelLayout = (LinearLayout) rootView
                .findViewById(ResourceUtil.getId(context, "linBaiduChannel"));
        otherLoginLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "linOtherLogin"));
        otherLogin91Button = (LinearLayout) rootView
                .findViewById(ResourceUtil.getId(context, "btnOtherLogin91"));
        otherLoginDkButton = (LinearLayout) rootView
                .findViewById(ResourceUtil.getId(context, "btnOtherLoginDk"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "linHistory"));
        accountLine = rootView.findViewById(ResourceUtil.getId(context, "line_account"));
        passLine = rootView.findViewById(ResourceUtil.getId(context, "line_pass"));
        verifyCodeLine = rootView.findViewById(ResourceUtil.getId(context, "line_Verifycode"));
        baiduLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "img_bd_Login"));
        dkLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "img_dk_Login"));
        login91Icon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "img_91_Login"));
        phoneLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "img_phone_Login"));

        this.bindListeners();
    }

    /**
     * The watchers are attached before the history request is sent, so text filled in by its
     * callback passes through them. refreshLoginButton then runs once for the state as set up.
     */
    private void bindListeners() {

        accountEdit.setOnTouchListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Runs after every change, including programmatic setText and clearing, so filled-in
            // and cleared text also updates the clear button and the login button.
            public void afterTextChanged(Editable s) {
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteButton.setVisibility(View.INVISIBLE);
                }
                refreshLoginButton();
            }
        });

        // Focus switches the underline between two named color resources and reapplies the
        // clear-button rule, because focus can change without any change to the text.
        accountEdit
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            accountLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_296cfe"));
                        } else {
                            accountLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_c1c1c1"));
                        }

                        if (hasFocus && accountEdit.getText().length() > 0) {
                            accountDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            accountDeleteButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        // Clearing the account also empties the password, so a password or placeholder tied to the
        // previous account is not left in the form.
        accountDeleteButton
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        accountEdit.setText("");
                        passwordEdit.setText("");
                    }
                });

        // picker消失，隐藏历史帐号列表
        focusEdit
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    // Only loss of focus is handled: once the list was opened by focusing
                    // focusEdit, moving focus anywhere else collapses it and restores the unfold
                    // icon.
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // 隐藏帐号列表，并修改图标图标
                            accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                            historyLayout.setVisibility(View.GONE);
                        }
                    }
                });

        // 展开收起历史帐号列表
        accountArrow.setOnClickListener(new android.view.View.OnClickListener() {
            // Toggles the list by its current visibility. Opening it also pulls focus into
            // focusEdit, so the next focus change out of that hidden field closes it again.
            public void onClick(View v) {
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    // 更换图标
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);

                } else {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusEdit.requestFocus();
                }
            }
        });

        passwordEdit.setOnTouchListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
                refreshLoginButton();
                // Every edit drops the tag, including the setText calls in the history callbacks.
                // A tag set there therefore survives only if setTag runs after setText, which is
                // why those callbacks set it last.
                passwordEdit.setTag(null);
            }
        });

        passwordEdit
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            passLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_296cfe"));
                        } else {
                            passLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_c1c1c1"));
                        }

                        if (hasFocus && passwordEdit.getText().length() > 0) {
                            passwordDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            passwordDeleteButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action on the password field, whatever its actionId, only hides the soft
            // keyboard and returns true to mark the action as handled.
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                controller.getViewControllerManager()
                        .hideSoftInput();
                return true;
            }
        });

        passwordDeleteButton
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        passwordEdit.setText("");
                    }
                });

        findPassText.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        verifyCodeEdit.setOnTouchListener(this);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDeleteButton.setVisibility(View.INVISIBLE);
                }
                refreshLoginButton();
            }
        });

        verifyCodeEdit
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            verifyCodeLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_296cfe"));
                        } else {
                            verifyCodeLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(), "bdp_color_c1c1c1"));
                        }

                        if (hasFocus
                                && verifyCodeEdit.getText().length() > 0) {
                            verifyCodeDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            verifyCodeDeleteButton
                                    .setVisibility(View.INVISIBLE);
                        }
                    }
                });

        verifyCodeDeleteButton
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        verifyCodeEdit.setText("");
                    }
                });

        changeVerifyCodeButton
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // Records analytics tag 92 before asking for a new verification code
                        // image.
                        TagRecorder.onTag(controller.getActivity(), TagIds.of(92));
                        onVerifyCodeRefresh();
                    }
                });

        // Also receives this class's onTouch, which returns false, so the click listener below
        // still fires.
        loginButton.setOnTouchListener(this);

        loginButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        boolean networkOn = NetworkUtils.isNetworkAvailable(controller.getContext());

        if (!networkOn) {
            oneKeyRegisterButton.setVisibility(View.GONE);
        } else {
            oneKeyRegisterButton.setVisibility(View.GONE);
        }
        // 一键注册
        oneKeyRegisterButton
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        TagRecorder.onTag(controller.getActivity(),
                                TagIds.of(6));
                        // Connectivity is checked again at click time rather than relying on the
                        // reading taken during setup.
                        if (!NetworkUtils.isNetworkAvailable(controller
                                .getContext())) {
                            // registerMode picks between two error strings; showRegisterLink has
                            // already set it to true during bindListeners, before any click can
                            // arrive.
                            if (registerMode) {
                                ToastUtil.showToastRes(
                                        controller.getContext(),
                                        ResourceUtil
                                                .getStringId(controller.getContext(),
                                                        "bdp_error_fail_send_sms_register"));
                            } else {
                                ToastUtil.showToastRes(
                                        controller.getContext(),
                                        ResourceUtil
                                                .getStringId(controller.getContext(),
                                                        "bdp_error_fail_send_sms_fast_play"));
                            }

                        } else {
                            // On failure the server message is toasted and the loading overlay
                            // hidden; on success control passes to onSmsSendSuccess, and the
                            // overlay is not hidden here.
                            ContextCallback result = new ContextCallback(
                                    controller.getContext()) {

                                @Override
                                public void onFailure(Context context,
                                                      int errorCode, String errorMessage) {
                                    ToastUtil.showToast(context, errorMessage);
                                    controller.loadStatusHide();
                                }

                                @Override
                                public void onSuccess(Context context) {
                                    onSmsSendSuccess();
                                }
                            };
                            // The overlay is shown before the request starts, so it is already up
                            // when either callback method runs.
                            controller.loadStatusShow(ResourceUtil.getStringId(controller
                                    .getContext(), "bdp_dialog_loading_account_create"));
                            AccountApi
                                    .oneKeyRegister(controller.getContext(), result);
                        }
                    }
                });

        // The two channel buttons get click handling only when showBaiduChannel is true; otherwise
        // the whole channel block is hidden.
        if (this.showBaiduChannel) {
            baiduChannelLayout.setVisibility(View.VISIBLE);
            otherLogin91Button
                    .setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (otherLoginListener != null) {
                                TagRecorder.onTag(controller.getActivity(),
                                        TagIds.of(4));
                                otherLoginListener.onLogin91Click();
                            }
                        }
                    });
            otherLoginDkButton
                    .setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (otherLoginListener != null) {
                                TagRecorder.onTag(controller.getActivity(),
                                        TagIds.of(5)
                                );
                                otherLoginListener.onLoginDkClick();
                            }
                        }
                    });
            // updateOtherLoginVisibility runs after the VISIBLE above and sets the block's final
            // visibility from otherLoginLayout.
            this.updateOtherLoginVisibility();
        } else {
            baiduChannelLayout.setVisibility(View.GONE);
        }
        // Runs during setup so registerMode and the register link are in place before any user
        // click.
        this.showRegisterLink();

        // Asks for saved accounts with 0 as the second argument; the answer arrives in onCallback,
        // which passes it on to onAccountsLoaded.
        AccountApi.loadAccountHistory(this.controller.getContext(),
                0, new ResultCallback() {
            public void onAccountsLoaded(int resultCode, String errorMessage, List<PassportInfo> accounts) {

                // Only resultCode 0 with a non-empty list changes anything. An error, a null list
                // or an empty list leaves the fields, the arrow and accountPopup as they were.
                if (resultCode == 0) {
                    if (accounts != null && accounts.size() > 0) {
                        // Filling in happens only while both fields are empty, so anything typed
                        // before the callback arrives is kept; the history list is built either
                        // way.
                        if (TextUtils.isEmpty(accountEdit.getText())
                                && TextUtils.isEmpty(passwordEdit.getText())) {
                            // The first entry of the list is the one filled in.
                            selectedAccount = accounts.get(0);

                            accountEdit.setText(selectedAccount.getDisplayName());

                            // 有自动登录凭据时，填入由帐号名生成的占位密码
                            if (selectedAccount.getAutoLoginToken() != null
                                    && !TextUtils.isEmpty(selectedAccount.getAutoLoginToken().getAutoLoginSign())
                                    && !TextUtils.isEmpty(selectedAccount.getBsToken())) {
                                // The placeholder is derived from the display name itself, with
                                // bytes taken in the platform default charset. Its MD5 hex string
                                // has 32 characters. The first 12 go into the field, for example
                                // characters 0 to 11 of the hash, and the full 32-character string
                                // goes into the tag.
                                String autoPassword = Md5Util.md5Hex(selectedAccount
                                        .getDisplayName().getBytes());
                                passwordEdit.setText(autoPassword
                                        .substring(0, 12));
                                // Set after setText, because the password watcher clears the tag
                                // on every change.
                                passwordEdit.setTag(autoPassword);
                            } else {
                                passwordEdit.setText("");
                            }
                        }

                        // Built even when filling in was skipped, so typed input still gets the
                        // history list.
                        accountPopup = new AccountHistoryAdapter(controller
                                .getContext(), accounts);
                        accountPopup.attachTo(historyLayout,
                                new AccountHistoryAdapter.DismissListener() {

                                    @Override
                                    public void onDismiss() {
                                        // On dismissal the list and the arrow are both hidden and
                                        // both fields emptied.
                                        historyLayout.setVisibility(View.GONE);
                                        accountArrow.setVisibility(View.GONE);
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                    }
                                });
                        accountPopup
                                .setOnItemClickListener(new AccountHistoryAdapter.ItemClickListener() {
                                    @Override
                                    public void onItemClick(PassportInfo account) {

                                        TagRecorder.onTag(controller.getActivity(), TagIds.of(93));

                                        // Picking an entry always replaces the account text,
                                        // unlike the first fill-in, which keeps typed input.
                                        selectedAccount = account;
                                        accountEdit.setText(account
                                                .getDisplayName());

                                        // Same three-part check as the first fill-in: a non-null
                                        // auto-login token with a non-empty sign and a non-empty
                                        // bsToken. If any part is missing, the password is emptied
                                        // instead.
                                        if (selectedAccount.getAutoLoginToken() != null
                                                && !TextUtils
                                                .isEmpty(selectedAccount
                                                        .getAutoLoginToken()
                                                        .getAutoLoginSign())
                                                && !TextUtils
                                                .isEmpty(selectedAccount
                                                        .getBsToken())) {
                                            String autoPassword = Md5Util
                                                    .md5Hex(account
                                                            .getDisplayName()
                                                            .getBytes());
                                            passwordEdit.setText(autoPassword
                                                    .substring(0, 12));
                                            // Again set after setText so the watcher's clearing
                                            // does not wipe it.
                                            passwordEdit.setTag(autoPassword);
                                        } else {
                                            passwordEdit.setText("");
                                        }

                                        // 点击具体帐号，隐藏帐号列表。并修改图标图标
                                        historyLayout.setVisibility(View.GONE);
                                        accountArrow
                                                .setImageResource(ResourceUtil
                                                        .getDrawableId(controller
                                                                        .getContext(),
                                                                "bdp_account_icon_unfold_selector"));
                                        // Hides the verification code row; that call also reruns
                                        // refreshLoginButton without the code requirement.
                                        updateVerifyCodeVisibility(false);
                                    }

                                });
                        accountPopup
                                .setOnItemDeleteListener(new AccountHistoryAdapter.ItemDeleteListener() {
                                    @Override
                                    public void onItemDelete(PassportInfo account) {
                                        TagRecorder.onTag(controller.getActivity(), TagIds.of(94));

                                        String currentAccount = accountEdit
                                                .getText().toString();

                                        // Both fields are cleared only when the deleted entry's
                                        // display name exactly equals the current account text;
                                        // deleting any other entry leaves the form as it is.
                                        if (account
                                                .getDisplayName().equals(
                                                        currentAccount)) {
                                            accountEdit.setText("");
                                            passwordEdit.setText("");
                                        }
                                    }
                                });
                        // The history arrow is made visible only on this success path; the return
                        // ends the callback here.
                        accountArrow.setVisibility(View.VISIBLE);
                        return;
                    }
                }

            }

            @Override
            public void onCallback(int resultCode, String errorMessage, Object data) {
                // data must be a List of PassportInfo, or null. The cast checks only that it is a
                // List, so wrong element types would fail later, when an element is read.
                onAccountsLoaded(resultCode, errorMessage, (List<PassportInfo>) data);
            }
        });

        // Evaluated once with whatever the fields hold at this point; later changes reach it
        // through the text watchers.
        this.refreshLoginButton();
        // The four icon listeners below do nothing until setOnOtherLoginClickedListener supplies a
        // listener. The dkLoginIcon and login91Icon taps record tags 5 and 4, the same tags as the
        // channel buttons.
        baiduLoginIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    otherLoginListener.onBaiduLoginClick();
                }
            }
        });
        dkLoginIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    TagRecorder.onTag(controller.getActivity(), TagIds.of(5));
                    otherLoginListener.onLoginDkClick();
                }
            }
        });

        login91Icon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    TagRecorder.onTag(controller.getActivity(), TagIds.of(4));
                    otherLoginListener.onLogin91Click();
                }
            }
        });
        phoneLoginIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    otherLoginListener.onPhoneLoginClick();
                }
            }
        });

        // Starts collapsed: the text link is shown, the arrow points right and all four icons are
        // hidden.
        setOtherLoginExpanded(false);
        changeLoginTypeText.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_account_other_login"));
        // The text link only expands; collapsing is done through the arrow, which flips
        // otherLoginExpanded.
        changeLoginTypeText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherLoginExpanded(true);
            }
        });

        arrowLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherLoginExpanded(!otherLoginExpanded);
            }
        });
    }

    /**
     * Hides both channel buttons and otherLoginLayout, then derives baiduChannelLayout's
     * visibility from otherLoginLayout, so the channel block ends up GONE on every call.
     */
    private void updateOtherLoginVisibility() {
        SettingsStore.get91LoginState(controller.getContext());
        SettingsStore.getDkLoginState(controller.getContext());
        otherLoginDkButton.setVisibility(View.INVISIBLE);
        otherLogin91Button.setVisibility(View.INVISIBLE);
        otherLoginLayout.setVisibility(View.GONE);

        if (otherLoginLayout.getVisibility() == View.VISIBLE) {
            baiduChannelLayout.setVisibility(View.VISIBLE);
        } else {
            baiduChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early, leaving the enabled state unchanged, when any required value is missing.
     * Account and password are required, and the code is required only while its row is VISIBLE.
     * For example, a filled account and password with the code row GONE enables the button.
     */
    private void refreshLoginButton() {
        String account = accountEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            return;
        }

        if (TextUtils.isEmpty(password)) {
            return;
        }

        if (verifyCodeLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(verifyCode)) {
            return;
        }

        loginButton.setEnabled(true);
    }

    /**
     * Sets registerMode and turns createAccountText into the register link; a click records tag 8,
     * then calls parseAccountId.
     */
    private void showRegisterLink() {
        registerMode = true;

        createAccountText.setText(ResourceUtil.getStringId(controller.getContext(
        ), "bdp_account_username_register"
        ));
        createAccountText
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        TagRecorder.onTag(controller.getActivity(), TagIds.of(8));
                        parseAccountId();
                    }
                });
    }

    /**
     * The spinner's background must be an AnimationDrawable, or the cast throws. The image and the
     * spinner swap between VISIBLE and INVISIBLE, which keeps both in layout, so exactly one shows
     * without the row resizing.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyCodeLoading.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyCodeLoading.getBackground()).stop();
        }
    }

    /**
     * GONE removes the row from layout. refreshLoginButton is rerun because the code requirement
     * depends on this visibility.
     */
    private void updateVerifyCodeVisibility(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
        refreshLoginButton();
    }

    /**
     * The constructor already builds rootView, so initViews runs here only if rootView is null.
     * That path would rebind every listener and request history again.
     */
    public View getView() {
        if (rootView == null)
            initViews();
        return rootView;
    }

    /**
     * Reads the account type from the SdkConfig singleton and parses it only when it is non-empty;
     * a non-numeric value throws NumberFormatException.
     */
    public void parseAccountId() {
        String accountType = SdkConfig.getInstance().getAccountType();
        if (!TextUtils.isEmpty(accountType)) {
            Integer.parseInt(accountType);
        }
    }

    /*
     * LoginResultListener
     */
    @Override
    public void onLoginResult(int errorCode, String errorMessage, Object data) {
        // errorCode 0 means success: two analytics events are logged, then onLoginSuccess runs.
        if (errorCode == 0) {
            ActionLogger.logEvent(controller, "login_baidu_success");
            ActionLogger.logEvent(controller, "login_success");
            this.onLoginSuccess();
        } else {
            Logger.log("BaiduPlatformSDK",
                    "pass login fail");
            // The fail-login string, looked up through the activity, is used only when
            // errorMessage is null; an empty message is shown as it is.
            String error = null;
            if (errorMessage == null) {
                error = controller
                        .getActivity()
                        .getString(
                                ResourceUtil
                                        .getStringId(controller
                                                        .getActivity(),
                                                "bdp_error_fail_login"
                                        ));
            } else {
                error = errorMessage;
            }
            ToastUtil.showToast(controller
                    .getContext(), error);
            // After a failure, the channel block's visibility is worked out again.
            this.updateOtherLoginVisibility();
        }
    }

    /**
     * Always hides the loading overlay. Only on success does it report code 0, the login-label
     * string and null data through setFinishActivityCallbackResult.
     */
    private void finishWithResult(boolean success) {
        controller.loadStatusHide();
        if (success) {
            Context context = controller.getContext();
            controller.setFinishActivityCallbackResult(
                    0,
                    context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
        }
    }

    /**
     * baiduLoginIcon stays GONE in both states. Expanding hides the text link, points the arrow
     * left and shows the other three icons; collapsing reverses that. Each icon is null-checked,
     * so a layout without one of them still works.
     */
    private void setOtherLoginExpanded(boolean expanded) {
        otherLoginExpanded = expanded;
        if (expanded) {
            changeLoginTypeText.setVisibility(View.GONE);
            arrowImage.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_icon_login_arrow_left"));
            if (baiduLoginIcon != null) {
                baiduLoginIcon.setVisibility(View.GONE);
            }
            if (dkLoginIcon != null) {
                dkLoginIcon.setVisibility(View.VISIBLE);
            }
            if (login91Icon != null) {
                login91Icon.setVisibility(View.VISIBLE);
            }
            if (phoneLoginIcon != null) {
                phoneLoginIcon.setVisibility(View.VISIBLE);
            }
        } else {
            changeLoginTypeText.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_icon_login_arrow_right"));
            if (baiduLoginIcon != null) {
                baiduLoginIcon.setVisibility(View.GONE);
            }
            if (dkLoginIcon != null) {
                dkLoginIcon.setVisibility(View.GONE);
            }
            if (login91Icon != null) {
                login91Icon.setVisibility(View.GONE);
            }
            if (phoneLoginIcon != null) {
                phoneLoginIcon.setVisibility(View.GONE);
            }
        }
    }

    private void refreshVerifyCode() {

    }

    private void onLoginSuccess() {
    }

    private void onSmsSendSuccess() {
    }

    private void onPause() {

    }

    private void onVerifyCodeRefresh() {
    }

    /**
     * May be called any time after construction; the click listeners read otherLoginListener when
     * clicked, so a later assignment takes effect.
     */
    public void setOnOtherLoginClickedListener(OtherLoginListener listener) {
        this.otherLoginListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so each view goes on to handle the touch
        // itself.
        return false;
    }

}
