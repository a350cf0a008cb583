/*
 * Builds and drives a form that turns a guest account into a Baidu passport account. initViews
 * inflates the layout, finds the account, password and verify-code widgets, and wires their
 * listeners through bindListeners; getView gives the root view to the host. Each text field
 * follows the same rules: its underline colour follows focus, and its delete button follows focus
 * and text. Tapping the login button asks AccountApi whether the guest may upgrade, then opens a
 * username login whose result comes back to onLoginResult. On success the SAPI session's username
 * and bduss go to upgradeGuestAccount, and the outcome is passed to bindCallback.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.widget.AccountHistoryAdapter;
import com.baidu.platformsdk.account.util.AccountLoginManager;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

/**
 * 访客【账号】
 *
 */
public class VisitorBindController implements View.OnTouchListener, LoginResultListener {
    public View rootView;
    public EditText focusEdit;
    public EditText accountEdit;
    public ImageView accountDelButton;
    public EditText passEdit;
    public TextView findPassView;
    public LinearLayout verifyCodeLayout;
    public ImageView arrowView;
    public ImageView passDelButton;
    public EditText verifyCodeEdit;
    public ImageView verifyCodeDelButton;
    public ImageView verifyCodeImage;
    public ImageView verifyCodeLoading;
    public ImageView changeVerifyCodeButton;
    public LinearLayout loginButton;
    public LinearLayout historyLayout;
    public View accountLine;
    public View passLine;
    public View verifyCodeLine;
    public Context context;
    public ViewController viewController;
    public AccountHistoryAdapter accountCallback;
    public boolean showHistory;
    public LoginResultListener bindCallback;
    /**
     * Starts at 1 in the constructor.
     */
    public PassportInfo loginListener;
    public int state;

    /**
     * initViews runs last because it reads viewController to get the Context, so the assignments
     * above must come first; the view tree therefore exists as soon as construction ends.
     */
    public VisitorBindController(ViewController viewController, boolean showHistory,
                                 LoginResultListener bindCallback) {
        this.viewController = viewController;
        this.showHistory = showHistory;
        this.bindCallback = bindCallback;
        state = 1;
        initViews();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the image and the spinner keep their layout space and
     * the row does not jump when they swap. The spinner's background must be an AnimationDrawable,
     * or the casts below throw ClassCastException.
     */
    private void setVerifyCodeLoading(boolean loading) {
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
     * Must run after initViews has looked up every widget, because each listener is attached to a
     * looked-up view and a missing id would fail here with a NullPointerException.
     */
    private void bindListeners() {

        accountEdit.setOnTouchListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete button shows only while the field has focus and holds text. For
                // example, typing "a" shows it, and erasing back to "" hides it.
                if (accountEdit.isFocused() && editable.length() > 0) {
                    accountDelButton.setVisibility(View.VISIBLE);
                } else {
                    accountDelButton.setVisibility(View.INVISIBLE);
                }
                refreshLoginButton();
            }
        });

        // Focus changes do not fire the text watcher, so the delete-button rule is checked again
        // here as well as swapping the underline colour.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(context,"bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(context,
                            "bdp_color_c1c1c1"));
                }
                if (focus && accountEdit.getText().length() > 0) {
                    accountDelButton.setVisibility(View.VISIBLE);
                } else {
                    accountDelButton.setVisibility(View.INVISIBLE);
                }

            }
        });
        // Clearing the account also empties the password. Each setText fires its field's watcher,
        // which hides that delete button and refreshes the login button.
        accountDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
                passEdit.setText("");
            }
        });

        // The history panel closes only when focusEdit loses focus. The arrow handler below gives
        // focusEdit focus when it opens the panel, so tapping any other field closes the panel
        // again.
        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    arrowView.setImageResource(ResourceUtil.getDrawableId(context,
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles: a visible panel is hidden with the unfold icon, and a hidden
                // one is shown with the fold icon.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    arrowView.setImageResource(ResourceUtil.getDrawableId(context,
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);

                } else {
                    arrowView.setImageResource(ResourceUtil.getDrawableId(context,
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusEdit.requestFocus();
                }
            }
        });

        passEdit.setOnTouchListener(this);

        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (passEdit.isFocused() && editable.length() > 0) {
                    passDelButton.setVisibility(View.VISIBLE);
                } else {
                    passDelButton.setVisibility(View.INVISIBLE);
                }
                refreshLoginButton();
                // Every edit of the password clears any tag stored on the field, so a tag set
                // earlier does not outlive a change to the text.
                passEdit.setTag(null);
            }
        });

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    passLine.setBackgroundResource(ResourceUtil.getColorId(context,"bdp_color_296cfe"));
                } else {
                    passLine.setBackgroundResource(ResourceUtil.getColorId(context,
                            "bdp_color_c1c1c1"));
                }
                if (focus && passEdit.getText().length() > 0) {
                    passDelButton.setVisibility(View.VISIBLE);
                } else {
                    passDelButton.setVisibility(View.INVISIBLE);
                }

            }
        });

        // Any editor action, whatever its id, only hides the soft keyboard. Returning true
        // consumes it, so the IME's default handling does not run.
        passEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                viewController.getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passEdit.setText("");
            }
        });

        findPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only records an analytics tag and does not navigate anywhere.
                TagRecorder.onTag(viewController.getActivity(), TagIds.getTag(9));
            }
        });


        verifyCodeEdit.setOnTouchListener(this);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (verifyCodeEdit.isFocused() && editable.length() > 0) {
                    verifyCodeDelButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDelButton.setVisibility(View.INVISIBLE);
                }
                refreshLoginButton();
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    verifyCodeLine.setBackgroundResource(ResourceUtil.getColorId(context,
                            "bdp_color_296cfe"));
                } else {
                    verifyCodeLine.setBackgroundResource(ResourceUtil.getColorId(context,
                            "bdp_color_c1c1c1"));
                }
                if (focus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeDelButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDelButton.setVisibility(View.INVISIBLE);
                }

            }
        });
        verifyCodeDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCodeEdit.setText("");
            }
        });

        changeVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records its analytics tag before calling onLoginSkipped.
                TagRecorder.onTag(viewController.getActivity(), TagIds.getTag(92));
                onLoginSkipped();
            }
        });
        loginButton.setOnTouchListener(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.baidu.platformsdk.analytics.ActionLogger.logEvent("actionname", "guest_up_baidu_click", "sdkvdetail");
                ActionRecorder.getInstance(viewController.getActivity()).record("guest_up_baidu_click");
                // The eligibility check is the first step of the upgrade: success moves on to the
                // username login, and failure shows the server message. Both branches hide the
                // loading state that is shown just before the request.
                final ContextCallback callBack = new ContextCallback(context) {

                    @Override
                    public void onFailure(Context context, int errorcode, String errmsg) {
                        ToastUtil.show(context, errmsg);
                        viewController.loadStatusHide();
                    }

                    @Override
                    public void onSuccess(Context context) {
                        openUsernameLogin();
                        viewController.loadStatusHide();
                    }
                };
                // Shown before the request so the loading overlay is up before either callback can
                // hide it.
                viewController.loadStatusShow(null);
                AccountApi.checkGuestUpgrade(context, callBack);
            }
        });

        refreshLoginButton();
    }

    /**
     * Passing this as the listener means the login outcome comes back through onLoginResult rather
     * than through a return value here.
     */
    private void openUsernameLogin() {
        ActionRecorder.getInstance(viewController.getActivity()).record("guest_up_baidu_click");
        // Passing this as the result listener means the login outcome comes back through
        // onLoginResult, not through a return value here.
        AccountLoginManager accountLoginManager = new AccountLoginManager(viewController.getActivity(), this);
        accountLoginManager.startLogin("extra_login_with_username");
    }

    @Override
    public void onLoginResult(int code, String msg, Object data) {
        if (code == 0) {
            loginWithSession();
        } else {
            Logger.log("BaiduPlatformSDK", "pass login fail");
            // A null message falls back to the localized bdp_error_fail_login string, so the toast
            // always has text.
            if (msg == null) {
                msg = viewController.getActivity().getString(ResourceUtil.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtil.show(viewController.getContext(), msg);
        }
    }

    private void onLoginSkipped() {

    }

    /**
     * Reads the session that the passport login just created and sends its username and bduss to
     * the server as the upgrade. Call it only after a successful login, because account is
     * dereferenced without a check.
     */
    private void loginWithSession() {
        viewController.loadStatusShow(ResourceUtil.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String userid = account.bduss;
        String username = account.username;
        AccountApi.upgradeGuestAccount(viewController.getContext(), username, userid, new com.baidu.platformsdk.ResultCallback<Object>() {

            @Override
            public void onCallback(int code, String message, Object data) {
                // Hidden before branching, so every result code clears the overlay shown at the
                // start of this method.
                viewController.loadStatusHide();
                // Code 0 and any code other than 95 go to bindCallback. Code 95 only shows the
                // server message in a dialog whose dismiss handler does nothing, so the caller is
                // not notified in that case.
                if (code == 0) {
                    com.baidu.platformsdk.analytics.ActionLogger.logEvent("actionname", "guest_up_baidu_success", "sdkvdetail");
                    ActionRecorder.getInstance(viewController.getActivity()).record("guest_up_baidu_success");
                    if (bindCallback != null) {
                        bindCallback.onLoginResult(code, message, data);
                    }
                } else if (code == 95) {
                    DialogUtil.showDialog(viewController.getActivity(),message,new DismissCallback() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                } else {
                    if (bindCallback != null) {
                        bindCallback.onLoginResult(code, message, data);
                    }
                }

            }
        });
    }


    /**
     * Enables the button no matter what the fields hold, so every watcher call leaves it tappable
     * even with empty fields.
     */
    private void refreshLoginButton() {
        loginButton.setEnabled(true);
    }

    /**
     * Sets the finish result on the view controller manager to code 0, the bdp_passport_login
     * string and null data. The activity is not finished from here.
     */
    private void finishActivityWithResult() {
        Context context = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(
                0, context.getString(
                        ResourceUtil.getStringId(context,
                                "bdp_passport_login")),
                null
        );
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Inflates with a null parent, so the caller decides where rootView is attached. Ids are
     * resolved by name through ResourceUtil, and each call replaces every view field and binds
     * listeners to the new views.
     */
    public void initViews() {
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context,"bdp_view_controller_account_visitor_bind_bd_account"), null);
        focusEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,"edtFocus"));
        accountEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
                "edtAccount"));
        accountDelButton = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
                "imgAccountDel"));
        arrowView = (ImageView) rootView.findViewById(ResourceUtil.getId(context,"imgArrow"));
        passEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,"edtPass"));
        passDelButton = (ImageView) rootView.findViewById(ResourceUtil.getId(context,"imgPassDel"));
        findPassView = (TextView) rootView.findViewById(ResourceUtil.getId(context,"txtFindPass"));
        verifyCodeLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context,
                "linVerifycode"));
        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
                "edtVerifycode"));
        verifyCodeDelButton = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
                "imgVerifycodeDel"));
        verifyCodeImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
                "imgVerifycode"));
        verifyCodeLoading = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
                "imgVerifycodeLoading"));
        changeVerifyCodeButton = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
                "imgChangeVerifycode"));
        loginButton = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context,
                "btnLogin"));
        historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context,
                "linHistory"));
        accountLine = rootView.findViewById(ResourceUtil.getId(context,"line_account"));
        passLine = rootView.findViewById(ResourceUtil.getId(context,"line_pass"));
        verifyCodeLine = rootView.findViewById(ResourceUtil.getId(context,
                "line_Verifycode"));
        bindListeners();
    }

    /**
     * Builds the views lazily only when rootView is null. Because the constructor already calls
     * initViews, this normally returns the existing tree.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }


    /**
     * Toggles the verify-code row: GONE removes it from layout entirely, unlike INVISIBLE, and the
     * login button is refreshed afterward.
     */
    private void setHistoryVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }

        refreshLoginButton();
    }

    /**
     * A callback contract for login, cancel and bind events. Both onLogin and onBind receive the
     * entered username and password as plain strings.
     */
    public interface BindListener {

        void onLogin(String username, String password);

        void onCancel();

        void onBind(String username, String password);
    }


}
