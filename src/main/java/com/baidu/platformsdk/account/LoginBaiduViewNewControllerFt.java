/*
 * Runs a login screen that inflates one layout with a title, back button, close button, content
 * area and bottom area, then swaps one reusable sub-view at a time into the content area. Each
 * show method sets the content height, title, button visibility, currentPage and showingSubView
 * together, and onBackPressed and the button listeners read those two fields to decide where to go
 * and what to record. Guest, phone, account and third-party flows call AccountApi and then either
 * finish the activity with a result or hand the returned LoginUser to VisitorBindController3.
 * onCreateView must run before onInitView, because it finds the views and registers the
 * package-added receiver that onDestory unregisters.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.download.WxPayDownloader;
import com.baidu.platformsdk.account.login.LoginAccountView;
import com.baidu.platformsdk.account.login.PhoneLoginView2;
import com.baidu.platformsdk.account.login.ThirdPartyLoginView;
import com.baidu.platformsdk.account.login.WankeDownloadController;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.AppUtils;
import com.baidu.platformsdk.account.util.AccountLoginManager;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.util.FileUtil2;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.kkauth.KkAuthCallback;
import com.baidu.platformsdk.kkauth.KKAuthActivity;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.InstallDialog;
import com.baidu.platformsdk.wxpay.AuthActivity;
import com.baidu.platformsdk.wxpay.QQAuthActivity;
import com.baidu.platformsdk.wxpay.IAuthCallback;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import com.baidu.platformsdk.analytics.ActionLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 登录百度passport的页面，包含第三方登录方式
 */
public class LoginBaiduViewNewControllerFt extends ViewController implements LoginResultListener {
    /**
     * Value that marks a config switch as off; showDefaultLoginView compares the getCallbackUrl
     * and getPayMode values against it to choose the shorter content height.
     */
    public final String flagOff = "0";//开关关闭
    public final String flagOn = "1";//开关打开

    /**
     * Code of the sub-view now in the content area: -1 default third-party view, 1 account login,
     * 2 register, 4 phone login, 6 install page. It stays 0 if the login mode is neither "0" nor
     * "1", so no page is shown. The back and close listeners, onBackPressed and cleanupKkInstall
     * all branch on it.
     */
    public int currentPage = 0;

    /**
     * Header and container views, looked up in onCreateView and null before it runs; every show
     * method dereferences them.
     */
    public TextView titleText;
    public ImageView closeButton;
    public LinearLayout contentLayout;
    public LinearLayout bottomLayout;

    /**
     * Two content heights built in onInitView from 205 dp and 146 dp; every show method assigns
     * one of them to contentLayout, so they must exist before any page is shown.
     */
    public LinearLayout.LayoutParams fullLayoutParams;
    public LinearLayout.LayoutParams shortLayoutParams;

    public FrameLayout backButton;

    public boolean backEnabled = true;
    /**
     * Kept as a field so the downloader started in downloadPlugin stays referenced after that
     * method returns.
     */
    public WxPayDownloader plugDownloader;
    /**
     * True only on the register and install pages; onBackPressed handles back only while it is
     * true, so on the other pages back is left to the caller.
     */
    public boolean showingSubView;
    public boolean wasShown = false;
    public String extraMessage;


    /**
     * Each dialog field holds the dialog most recently shown; the show methods dismiss the old one
     * before creating a new one, so at most one of each kind is open.
     */
    public InstallDialog installDialog;
    public InstallDialog notice91Dialog;
    /**
     * Sub-view holders built once in onInitView and reused, so switching pages re-adds the same
     * view objects and whatever they hold rather than building new ones.
     */
    public ThirdPartyLoginView defaultLoginView;
    public PhoneLoginView2 phoneLoginView;
    public WankeDownloadController kkLoginView;
    public RegisterBridetraView registerView;
    public LoginAccountView userLoginView;

    /**
     * Created lazily in registerInstallReceiver and reused if that method runs again.
     */
    public MyInstalledReceiver installReceiver;

    public LoginBaiduViewNewControllerFt(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    public View onCreateView(Activity activity) {
        // Resource IDs are resolved at runtime from their names through ResourceUtil, so the
        // layout and view names must exist in the host package or the lookups fail.
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity,
                "bdp_view_controller_account_login_baidu_new_ft"), null);

        backButton = (FrameLayout) root.findViewById(ResourceUtil.getId(activity, "fl_back"));
        titleText = (TextView) root.findViewById(ResourceUtil.getId(activity, "tv_title"));
        closeButton = (ImageView) root.findViewById(ResourceUtil.getId(activity, "iv_close"));
        contentLayout = (LinearLayout) root.findViewById(ResourceUtil.getId(activity, "ll_content"));
        bottomLayout = (LinearLayout) root.findViewById(ResourceUtil.getId(activity, "ll_bottom"));
        // Registration needs a live activity; it is paired with unregisterInstallReceiver in
        // onDestory so the receiver does not outlive the screen.
        registerInstallReceiver();
        return root;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        unregisterInstallReceiver();
    }

    @Override
    public void onInitView(Activity activity, View root) {
        // Records the entry event together with the supported channel list from SdkConfig before
        // any page is chosen.
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "variety_login");
        arg.put("msg", SdkConfig.getInstance().getSupportedChannels());
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(this.getActivity()).record("variety_login");

        // Heights are converted from dp to pixels for the current context, so they follow the
        // screen density.
        fullLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dp2px(getContext(), 205));
        shortLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dp2px(getContext(), 146));

        defaultLoginView = new ThirdPartyLoginView(this);
        phoneLoginView = new PhoneLoginView2(this, false);
        kkLoginView = new WankeDownloadController(this, false);
        registerView = new RegisterBridetraView(this, false);
        userLoginView = new LoginAccountView(this, false);
        // Clears the content area before the first page is chosen, so only the view picked below
        // is shown.
        contentLayout.removeAllViews();
        // Mode "0" opens the phone page and "1" the default third-party page; an empty or other
        // value leaves the content area empty with currentPage still 0.
        String accountMode = SdkConfig.getInstance().getLoginMode();
        if (!TextUtils.isEmpty(accountMode)) {
            if (TextUtils.equals(accountMode, "0")) {
                showPhoneLoginView();
            } else if (TextUtils.equals(accountMode, "1")) {
                showDefaultLoginView();
            }
        }


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a back event only for the register page (2) and the install page (6),
                // then defers to onBackPressed, whose return value is ignored here.
                if (getCurrentPage(LoginBaiduViewNewControllerFt.this) == 2) {
                    ActionLogger.log("actionname", "register_bridetra_back", "");
                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("register_bridetra_back");
                } else if (getCurrentPage(LoginBaiduViewNewControllerFt.this) == 6) {
                    ActionLogger.log("actionname", "login_kk_install_back", "");
                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_kk_install_back");
                }
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a close event for the phone page (4) or the account page (1); on other
                // pages the close button is hidden or nothing is logged, and the activity is
                // finished in every case.
                if (getCurrentPage(LoginBaiduViewNewControllerFt.this) == 4) {
                    ActionLogger.log("actionname", "login_duokuphone_off", "");
                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_duokuphone_off");
                } else if (1 == getCurrentPage(LoginBaiduViewNewControllerFt.this)) {
                    ActionLogger.log("actionname", "login_bridetra_off", "");
                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_bridetra_off");
                }
                finishActivityFromController();
            }
        });
    }

    @Override
    public void onResume(boolean animationEnd, Bundle bundle) {
        // Waits for the entry animation to finish before adjusting to the current orientation, so
        // layout is measured on the settled view.
        if (animationEnd) {
            onScreenOrientationChanged();
        }
    }

    /**
     * Static accessor the anonymous listeners use to read currentPage from the outer instance.
     */
    public static int getCurrentPage(LoginBaiduViewNewControllerFt newControllerFt) {
        return newControllerFt.currentPage;
    }

    /**
     * 手机登录
     */
    public void openPhoneLogin() {
        showPhoneLoginView();
    }

    /**
     * 注册
     */
    public void openRegister() {
        showRegisterView();
    }

    /**
     * 游客登录
     */
    public void loginAsGuest() {
        // Shows a loading status, then asks AccountApi for a guest login. On code 0 the callback
        // finishes the activity with result 0 and the passport-login message; on any other code it
        // shows msg as a toast and the user stays on this screen. The loading status is hidden
        // first in both cases.
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "start_login_guest");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("start_login_guest");
        loadStatusShow(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_login"));
        AccountApi.loginAsGuest(getContext(), new ResultCallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object result) {
                loadStatusHide();
                Context context = getContext();
                if (code == 0) {
                    //guest account
                    ActionLogger.log("actionname", "guest_set", "");
                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("guest_set");
                    setFinishActivityCallbackResult(0,
                            context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                } else {
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    /**
     * 账号登录
     */
    public void openUserLogin() {
        // Records the page tag for index 5 before the account page is shown.
        TagRecorder.onTag(getActivity(), TagIds.pageTag(5));
        showUserLoginView();
    }

    /**
     * QQ登录
     */
    public void openQqLogin() {
        loginWithQq();
    }

    /**
     * 微信登录
     */
    public void openWeixinLogin() {
        loginWithWeixin();
    }

    /**
     * KK登录
     */
    public void openKkLogin() {
        // Records the click, then starts KKAuthActivity. On errcode 0 the returned userToken is
        // exchanged through AccountApi.loginWithKk; on errcode 1 installation and version are
        // checked through AppUtils, and any other errcode is ignored.
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "login_kk_click");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_kk_click");
        KKAuthActivity.authLogin(getActivity(), "", "super", "code", new KkAuthCallback() {

            @Override
            public void onCallback(int errcode, String userToken) {
                if (errcode == 0) {
                    // The auth callback can arrive after the screen has closed, so it stops once
                    // getActivity returns null instead of calling into a dead context.
                    if (getActivity() == null || LoginBaiduViewNewControllerFt.this == null) {
                        return;
                    }
                    if (LoginBaiduViewNewControllerFt.this.getActivity() != null) {
                        AccountApi.loginWithKk(getContext(), userToken, new ResultCallback<Object>() {

                            @Override
                            public void onCallback(int resultCode, String resultDesc, Object data) {
                                // Both debug lines print resultDesc; resultCode itself is not
                                // logged here.
                                Logger.debug("result", "resultCode===" + resultDesc);
                                Logger.debug("result", "resultDesc===" + resultDesc);
                                if (LoginBaiduViewNewControllerFt.this == null) {
                                    return;
                                }
                                loadStatusHide();
                                // On code 0 both a KK-specific and a general success event are
                                // recorded, and the returned data is cast to LoginUser, so
                                // AccountApi must deliver that type on success.
                                if (resultCode == 0) {
                                    // 成功
                                    Hashtable<String, String> arg = new Hashtable<String, String>();
                                    arg.put("actionname", "login_kk_success");
                                    AnalyticsTracker.track("", arg);
                                    Hashtable<String, String> arg2 = new Hashtable<String, String>();
                                    arg2.put("actionname", "login_success");
                                    AnalyticsTracker.track("", arg2);
                                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_kk_success");
                                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_success");

                                    LoginUser user = (LoginUser) data;
                                    // The new VisitorBindController3 is built from this screen's
                                    // manager and drives the rest of the flow through
                                    // startConvertFlow.
                                    new VisitorBindController3(LoginBaiduViewNewControllerFt.this.getViewControllerManager(), user).startConvertFlow();
                                } else if (resultCode == 95) {
                                    // Code 95 shows resultDesc in a message dialog whose dismiss
                                    // callback does nothing more, so the user stays on the current
                                    // page; any other code shows a toast.
                                    DialogUtil.showMessageDialog(getContext(), resultDesc, new DismissCallback() {
                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                } else {
                                    ToastUtil.show(getContext(), resultDesc);
                                }
                            }
                        });
                    }
                } else if (errcode == 1) {
                    if (LoginBaiduViewNewControllerFt.this == null) {
                        return;
                    }
                    if (LoginBaiduViewNewControllerFt.this != null) {
                        if (AppUtils.isAppInstalled(LoginBaiduViewNewControllerFt.this.getContext(), "")) {
                            // A version code above 1 shows userToken as a long toast; a lower one
                            // shows the too-old notice and the install page, as does an app that
                            // is not installed.
                            if (AppUtils.getVersionCode(getContext(),
                                    "") > 1) {
                                ToastUtil.showLong(getContext(), userToken);
                            } else {
                                ToastUtil.showLong(getContext(), "玩刻版本过低");
                                openKkInstall();
                            }
                        } else {
                            openKkInstall();
                        }
                    }
                }

            }
        });
    }

    /**
     * 百度通行证登录
     */
    public void openBaiduLogin() {
        loginWithBaidu();
    }

    /**
     * KK安装页面
     */
    public void openKkInstall() {
        showKkInstallView();
    }


    /**
     * 第三方平台初始打开界面
     */
    public void openDefaultLogin() {
        showDefaultLoginView();
    }

    /**
     * Shows the install page at full height with back visible and close hidden; showingSubView is
     * set so back returns to the default view after cancelling the download.
     */
    private void showKkInstallView() {
        if (contentLayout != null) {
            contentLayout.setLayoutParams(fullLayoutParams);
        }
        getViewControllerManager().hideSoftInput();
        showingSubView = true;
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_login"));
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        contentLayout.removeAllViews();
        currentPage = 6;
        // Whether a file already exists at the save path is passed to getView, so the page can
        // reflect an earlier download; the boxed Boolean from fileExists is unboxed here.
        boolean isWkExist = (fileExists(WxPayDownloader.getWkSavePath())).booleanValue();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(kkLoginView.getView(isWkExist), params);

        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "login_kk_install");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_kk_install");

    }

    /**
     * Shows the account page with close visible and back hidden; because showingSubView is false,
     * onBackPressed leaves back to the caller on this page.
     */
    private void showUserLoginView() {
        if (contentLayout != null) {
            contentLayout.setLayoutParams(fullLayoutParams);
        }
        getViewControllerManager().hideSoftInput();
        showingSubView = false;
        titleText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_user_login"));
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        contentLayout.removeAllViews();
        contentLayout.addView(userLoginView.getView());
        currentPage = 1;

        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("");
    }

    /**
     * Records two events, one before the page is built and one after, so both are logged each time
     * the phone page opens, including when onBackPressed returns to it.
     */
    private void showPhoneLoginView() {

        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "variety_login_duokuphone");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("variety_login_duokuphone");


        if (contentLayout != null) {
            contentLayout.setLayoutParams(fullLayoutParams);
        }
        getViewControllerManager().hideSoftInput();
        // Close is visible here, so the close listener sees currentPage 4 and records the
        // phone-page close event.
        showingSubView = false;
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_login_by_phone"));
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        LinearLayout.LayoutParams paramsPhone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(phoneLoginView.getView(), paramsPhone);
        currentPage = 4;
        Hashtable<String, String> arg2 = new Hashtable<String, String>();
        arg2.put("actionname", "login_duokuphone");
        AnalyticsTracker.track("", arg2);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_duokuphone");

    }

    /**
     * The shorter height is chosen when each of the two switches is empty or "0"; any other value
     * on either one gives the full height. For example, callback value "0" with pay mode empty
     * gives short, while "1" with "0" gives full.
     */
    private void showDefaultLoginView() {
        // 两个第三方登录开关都为空或关闭时使用较矮的布局
        if (TextUtils.isEmpty(SdkConfig.getInstance().getCallbackUrl())
                && TextUtils.isEmpty(SdkConfig.getInstance().getPayMode())) {
            contentLayout.setLayoutParams(shortLayoutParams);
        } else if (TextUtils.equals(SdkConfig.getInstance().getCallbackUrl(), flagOff)
                && TextUtils.isEmpty(SdkConfig.getInstance().getPayMode())) {
            contentLayout.setLayoutParams(shortLayoutParams);
        } else if (TextUtils.equals(SdkConfig.getInstance().getPayMode(), flagOff)
                && TextUtils.isEmpty(SdkConfig.getInstance().getCallbackUrl())) {
            contentLayout.setLayoutParams(shortLayoutParams);
        } else if (TextUtils.equals(SdkConfig.getInstance().getCallbackUrl(), flagOff)
                && TextUtils.equals(SdkConfig.getInstance().getPayMode(), flagOff)) {
            contentLayout.setLayoutParams(shortLayoutParams);
        } else {
            contentLayout.setLayoutParams(fullLayoutParams);
        }
        getViewControllerManager().hideSoftInput();
        showingSubView = false;
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_login"));
        // Both back and close are hidden on this page, and currentPage -1 matches no case in
        // either listener or onBackPressed.
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        contentLayout.removeAllViews();
        contentLayout.addView(defaultLoginView.getView());
        currentPage = -1;
    }

    /**
     * Shows the register page with back visible and close hidden. It also hides the bottom area,
     * which onBackPressed shows again together with the close button before sending the user to
     * the phone page.
     */
    private void showRegisterView() {
        if (contentLayout != null) {
            contentLayout.setLayoutParams(fullLayoutParams);
        }
        getViewControllerManager().hideSoftInput();
        showingSubView = true;
        titleText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_register"));
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        contentLayout.removeAllViews();
        contentLayout.addView(registerView.getView());
        currentPage = 2;
        bottomLayout.setVisibility(View.INVISIBLE);
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "register_bridetra " + "");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("register_bridetra " + "");

    }

    /**
     * Static entry the anonymous login callbacks use to call resetLoginState on the outer
     * instance.
     */
    public static void resetLoginStateOf(LoginBaiduViewNewControllerFt controller) {
        controller.resetLoginState();
    }

    private void resetLoginState() {

    }

    private void showNextScreen() {
        GuestLoginController controller = new GuestLoginController(manager);
        manager.showNextWithoutStack(controller, null);
    }

    /**
     * Reads bduss and username from the current SapiAccountManager session, so a session must
     * already exist; onLoginResult calls this only after its code 0. The exchange result is tagged
     * as success or failure before the loading status is hidden.
     */
    private void loginWithSession() {
        loadStatusShow(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_login"));
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        String bduss = sapiAccount.bduss;
        String uid = sapiAccount.username;
        AccountApi.loginWithBduss(getContext(), uid, bduss, new ResultCallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                TagRecorder.onTag(getContext(),
                        TagIds.create(204).withResult(code == 0));
                loadStatusHide();
                Context context = getContext();
                // Code 0 finishes the activity with result 0; code 95 shows msg in a dialog and
                // resets on dismiss; any other code shows a toast and resets at once.
                if (code == 0) {
                    setFinishActivityCallbackResult(0,
                            context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                } else if (code == 95) {
                    DialogUtil.showMessageDialog(getActivity(), msg, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            resetLoginStateOf(LoginBaiduViewNewControllerFt.this);
                        }
                    });
                } else {
                    ToastUtil.show(getContext(), msg);
                    resetLoginStateOf(LoginBaiduViewNewControllerFt.this);
                }
            }
        });

    }

    /**
     * The plugin URL comes from SdkConfig.getExtraData; an empty value shows a long toast and
     * nothing is downloaded.
     */
    private void downloadPlugin() {
        String url = SdkConfig.getInstance().getExtraData();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showLong(getActivity(), "插件下载地址不合法!");
            return;
        }
        plugDownloader = new WxPayDownloader(getContext(), null);
        // The callback holds the controller weakly, so a download still running does not keep this
        // screen alive after it closes.
        plugDownloader.startPlugDownload(url, new PlugDownloadCallback(this, PlugDownloadCallback.MODE_SECONDARY));
    }

    /**
     * Records the click, then stops with a long toast if the client is not available. It also
     * stops when checkWeixinRequirements returns true, because that method has already opened an
     * install or update dialog.
     */
    private void loginWithQq() {
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "login_qq_click");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_qq_click");
        if (!AppUtils.isQQClientAvailable(getActivity())) {
            Hashtable<String, String> arg2 = new Hashtable<String, String>();
            arg2.put("actionname", "qq_not_installed");
            AnalyticsTracker.track("", arg2);
            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("qq_not_installed");
            ToastUtil.showLong(getActivity(),
                    (getActivity().getString(ResourceUtil.getStringId(getContext(), "bdp_game_need_install_qq"))));
            return;
        }

        if (checkWeixinRequirements()) {
            return;
        }

        QQAuthActivity.QQAuthLogin(getActivity(), "qq", new IAuthCallback() {

            @Override
            public void onCallback(int resultCode, String resultDesc, String authCode, String token) {
                // The loading status is shown for every result code; codes 0 to 3 hide it, at once
                // or after the exchange returns.
                loadStatusShow(ResourceUtil.getStringId(getActivity(), "bdp_amazing_loading"));
                Logger.debug("result", "resultCode===" + resultCode);
                Logger.debug("result", "resultDes===" + resultDesc);
                // The auth code and token are masked as "***" in logs; only whether they are empty
                // can be seen.
                Logger.debug("result", "authCode===" + (TextUtils.isEmpty(authCode) ? "" : "***"));
                Logger.debug("result", "token===" + (TextUtils.isEmpty(token) ? "" : "***"));
                if (resultCode == 0) {
                    // 获取授权码成功
                    AccountApi.loginWithQq(getActivity(), authCode, token, new ResultCallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            Logger.debug("result", "resultCode===" + resultCode);
                            Logger.debug("result", "resultDesc===" + resultDesc);
                            loadStatusHide();
                            if (resultCode == 0) {
                                // 成功
                                Hashtable<String, String> arg = new Hashtable<String, String>();
                                arg.put("actionname", "login_qq_success");
                                AnalyticsTracker.track("", arg);
                                Hashtable<String, String> arg2 = new Hashtable<String, String>();
                                arg2.put("actionname", "login_success");
                                AnalyticsTracker.track("", arg2);
                                ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_qq_success");
                                ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_success");

                                LoginUser user = (LoginUser) data;
                                new VisitorBindController3(LoginBaiduViewNewControllerFt.this.getViewControllerManager(), user).startConvertFlow();
                            } else if (resultCode == 95) {
                                DialogUtil.showMessageDialog(getActivity(), resultDesc, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else {
                                ToastUtil.show(getContext(), resultDesc);
                            }
                        }
                    });

                } else if (resultCode == 1 || resultCode == 2) {
                    // 授权失败时重新检查插件是否安装及版本
                    loadStatusHide();
                    checkWeixinRequirements();
                } else if (resultCode == 3) {
                    loadStatusHide();
                }
            }
        });
    }

    /**
     * Same sequence as loginWithQq: record the click, check that the app is available and the
     * plugin requirements are met, then start AuthActivity and exchange the returned auth code
     * through AccountApi.loginWithWeixin.
     */
    private void loginWithWeixin() {
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "login_weixin_click");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_weixin_click");
        if (!AppUtils.isWeixinAvilible(getActivity())) {
            Hashtable<String, String> arg2 = new Hashtable<String, String>();
            arg2.put("actionname", "weixin_not_installed");
            AnalyticsTracker.track("", arg2);
            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("weixin_not_installed");
            ToastUtil.showLong(getActivity(),
                    (getActivity().getString(ResourceUtil.getStringId(getContext(), "bdp_game_need_install_wx"))));
            return;
        }

        if (checkWeixinRequirements()) {
            return;
        }

        AuthActivity.AuthLogin(getActivity(), "", new IAuthCallback() {

            @Override
            public void onCallback(int resultCode, String resultDesc, String authCode, String token) {
                loadStatusShow(ResourceUtil.getStringId(getActivity(), "bdp_amazing_loading"));
                Logger.debug("result", "resultCode===" + resultCode);
                Logger.debug("result", "resultDes===" + resultDesc);
                Logger.debug("result", "authCode===" + (TextUtils.isEmpty(authCode) ? "" : "***"));
                if (resultCode == 0) {
                    // 获取授权码成功
                    AccountApi.loginWithWeixin(getActivity(), authCode, new ResultCallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            // Both debug lines print resultDesc; resultCode is not logged in this
                            // callback.
                            Logger.debug("result", "resultCode===" + resultDesc);
                            Logger.debug("result", "resultDesc===" + resultDesc);
                            loadStatusHide();
                            if (resultCode == 0) {
                                // 成功
                                Hashtable<String, String> arg = new Hashtable<String, String>();
                                arg.put("actionname", "login_weixin_success");
                                AnalyticsTracker.track("", arg);
                                Hashtable<String, String> arg2 = new Hashtable<String, String>();
                                arg2.put("actionname", "login_success");
                                AnalyticsTracker.track("", arg2);
                                ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity())
                                        .record("login_weixin_success");
                                ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_success");

                                LoginUser user = (LoginUser) data;
                                new VisitorBindController3(LoginBaiduViewNewControllerFt.this.getViewControllerManager(), user).startConvertFlow();
                            } else if (resultCode == 95) {
                                DialogUtil.showMessageDialog(getActivity(), resultDesc, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else {
                                ToastUtil.show(getContext(), resultDesc);
                            }
                        }
                    });

                } else if (resultCode == 1 || resultCode == 2) {
                    // 授权失败时重新检查插件是否安装及版本
                    loadStatusHide();
                    checkWeixinRequirements();
                } else if (resultCode == 3) {
                    loadStatusHide();
                }
            }
        });
    }

    /**
     * Returns true when it has opened an install or update dialog, so the caller must stop, and
     * false to let the login go on. With installed version 3 and remote "5" it opens the update
     * dialog and returns true; with remote "3" it returns false; with remote empty or "abc" it
     * shows the request error toast and returns false.
     */
    private boolean checkWeixinRequirements() {
        //安装了，优先检查版本号，没安装优先进行安装
        if (AppUtils.isAppInstalled(getActivity(), "com.baidu.platformsdk.wxpay")) {
            int localVersionCode = AppUtils.getVersionCode(getActivity(), "com.baidu.platformsdk.wxpay");
            // The required version arrives as a string from SdkConfig.getExitMode and is parsed
            // below; a value that is not a number is caught and treated like an empty one.
            String remoteVersionCode = SdkConfig.getInstance().getExitMode();

            if (!TextUtils.isEmpty(remoteVersionCode)) {
                try {
                    int serverVerCode = Integer.parseInt(remoteVersionCode); // 字符串转换成整型
                    if (serverVerCode > localVersionCode) {
                        showInstallDialog(getActivity().getString(ResourceUtil
                                        .getStringId(getActivity(), "bdp_game_need_update_bdhelp")),
                                getActivity().getString(ResourceUtil
                                        .getStringId(getActivity(), "bdp_paycenter_weixin_app_update")));
                        Hashtable<String, String> arg = new Hashtable<String, String>();
                        arg.put("actionname", "login_update");
                        AnalyticsTracker.track("", arg);
                        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_update");
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil
                            .getStringId(getActivity(), "bdp_request_data_error")));
                    return false;
                }
            } else {
                ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil
                        .getStringId(getActivity(), "bdp_request_data_error")));
                return false;
            }
        } else {
            // Without the package installed, the install dialog opens and true is returned, so the
            // login attempt ends here.
            showInstallDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(), "bdp_game_need_install_bdhelp")),
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "bdp_paycenter_weixin_app_install")));
            Hashtable<String, String> arg = new Hashtable<String, String>();
            arg.put("actionname", "login_install");
            AnalyticsTracker.track("", arg);
            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_install");
            return true;
        }
    }

    /**
     * Returns without registering when there is no activity. The filter needs the "package" data
     * scheme because package-added broadcasts carry a package: data URI; without the scheme the
     * filter would not match them.
     */
    private void registerInstallReceiver() {
        if (getActivity() == null) {
            return;
        }
        if (installReceiver == null) {
            installReceiver = new MyInstalledReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        getActivity().registerReceiver(installReceiver, filter);
    }

    /**
     * Acts only while the install page is shown: onBackPressed cancels the download and returns to
     * the default page, then the saved file is deleted, with any failure from the deletion
     * ignored.
     */
    private void cleanupKkInstall() {
        if (currentPage == 6) {
            onBackPressed();
            try {
                FileUtil2.deleteFile(WxPayDownloader.getWkSavePath());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skipped when the receiver was never created or the activity is gone, so onDestory can run
     * even if registration did not happen.
     */
    private void unregisterInstallReceiver() {
        if (installReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(installReceiver);
        }
    }


    /**
     * Download result handler that reaches the controller through a weak reference and does
     * nothing once the controller has been collected; a nonzero code shows msg as a long toast.
     */
    public static class PlugDownloadCallback implements IPayCallback {

        public final WeakReference<LoginBaiduViewNewControllerFt> controllerRef;
        public final int mode;

        /**
         * Mode values passed at construction; downloadPlugin passes MODE_SECONDARY.
         */
        public static final int MODE_PRIMARY = 0;
        public static final int MODE_SECONDARY = 1;

        public PlugDownloadCallback(LoginBaiduViewNewControllerFt controller, int mode) {
            this.controllerRef = new WeakReference<LoginBaiduViewNewControllerFt>(controller);
            this.mode = mode;
        }

        @Override
        public void onCallback(int code, String msg) {
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            LoginBaiduViewNewControllerFt controller = controllerRef.get();
            if (code == 0) {

                if (mode == MODE_PRIMARY) {
                }

            } else {
                ToastUtil.showLong(controller.getContext(), msg);
            }
        }
    }

    /**
     * Listens for package installs and, through a weak reference, hands a matching install to
     * onKkInstalled, so a registered receiver does not keep a closed screen in memory.
     */
    public static class MyInstalledReceiver extends BroadcastReceiver {

        public final WeakReference<LoginBaiduViewNewControllerFt> controllerRef;

        public MyInstalledReceiver(LoginBaiduViewNewControllerFt controller) {
            this.controllerRef = new WeakReference<LoginBaiduViewNewControllerFt>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // The data string is the package: URI from the broadcast; an empty one is ignored,
                // and a matching one triggers cleanup and then records the install event using the
                // broadcast's context.
                String packageName = intent.getDataString();
                if (!TextUtils.isEmpty(packageName)
                        && packageName.contains("")) {
                    onKkInstalled(controllerRef.get());

                    Hashtable<String, String> arg2 = new Hashtable<String, String>();
                    arg2.put("actionname", "login_kk_install_success");
                    AnalyticsTracker.track("", arg2);
                    ActionRecorder.getInstance(context).record("login_kk_install_success");
                }
            }

        }

    }

    /**
     * Static entry the receiver uses to reach the private cleanupKkInstall on the controller it
     * holds.
     */
    public static void onKkInstalled(LoginBaiduViewNewControllerFt controller) {
        controller.cleanupKkInstall();
    }

    /**
     * Records the click and starts AccountLoginManager with this screen as listener; the result
     * comes back through onLoginResult.
     */
    private void loginWithBaidu() {
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "login_baidu_click");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_baidu_click");

        AccountLoginManager accountLoginManager = new AccountLoginManager(getActivity(), this);
        accountLoginManager.startLogin("extra_login_with_username");
    }

    /**
     * On code 0 records success and goes on to loginWithSession to exchange the new session for an
     * SDK login. On failure a null resultDesc is replaced by the generic login-failure string
     * before the toast is shown.
     */
    @Override
    public void onLoginResult(int resultCode, String resultDesc, Object data) {
        if (resultCode == 0) {
            Hashtable<String, String> arg = new Hashtable<String, String>();
            arg.put("actionname", "login_baidu_success");
            AnalyticsTracker.track("", arg);
            Hashtable<String, String> arg2 = new Hashtable<String, String>();
            arg2.put("actionname", "login_success");
            AnalyticsTracker.track("", arg2);
            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_baidu_success");
            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_success");
            loginWithSession();
        } else {
            Logger.error("BaiduPlatformSDK", "pass login fail");
            if (resultDesc == null) {
                resultDesc = getActivity().getString(ResourceUtil.getStringId(getActivity(), "bdp_error_fail_login"));
            }
            ToastUtil.show(getContext(), resultDesc);
            resetLoginState();
        }
    }

    /**
     * Records the click and shows a one-button notice dialog only while the activity is not
     * finishing, since showing a dialog on a finishing activity fails. Any earlier notice dialog
     * is dismissed first, and the single button dismisses the dialog and records the close.
     */
    private void show91Dialog(String dialogMessage, String buttonText) {
        Hashtable<String, String> arg = new Hashtable<String, String>();
        arg.put("actionname", "login_91_click");
        AnalyticsTracker.track("", arg);
        ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_91_click");

        Activity activity = getActivity();
        if (!activity.isFinishing()) {
            if (notice91Dialog != null) {
                notice91Dialog.dismiss();
            }
            notice91Dialog = new InstallDialog(activity);
            notice91Dialog.setContent(dialogMessage);

            //设置按钮
            notice91Dialog.setButtonA(buttonText, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the dialog through the static accessor, so it dismisses whatever
                    // notice dialog the field holds at click time.
                    getNotice91Dialog(LoginBaiduViewNewControllerFt.this).dismiss();

                    Hashtable<String, String> arg = new Hashtable<String, String>();
                    arg.put("actionname", "login_91_off");
                    AnalyticsTracker.track("", arg);
                    ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_91_off");

                }
            });

            notice91Dialog.show();

            Hashtable<String, String> arg2 = new Hashtable<String, String>();
            arg2.put("actionname", "login_91_notice");
            AnalyticsTracker.track("", arg2);
            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_91_notice");
        }
    }

    /**
     * Static accessor the button listener uses to reach the current notice dialog.
     */
    public static InstallDialog getNotice91Dialog(LoginBaiduViewNewControllerFt loginControllerFt) {
        return loginControllerFt.notice91Dialog;
    }

    /**
     * Builds the install or update dialog from the given text, only while the activity is not
     * finishing, and dismisses any previous one. Button A cancels and records the cancel; button B
     * dismisses, starts downloadPlugin and records both the begin and success events at click
     * time, before any download result.
     */
    private void showInstallDialog(String content, String button) {
        Activity activity = getActivity();
        if (!activity.isFinishing()) {
            if (installDialog != null) {
                installDialog.dismiss();
            }
            installDialog = new InstallDialog(activity);
            installDialog.setContent(content);

            //设置按钮
            installDialog.setButtonA(
                    activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_alipay_cancel")),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getInstallDialog(LoginBaiduViewNewControllerFt.this).dismiss();

                            Hashtable<String, String> arg = new Hashtable<String, String>();
                            arg.put("actionname", "login_install_cancel");
                            AnalyticsTracker.track("", arg);
                            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_install_cancel");

                        }
                    });
            installDialog.setButtonB(
                    button,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getInstallDialog(LoginBaiduViewNewControllerFt.this).dismiss();
                            downloadPluginOf(LoginBaiduViewNewControllerFt.this);

                            Hashtable<String, String> arg = new Hashtable<String, String>();
                            arg.put("actionname", "login_install_begin");
                            AnalyticsTracker.track("", arg);
                            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_install_begin");

                            Hashtable<String, String> arg2 = new Hashtable<String, String>();
                            arg2.put("actionname", "login_install_success");
                            AnalyticsTracker.track("", arg2);
                            ActionRecorder.getInstance(LoginBaiduViewNewControllerFt.this.getActivity()).record("login_install_success");
                        }
                    });

            installDialog.show();
        }
    }

    public static boolean checkWeixinRequirementsOf(LoginBaiduViewNewControllerFt loginBaiduViewControllerFt) {
        return loginBaiduViewControllerFt.checkWeixinRequirements();
    }

    /**
     * Static accessors the dialog listeners use to reach the current install dialog and to start
     * the plugin download.
     */
    public static InstallDialog getInstallDialog(LoginBaiduViewNewControllerFt loginControllerFt) {
        return loginControllerFt.installDialog;
    }

    public static void downloadPluginOf(LoginBaiduViewNewControllerFt loginControllerFt) {
        loginControllerFt.downloadPlugin();
    }

    private void loginWithToken(String token) {
        loadStatusShow(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_login"));
        AccountApi.loginWithToken(getContext(), token, new ResultCallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                TagRecorder.onTag(getContext(),
                        TagIds.create(204).withResult(code == 0));
                loadStatusHide();
                if (code == 0) {
                    Context context = getContext();
                    setFinishActivityCallbackResult(0,
                            context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                } else if (code == 95) {
                    DialogUtil.showMessageDialog(getActivity(), msg, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            resetLoginStateOf(LoginBaiduViewNewControllerFt.this);
                        }
                    });
                } else {
                    ToastUtil.show(getContext(), msg);
                    resetLoginStateOf(LoginBaiduViewNewControllerFt.this);
                }
            }
        });
    }

    /**
     * Public entry that shows the notice dialog with the caller's message and button text.
     */
    public void open91Dialog(String dialogMessage, String buttonText) {
        show91Dialog(dialogMessage, buttonText);
    }

    /**
     * File.exists is true for a file or a directory at the path, so either counts as present.
     */
    private Boolean fileExists(String filePath) {
        Boolean isExist = false;
        File wksaveDir = new File(filePath);
        if (wksaveDir.exists()) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Consumes back only while showingSubView is true, after restoring the bottom area and close
     * button. Page 1 returns to the account page, 2 and 4 to the phone page, and 6 cancels the
     * download and returns to the default page. Each target page clears showingSubView, so from
     * register a first back opens the phone page and a second returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (showingSubView) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
            switch (currentPage) {
                case 1:
                    showUserLoginView();
                    break;
                case 2:
                    showPhoneLoginView();
                    break;
                case 4:
                    showPhoneLoginView();
                    break;
                case 6:
                    if (kkLoginView != null) {
                        kkLoginView.cancelDownload();
                    }
                    showDefaultLoginView();
                    break;
            }
            return true;
        }
        // Returning false tells the caller that back was not handled here.
        return false;
    }
}
