/*
 * Builds and wires the account login screen that a ViewController hosts. The constructor inflates
 * the layout, looks up its widgets and attaches every listener, and getView hands back the
 * inflated root. Password login goes through AccountApi. It uses a saved-token login or a plain
 * account and password login, depending on whether the password box still holds the placeholder
 * made from a history entry. Saved accounts load asynchronously into a dropdown whose picks fill
 * both fields. Each external-provider icon fetches a config, then starts ThirdPartyLoginActivity,
 * whose result comes back through a listener set on LoginActivity.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.content.Intent;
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

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.UserUpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindController3;
import com.baidu.platformsdk.account.ThirdPartyNoBindViewController;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.widget.AccountHistoryAdapter;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.List;

public class LoginView {
    /**
     * Request code passed to ThirdPartyLoginActivity.showForResult; the result listener ignores
     * any result whose request code differs from it.
     */
    public static final int REQUEST_CODE_THIRD_PARTY = 999;
    /**
     * ViewController
     */
    public ViewController controller;
    /**
     * rootView is the inflated layout that getView returns; accountLine and passLine are underline
     * views recoloured whenever their field gains or loses focus.
     */
    public View rootView, accountLine, passLine;
    /**
     * Read once in bindListeners to decide whether the external-provider icons are shown and given
     * click handlers; the logo is hidden either way.
     */
    public boolean thirdPartyEnabled;
    /**
     * View
     */
    public ImageView qqLoginIcon, renrenLoginIcon, sinaLoginIcon, txweiboLoginIcon, logoIcon, accountArrow, accountDelIcon,
            passDelIcon;
    /**
     * historyLayout hosts the saved-account dropdown, which is toggled by the arrow and closed by
     * focus leaving focusEdit or by picking an entry.
     */
    public LinearLayout otherAccountLayout, historyLayout;
    /**
     * focusEdit takes focus when the dropdown opens, so focus moving away from it closes the
     * dropdown. passEdit's tag holds the full MD5 hex of a saved account name while its text shows
     * a placeholder.
     */
    public EditText accountEdit, passEdit, focusEdit;
    public TextView findPassText;
    public Button loginButton;

    /**
     * account chosen from the history list
     */
    public PassportInfo currentAccount;

    /**
     * Created only when the history request returns a non-empty list; stays null otherwise.
     */
    public AccountHistoryAdapter historyView;

    /**
     * The layout is inflated and listeners bound right here, so controller must already supply a
     * Context; this also starts the asynchronous history request.
     */
    public LoginView(ViewController controller, boolean thirdPartyEnabled) {
        this.controller = controller;
        this.thirdPartyEnabled = thirdPartyEnabled;
        initViews();
    }


    /**
     * init views
     */
    private void initViews() {
        Context context = controller.getContext();
        // Inflated with no parent, so the host controller decides where the view is attached;
        // every widget below is found by resource name through ResourceUtil.
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "bdp_controller_account_login_91"), null);
        focusEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtFocus"));
        accountEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtAccount"));
        accountDelIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgArrow"));
        passEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
                "edtPass"));
        passDelIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgPassDel"));
        findPassText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "txtFindPass"));
        loginButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
                "btnLogin"));
        otherAccountLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context,
                "linOtherAccount"));
        qqLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgQqLogin"));
        renrenLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgRenrenLogin"));
        sinaLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgSinaLogin"));
        txweiboLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgTxweiboLogin"));
        logoIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
                "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context,
                "linHistory"));
        accountLine = rootView.findViewById(ResourceUtil.getViewId(context,
                "line_account"));
        passLine = rootView.findViewById(ResourceUtil.getViewId(context,
                "line_pass"));

        // bind listeners
        bindListeners();
    }


    /**
     * bind listener
     */
    private void bindListeners() {
        // edit listener
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // select delete
                if (accountEdit.isFocused() && s.length() > 0) {
                    // The clear icon shows only while the field both has focus and holds text.
                    // Programmatic setText calls from the history code also pass through this
                    // watcher.
                    accountDelIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDelIcon.setVisibility(View.INVISIBLE);
                }
                // Runs on every edit; updateLoginButton currently just enables the button.
                updateLoginButton();
            }
        });

        // Mirrors the text watcher so the clear icon also follows focus changes, and tints the
        // underline with the active or idle colour resource.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(),
                            "bdp_color_c1c1c1"));
                }
                // select delete
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountDelIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDelIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountDelIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                // The password is cleared with the account because a saved-login placeholder
                // belongs to the account shown; the password watcher then drops the tag as well.
                passEdit.setText("");
            }
        });

        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the hidden focusEdit, for example because the user taps a
                // field, the dropdown collapses and the arrow returns to its unfolded icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
                return;
            }
        });

        accountArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the dropdown and swaps the arrow between its fold and unfold selectors.
                if (historyLayout.getVisibility() == View.VISIBLE) {

                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(),
                            "bdp_account_icon_unfold_selector"));

                    historyLayout.setVisibility(View.GONE);
                } else {

                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // Moving focus into focusEdit is what lets the focusEdit listener close the
                    // list once focus goes elsewhere.
                    focusEdit.requestFocus();
                }
            }
        });

        passEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // select delete
                if (passEdit.isFocused() && s.length() > 0) {
                    passDelIcon.setVisibility(View.VISIBLE);
                } else {
                    passDelIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
                // Every change to the password text clears the tag, including the setText calls in
                // the history code. The saved-login path therefore works only while the
                // placeholder is untouched. The history code must set the tag after setText,
                // because the reverse order would let this watcher wipe it at once.
                passEdit.setTag(null);
            }
        });

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(),
                            "bdp_color_296cfe"));
                } else {
                    passLine.setBackgroundResource(ResourceUtil.getColorId(controller.getContext(),
                            "bdp_color_c1c1c1"));
                }
                // select delete
                if (hasFocus && passEdit.getText().length() > 0) {
                    passDelIcon.setVisibility(View.VISIBLE);
                } else {
                    passDelIcon.setVisibility(View.INVISIBLE);
                }

            }
        });

        passDelIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the password also clears the tag through the watcher, so the next login
                // sends whatever is typed.
                passEdit.setText("");
            }
        });

        findPassText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows loading with no message; handleFindPassResult hides it whatever the
                // outcome.
                controller.loadStatusShow(null);
                AccountApi.requestFindPassUrl(controller.getContext(), 2, new ResultCallback() {

                    @Override
                    public void onCallback(int code, String msg, Object data) {
                        // Treats the callback data as a String or null; the URL alone decides the
                        // branch below.
                        String url = (String) data;
                        handleFindPassResult(code,msg,url);
                    }

                    public void handleFindPassResult(int code,String msg,String url){
                        controller.loadStatusHide();
                        // A non-empty URL wins whatever the code: UrlUtil.buildUrl expands it and
                        // WebActivity opens it under the find-password title. Otherwise the server
                        // message is shown, or a generic error string when that message is empty.
                        if (!TextUtils.isEmpty(url)) {
                            String title = controller.getActivity().getString(ResourceUtil
                                    .getStringId(controller.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.show(controller.getActivity(), title, UrlUtil.buildUrl
                                    (controller.getContext(),url));
                        }else if(TextUtils.isEmpty(msg)){
                            ToastUtil.show(controller.getContext(),ResourceUtil.getStringId(controller.getContext(),
                                    "bdp_error_fail_get_address"));
                        }else {
                            ToastUtil.show(controller.getContext(),msg);
                        }
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = accountEdit.getEditableText().toString();
                String password = passEdit.getEditableText().toString();
                // The account is checked before the password, so with both empty only the username
                // error appears; either failure returns before any loading state is shown.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(controller.getActivity(), ResourceUtil.getStringId(controller.getActivity(), "bdp_error_empty_username"));
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(controller.getActivity(), ResourceUtil.getStringId(controller.getActivity(), "bdp_error_empty_password"));
                    return;
                } else {
                    // The click is recorded only after both fields pass validation.
                    ActionRecorder.getInstance(controller.getActivity()).record("login_91_click");
                }
                controller.loadStatusShow(ResourceUtil.getStringId(
                        controller.getContext(), "bdp_dialog_loading_login"));

                // 密码框标记与账号摘要一致，即历史登录，直接使用保存的登录信息登录
                String passwordMd5 = Md5Util.md5Hex(account.getBytes());
                // Example: picking history entry "alice" with a stored sign fills the field with
                // the first 12 of the 32 hex characters of md5("alice") and sets the tag to all
                // 32. Pressing login recomputes md5("alice"), finds it equal to the tag and logs
                // in with the saved token instead of sending the placeholder. Changing the account
                // changes the hash, and editing the password clears the tag; either one falls back
                // to AccountApi.login.
                if (currentAccount != null &&
                        account.equals(currentAccount.getAccount()) && passwordMd5.equals(passEdit.getTag())) {
                    AccountApi.loginWithSavedInfo(controller.getContext(), account,
                            currentAccount.getAutoLoginToken(), new ResultCallback<Object>() {

                                @Override
                                public void onCallback(int code, String msg, Object data) {
                                    controller.loadStatusHide();
                                    // Code 0 carries a LoginUser for VisitorBindController3; 36100
                                    // leads to account confirmation only when the data is a
                                    // LoginContext, otherwise it falls to the toast branch.
                                    if (code == 0) {
                                        LoginUser loginUser = (LoginUser) data;
                                        new VisitorBindController3(controller.getViewControllerManager(),
                                                loginUser).startConvertFlow();
                                    } else if (code == 36100 && data instanceof LoginContext) {
                                        LoginContext loginContext = (LoginContext) data;
                                        new UserUpgradeFlowController(controller.getViewControllerManager(),
                                                loginContext).showAccountConfirm();

                                    } else {
                                        // On 36005 the placeholder is cleared, which also drops
                                        // the tag, and the sign on currentAccount's token is
                                        // blanked, so this entry no longer counts as having a
                                        // saved sign.
                                        if (code == 36005) {
                                            // 清空密码及保存的登录信息
                                            passEdit.setText("");
                                            currentAccount.getAutoLoginToken().setAutoLoginSign("");
                                        }
                                        ToastUtil.show(controller.getContext(), msg);
                                        onRelease();
                                    }
                                }

                            });
                } else {
                    // Reached for any typed password or stale placeholder; the raw text is sent to
                    // AccountApi.login.
                    AccountApi.login(controller.getContext(), account,
                            password, new ResultCallback<Object>() {

                                @Override
                                public void onCallback(int code, String msg, Object data) {
                                    controller.loadStatusHide();
                                    if (code == 0) {
                                        // Success actions are recorded only on this path, not on
                                        // the saved-token path.
                                        ActionRecorder.getInstance(controller.getActivity()).record("login_91_success");
                                        ActionRecorder.getInstance(controller.getActivity()).record("login_success");
                                        LoginUser loginUser = (LoginUser) data;
                                        // 登录成功
                                        new VisitorBindController3(controller.getViewControllerManager(),
                                                loginUser).startConvertFlow();
                                    } else if (code == 32100 && data instanceof LoginContext) {
                                        // 提示用户升级
                                        LoginContext loginContext = (LoginContext) data;
                                        // 32100 opens account confirmation and 32101 opens the SMS
                                        // upgrade view, each only when the data is a LoginContext;
                                        // other combinations reach the toast branch.
                                        new UserUpgradeFlowController(controller.getViewControllerManager(),
                                                loginContext).showAccountConfirm();
                                    } else if (code == 32101 && data instanceof LoginContext) {
                                        // 短信升级
                                        LoginContext loginContext = (LoginContext) data;
                                        new UserUpgradeFlowController(controller.getViewControllerManager(),
                                                loginContext).showSmsUpgradeView();
                                    } else {
                                        // Failures show the server message as given and then call
                                        // the empty onRelease hook; the typed fields stay as they
                                        // are.
                                        ToastUtil.show(controller.getContext(), msg);
                                        onRelease();
                                    }
                                }

                            });
                }
            }
        });

        // With third-party login off, the whole icon row is hidden and no icon gets a listener.
        if (thirdPartyEnabled) {
            otherAccountLayout.setVisibility(View.VISIBLE);
            logoIcon.setVisibility(View.GONE);
            qqLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each icon passes its own type string to fetchThirdPartyConfig, matching the
                    // values listed on that method.
                    fetchThirdPartyConfig("5");
                }
            });
            renrenLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fetchThirdPartyConfig("4");
                }
            });
            sinaLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fetchThirdPartyConfig("1");
                }
            });
            txweiboLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fetchThirdPartyConfig("3");
                }
            });
        } else {
            otherAccountLayout.setVisibility(View.GONE);
            logoIcon.setVisibility(View.GONE);
        }

        // The 2 is passed through unchanged to AccountApi, as in requestFindPassUrl; the reply
        // arrives later, after the constructor has returned.
        AccountApi.loadHistoryAccounts(controller.getContext(), 2, new ResultCallback() {


            @Override
            public void onCallback(int resultCode, String resultMsg, Object data) {
                // Unchecked cast of the callback data to a list of PassportInfo.
                List<PassportInfo> authInfoList = (List<PassportInfo>) data;
                handleAccountList(resultCode, resultMsg, authInfoList);

            }


            public void handleAccountList(int code, String msg, List<PassportInfo> authInfoList) {

                // A failed history request is ignored silently, leaving the fields and the arrow
                // as the layout defines them.
                if (code != 0) {
                    return;
                }

                if (authInfoList != null && authInfoList.size() > 0) {
                    // Prefills only when both fields are still empty, so anything typed before the
                    // async reply arrives is kept.
                    if (TextUtils.isEmpty(accountEdit.getText()) && TextUtils.isEmpty(passEdit.getText())) {
                        // The first entry of the list is taken as the default account.
                        currentAccount = authInfoList.get(0);
                        accountEdit.setText(currentAccount.getAccount());
                        // With no token or an empty sign the password is left empty; otherwise a
                        // placeholder stands in for the saved credential.
                        if (currentAccount.getAutoLoginToken() == null || TextUtils.isEmpty(currentAccount.getAutoLoginToken().getAutoLoginSign())) {
                            passEdit.setText("");
                        } else {
                            String md5Pass = Md5Util.md5Hex(currentAccount.getAccount().getBytes());
                            // MD5 hex is 32 characters long, so the 12-character substring is
                            // always in range.
                            passEdit.setText(md5Pass.substring(0, 12));
                            // Set after setText on purpose, because the password watcher clears
                            // the tag on every text change.
                            passEdit.setTag(md5Pass);
                        }
                    }
                    // The adapter gets the same list object the callback received.
                    historyView = new AccountHistoryAdapter(controller


                            .getContext(), authInfoList);
                    // attach the history list to its layout
                    historyView.attachTo(historyLayout, new AccountHistoryAdapter.DismissListener() {


                        @Override
                        public void onDismiss() {
                            // hide history list and clear inputs
                            historyLayout.setVisibility(View.GONE);
                            // Dismissing the list hides the arrow itself, not just the list, and
                            // clears both fields; clearing the password also drops the tag.
                            accountArrow.setVisibility(View.GONE);
                            accountEdit.setText("");
                            passEdit.setText("");

                        }
                    });
                    historyView.setOnItemClickListener(new AccountHistoryAdapter.ItemClickListener() {

                        @Override
                        public void onItemClick(PassportInfo itemAccount) {
                            // Selecting an entry applies the same fill rules as the initial
                            // prefill, then closes the list.
                            currentAccount = itemAccount;
                            accountEdit.setText(itemAccount.getAccount());
                            if (currentAccount.getAutoLoginToken() == null || TextUtils.isEmpty(currentAccount.getAutoLoginToken().getAutoLoginSign())) {
                                passEdit.setText("");
                            } else {
                                String md5Pass = Md5Util.md5Hex(itemAccount.getAccount().getBytes());
                                passEdit.setText(md5Pass.substring(0, 12));
                                passEdit.setTag(md5Pass);
                            }
                            // hide history list
                            historyLayout.setVisibility(View.GONE);
                            // Resets the arrow icon here because closing the list directly
                            // bypasses the arrow's toggle.
                            accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                        }
                    });
                    historyView.setOnItemDeleteListener(new AccountHistoryAdapter.ItemDeleteListener() {

                        @Override
                        public void onItemDelete(PassportInfo itemAccount) {
                            String itemName = itemAccount.getAccount();
                            String history = accountEdit.getText().toString();
                            // Fields are cleared only when the deleted entry is the account
                            // currently shown.
                            if (itemName.equals(history)) {
                                accountEdit.setText("");
                                passEdit.setText("");
                            }

                        }
                    });
                    // The arrow becomes visible only once a non-empty history list is attached.
                    accountArrow.setVisibility(View.VISIBLE);
                }

            }
        });

        // Sets the initial button state before any text change happens.
        updateLoginButton();
    }


    /**
     * update login
     */
    private void updateLoginButton() {
        // Enables the button whatever the field contents; empty input is caught by the checks in
        // the login click handler.
        loginButton.setEnabled(true);
    }


    /**
     * get ThirdPartyConfig
     *
     * @param type 5(qq) ,4(人人) ,1(新浪微博）,3(腾讯微博）
     */
    private void fetchThirdPartyConfig(String type) {
        // Shows loading with no message; handleConfigResult hides it before acting on the result.
        controller.loadStatusShow(null);
        AccountApi.getThirdPartyConfig(controller.getContext(), type, new ResultCallback() {

            @Override
            public void onCallback(int i, String s, Object data) {
                ThirdPartyConfig thirdPartyConfig = (ThirdPartyConfig) data;
                handleConfigResult(i,s,thirdPartyConfig);
            }

            public void handleConfigResult(int code, String msg, ThirdPartyConfig config){
                controller.loadStatusHide();
                // Code 0 starts the provider login with the fetched config; any other code shows
                // the server message as a toast.
                if (code == 0) {
                    showThirdPartyLogin(config);
                } else {
                    ToastUtil.show(controller.getContext(), msg);
                }
            }
        });
    }

    /**
     * Launch ThirdParty Activity
     */
    private void showThirdPartyLogin(ThirdPartyConfig config) {
        ((LoginActivity) controller.getActivity()).setOnActivityResultListener(new LoginActivity.ActivityResultListener() {

            // The listener removes itself first, so it handles exactly one result, even one whose
            // request code does not match.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                ((LoginActivity)controller.getActivity()).setOnActivityResultListener(null);
                if (REQUEST_CODE_THIRD_PARTY == requestCode) {
                    // A result without the result-code extra is dropped without feedback.
                    if (data != null && data.hasExtra("set_result_intent_key_result_code")) {
                        // The default of -1 matches none of the branches, so a malformed result
                        // does nothing.
                        int code = data.getIntExtra("set_result_intent_key_result_code", -1);
                        // Code 0 carries a LoginUser parcel for VisitorBindController3; 37103
                        // opens ThirdPartyNoBindViewController.
                        if (code == 0) {
                            LoginUser user = (LoginUser) data.getParcelableExtra("set_result_intent_key_result_data");
                            new VisitorBindController3(controller.getViewControllerManager(),
                                    user).startConvertFlow();
                        } else if (code == 37103) {
                            controller.showNextFromController(
                                    new ThirdPartyNoBindViewController(controller.getViewControllerManager()),
                                    null);
                        } else if (code == 37100) {
                            // 37100 and 37101 carry a LoginContext parcel, leading to account
                            // confirmation or the SMS upgrade view; any other code is ignored.
                            LoginContext loginContext = (LoginContext) data.getParcelableExtra("set_result_intent_key_result_data");
                            new UserUpgradeFlowController(controller.getViewControllerManager(),
                                    loginContext).showAccountConfirm();
                        } else if (code == 37101) {
                            LoginContext loginContext = (LoginContext) data.getParcelableExtra("set_result_intent_key_result_data");
                            new UserUpgradeFlowController(controller.getViewControllerManager(),
                                    loginContext).showSmsUpgradeView();
                        }
                    }
                }
            }
        });
        // The result listener is registered before launching, and both casts require the hosting
        // activity to be a LoginActivity.
        ThirdPartyLoginActivity.showForResult(controller.getActivity(), REQUEST_CODE_THIRD_PARTY,
                config);

    }


    /**
     * called after a failed login; does nothing
     */
    private void onRelease() {

    }


    public View getView(){
        // rootView is already set by the constructor; rebuilding it here would inflate a fresh
        // layout, rebind every listener and request history again.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }


}
