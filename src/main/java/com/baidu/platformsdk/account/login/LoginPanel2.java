/*
 * Builds and runs an account login form inside a ViewController. It inflates a layout, wires up
 * the field, clear-icon, history-dropdown, find-password and login listeners, and loads the saved
 * login history. When a saved account with a non-empty auto-login sign is chosen, the password box
 * shows a short placeholder and its tag holds a digest of the display name. The login button then
 * sends the stored token instead of the typed password, as long as neither the name nor the
 * password text has been changed. Both login paths share result handling: success starts a
 * visitor-bind flow, some codes open upgrade screens, and other failures show the message and
 * notify an AccountController.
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
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.UserUpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindController3;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.widget.AccountHistoryAdapter;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.List;

public class LoginPanel2 {

    private View rootView;

    private ViewController viewController;

    private boolean logoHidden;

    /**
     * Focus holder for the history dropdown: opening the list moves focus here, and losing focus
     * here collapses the list again.
     */
    private EditText focusEdit;
    private EditText accountEdit;
    private ImageView accountClearIcon;
    private ImageView dropdownArrow;
    private EditText passwordEdit;
    private ImageView passwordClearIcon;
    private TextView findPassText;
    private Button loginButton;
    private ImageView logoView;

    private LinearLayout historyLayout;

    private View accountLine;
    private View passwordLine;

    /**
     * Saved account whose credentials were last put into the fields, either by the history prefill
     * or by a list click; the login click reads it to decide whether token login applies. Stays
     * null until one of those paths sets it.
     */
    private PassportInfo currentUser;
    /**
     * Built only when the history query returns at least one entry, so it stays null when there is
     * no history.
     */
    private AccountHistoryAdapter accountAdapter;

    /**
     * Builds the views and starts the history query right away, so the controller must already be
     * able to supply a context and activity when this runs.
     */
    public LoginPanel2(ViewController viewController, boolean logoHidden) {
        this.viewController = viewController;
        this.logoHidden = logoHidden;

        initViews();
    }

    /**
     * Looks up every child view by resource name rather than by a generated id, then binds the
     * listeners. Each lookup relies on the layout containing a view with that name.
     */
    private void initViews() {
        Context context = this.viewController.getContext();

        // Inflated with a null parent; the caller attaches the view through getView.
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_controller_account_login_dk"),
                null);

        focusEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtFocus"));
        accountEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtAccount"));
        accountClearIcon = (ImageView) rootView
                .findViewById(ResourceUtil.getViewId(context, "imgAccountDel"));
        dropdownArrow = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
                context, "imgArrow"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtPass"));
        passwordClearIcon = (ImageView) rootView.findViewById(ResourceUtil
                .getViewId(context, "imgPassDel"));
        findPassText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
                "btnLogin"));
        logoView = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(
                context, "linHistory"));

        accountLine = rootView.findViewById(ResourceUtil.getViewId(context,
                "line_account"));
        passwordLine = rootView.findViewById(ResourceUtil.getViewId(context,
                "line_pass"));

        // Listeners are bound only after all views are found, because the listeners use the other
        // fields.
        bindListeners();
    }

    /**
     * Wires every interactive view and fires the asynchronous history query. The query callback
     * writes into the fields later, so it can run after the user has already started typing.
     */
    private void bindListeners() {
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only when the account field is focused and non-empty.
                // INVISIBLE rather than GONE keeps its space, so the field width does not jump.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }

                // Any edit to the account name may have filled both fields, so the button state is
                // rechecked.
                updateLoginButton();
            }
        });

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline colour follows focus: one colour resource when focused and another
                // when not.
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(),
                                    "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(),
                                    "bdp_color_dfdfdf"));
                }
                // Repeats the text watcher's rule so the icon also updates when focus moves
                // without any text change.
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
                // Clearing the account also clears the password, so a saved-account placeholder is
                // never left behind under an empty name.
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        });

        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus leaving the holder field, for example when the user taps another field,
                // closes the dropdown and resets the arrow to the unfold icon.
                if (!hasFocus) {
                    dropdownArrow.setImageResource(ResourceUtil.getDrawableId(
                            viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        dropdownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list: an open list is hidden, and a closed list is shown with the
                // fold icon.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    dropdownArrow.setImageResource(ResourceUtil.getDrawableId(
                            viewController.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    dropdownArrow.setImageResource(ResourceUtil.getDrawableId(
                            viewController.getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);

                    // Focus moves to the holder only after the list is shown, so a later loss of
                    // that focus is what closes it.
                    focusEdit.requestFocus();
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the account clear icon, applied to the password field.
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();

                // Any change to the password text drops the saved digest, so typed text always
                // goes to password login. Code that fills a placeholder must therefore call setTag
                // after setText, or this line would erase the tag it just set.
                passwordEdit.setTag(null);
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
                }
                if (hasFocus&& passwordEdit.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which also drops the tag and ends token login
                // for this entry.
                passwordEdit.setText("");
            }
        });

        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a loading state with no message while the find-password address is
                // fetched; every branch of the callback hides it again.
                viewController.loadStatusShow(null);

                AccountApi.requestFindPasswordUrl(viewController.getContext(),
                        1,
                        new ResultCallback() {
                            @Override
                            public void onCallback(int resultCode,
                                    String message, Object obj) {
                                // The callback result is treated as the address string. An empty
                                // or null value falls through to one of the two toast branches.
                                String url = (String) obj;
                                viewController.loadStatusHide();

                                // 寻回密码页面是网页，延用webview展示
                                if (!TextUtils.isEmpty(url)) {
                                    // The page title comes from a string resource, and the address
                                    // is expanded by UrlUtil before it is opened in WebActivity.
                                    String title = viewController.getActivity()
                                            .getString(
                                                    ResourceUtil.getStringId(
                                                            viewController
                                                                    .getActivity(),
                                                            "bdp_account_login_find_pass"));
                                    String fullUrl = UrlUtil
                                            .buildFullUrl(viewController.getContext(), url);

                                    WebActivity.show(
                                            viewController.getActivity(),
                                            title, fullUrl);
                                } else if (TextUtils.isEmpty(message)) {
                                    // No address and no server message: show the generic failure
                                    // string resource.
                                    ToastUtil
                                            .showRes(viewController.getContext(),
                                                    ResourceUtil
                                                            .getStringId(viewController
                                                                    .getContext(),
                                                                    "bdp_error_fail_get_address"));
                                } else {
                                    // No address but the server sent a message: show that message
                                    // as it is.
                                    ToastUtil
                                            .show(viewController.getContext(),
                                                    message);
                                }
                            }
                        });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is final because the token-login branch passes it into the
                // asynchronous call.
                final String username = accountEdit.getEditableText().toString();
                String password = passwordEdit.getEditableText().toString();

                // Empty name is checked before empty password, so when both are empty only the
                // username error is shown and nothing is sent.
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.showRes(
                            viewController.getActivity(),
                            ResourceUtil.getStringId(viewController.getActivity(),
                                    "bdp_error_empty_username"));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showRes(
                            viewController.getActivity(),
                            ResourceUtil.getStringId(viewController.getActivity(),
                                    "bdp_error_empty_password"));
                    return;
                }

                // Analytics tag 10 is recorded only after both fields pass validation.
                TagRecorder.onTag(viewController.getActivity(), TagIds.get(10));

                viewController.loadStatusShow(ResourceUtil.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
                // Token login applies only when a saved account is selected, the typed name equals
                // its display name, and the password tag still holds the digest of that name. For
                // example, after picking saved user "abc" the tag is the digest of "abc"; any
                // typing in the password box nulls the tag and selects password login.
                String md5Hex = Md5Util.md5Hex(username.getBytes());
                // 密码框仍为已保存账号的占位内容时，使用保存的凭证登录
                if (currentUser != null
                        && username.equals(currentUser.getDisplayName())
                        && md5Hex.equals(passwordEdit.getTag())) {
                    AccountApi.loginByToken(
                            viewController.getContext(),
                            username,
                            currentUser.getAutoLoginToken(),
                            new ResultCallback<Object>() {
                                @Override
                                public void onCallback(int code, String message, Object obj) {
                                    // Tag 204 records whether the token login succeeded (code 0),
                                    // before the loading state is hidden and the result is routed.
                                    TagRecorder.onTag(viewController.getContext(),
                                            TagIds.create(204).withResult(code == 0));
                                    viewController.loadStatusHide();

                                    // Success hands the returned LoginUser to a
                                    // VisitorBindController3 that starts the convert flow.
                                    if (code == 0) {
                                        VisitorBindController3 controller = new VisitorBindController3(
                                                viewController.getViewControllerManager(),
                                                (LoginUser) obj);
                                        controller.startConvertFlow();
                                    }
                                    else if (code == 36100 &&
                                        obj instanceof LoginContext)
                                    {
                                        // Code 36100 opens the account-confirm screen, but only if
                                        // the payload is a LoginContext; any other payload falls
                                        // through to the failure branch.
                                        UserUpgradeFlowController upgradeFlowController =
                                            new UserUpgradeFlowController(
                                                viewController.getViewControllerManager(),
                                                (LoginContext) obj);

                                        upgradeFlowController.showAccountConfirm();
                                    }
                                    else {
                                        // 清除密码输入框及保存的登录凭证。
                                        if (code == 36005) {
                                            // Clearing the text also nulls the password tag, so
                                            // the next attempt uses password login.
                                            passwordEdit.setText("");
                                            // Blanking the saved sign means later picks of this
                                            // history entry no longer fill a placeholder, because
                                            // both fill paths require a non-empty sign.
                                            currentUser.getAutoLoginToken().setAutoLoginSign("");
                                        }

                                        ToastUtil
                                                .show(viewController.getContext(), message);

                                        // Every failure that is not routed to another screen
                                        // reports back to the hosting controller after the toast.
                                        notifyController();
                                    }
                                }
                            });
                } else {
                    // Password login sends the raw typed text. It is used whenever the token
                    // conditions above fail, including with a placeholder whose tag was cleared.
                    AccountApi.loginByPassword(
                            viewController.getContext(),
                            username, // username
                            password, // password
                            new ResultCallback<Object>() {
                                @Override
                                public void onCallback(int code, String message, Object obj) {
                                    TagRecorder.onTag(viewController.getContext(),
                                            TagIds.create(204).withResult(code == 0));

                                    viewController.loadStatusHide();

                                    // Result routing matches the token branch, but uses its own
                                    // upgrade codes.
                                    if (code == 0) {
                                        VisitorBindController3 controller = new VisitorBindController3(
                                                viewController.getViewControllerManager(),
                                                (LoginUser) obj);
                                        controller.startConvertFlow();
                                    }
                                    else if (code == 34100 &&
                                        obj instanceof LoginContext)
                                    {
                                        // Code 34100 with a LoginContext payload opens the
                                        // account-confirm screen.
                                        UserUpgradeFlowController upgradeFlowController =
                                            new UserUpgradeFlowController(
                                                viewController.getViewControllerManager(),
                                                (LoginContext) obj);

                                        upgradeFlowController.showAccountConfirm();
                                    }
                                    else if (code == 34101 &&
                                        obj instanceof LoginContext)
                                    {
                                        // Code 34101 with a LoginContext payload opens the voice
                                        // upgrade view instead.
                                        UserUpgradeFlowController upgradeFlowController =
                                            new UserUpgradeFlowController(
                                                viewController.getViewControllerManager(),
                                                (LoginContext) obj);

                                        upgradeFlowController.showVoiceUpgradeView();
                                    }
                                    else {
                                        // Any other code, or an upgrade code whose payload is not
                                        // a LoginContext, shows the server message and notifies
                                        // the controller.
                                        ToastUtil.show(viewController.getContext(), message);

                                        notifyController();
                                    }
                                }
                            });
                }
            }
        });

        if (logoHidden) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // Loads the saved login history once per initViews call. Nothing happens unless the query
        // succeeds with at least one entry, so with no history the arrow stays in its layout state
        // and the adapter stays unset.
        AccountApi.queryLoginHistory(viewController.getContext(), 1, new ResultCallback<List<PassportInfo>>() {
            @Override
            public void onCallback(int code, String message, List<PassportInfo> passportInfoList) {
                if (code == 0 && passportInfoList != null
                        && passportInfoList.size() > 0) {

                    // 输入框为空时默认显示历史列表中的第一个用户
                    if (TextUtils.isEmpty(accountEdit.getText())
                            && TextUtils.isEmpty(passwordEdit.getText())) {
                        // The first history entry is used only when both fields are still empty,
                        // so anything the user typed before the response arrives is kept.
                        currentUser = passportInfoList.get(0);

                        accountEdit.setText(currentUser.getDisplayName());
                        if (null != currentUser.getAutoLoginToken()
                                && ! TextUtils.isEmpty(currentUser.getAutoLoginToken().getAutoLoginSign())) {
                            String md5Hex = Md5Util.md5Hex(currentUser.getDisplayName().getBytes());

                            passwordEdit.setText(md5Hex.substring(0, 8 + 4));

                            // The tag is set after setText because that setText fires the watcher
                            // that nulls the tag.
                            passwordEdit.setTag(md5Hex);
                        } else {
                            // With no usable auto-login sign, the password box is left empty and
                            // untagged so the user must type a password.
                            passwordEdit.setText("");
                        }
                    }

                    // The adapter renders the whole history list into historyLayout.
                    accountAdapter = new AccountHistoryAdapter(
                            viewController.getContext(), passportInfoList);
                    // When the adapter reports dismissal, the list and the arrow are both hidden
                    // and the fields are cleared. The arrow comes back only through a later
                    // successful history query.
                    accountAdapter.attachTo(historyLayout, new AccountHistoryAdapter.DismissListener() {
                        @Override
                        public void onDismiss() {
                            historyLayout.setVisibility(View.GONE);

                            dropdownArrow.setVisibility(View.GONE);

                            accountEdit.setText("");
                            passwordEdit.setText("");
                        }
                    });
                    // Picking an entry repeats the prefill rules for that entry, whatever the
                    // fields held before, then collapses the list.
                    accountAdapter.setOnItemClickListener(new AccountHistoryAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(PassportInfo passportInfo) {
                            currentUser = passportInfo;

                            accountEdit.setText(currentUser.getDisplayName());
                            if (null != currentUser.getAutoLoginToken()
                                    && ! TextUtils.isEmpty(currentUser.getAutoLoginToken().getAutoLoginSign())) {
                                String md5Hex = Md5Util.md5Hex(passportInfo.getDisplayName().getBytes());

                                // Same 12-character placeholder and tag order as in the initial
                                // prefill.
                                passwordEdit.setText(md5Hex.substring(0, 8 + 4));

                                passwordEdit.setTag(md5Hex);
                            } else {
                                passwordEdit.setText("");
                            }

                            // Closes the list directly and resets the arrow to the unfold icon.
                            historyLayout.setVisibility(View.GONE);
                            dropdownArrow.setImageResource(ResourceUtil.getDrawableId(
                                    viewController.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                        }
                    });
                    // Deleting an entry clears the fields only when its display name exactly
                    // equals the current account text; deleting any other entry leaves the fields
                    // alone.
                    accountAdapter
                            .setOnItemDeleteListener(new AccountHistoryAdapter.ItemDeleteListener() {
                                @Override
                                public void onItemDelete(
                                        PassportInfo passportInfo) {
                                    String username = accountEdit.getText()
                                            .toString();

                                    if (passportInfo.getDisplayName().equals(
                                            username)) {
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                    }
                                }
                            });

                    // The arrow is shown only once history exists to open.
                    dropdownArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs once after binding, in case the fields already hold text; the history prefill runs
        // it again through the text watchers.
        updateLoginButton();
    }

    /**
     * Enables the login button only when both fields are non-empty. When either is empty it
     * returns without touching the button, so it never disables it.
     */
    private void updateLoginButton() {
        String username =  accountEdit.getEditableText().toString();
        String password =  passwordEdit.getEditableText().toString();

        if (TextUtils.isEmpty(username)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            return;
        }

        loginButton.setEnabled(true);
    }

    /**
     * Failure is reported only when the controller is an AccountController; with any other
     * controller type the failure ends at the toast.
     */
    private void notifyController() {
        if (this.viewController instanceof AccountController) {
            AccountController controller = (AccountController) viewController;
            controller.onLoginFailed();
        }
    }

    /**
     * Returns the inflated root. If it is null, initViews runs again, which rebinds the listeners
     * and sends another history query; after the constructor it is already set.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }

        return rootView;
    }
}
