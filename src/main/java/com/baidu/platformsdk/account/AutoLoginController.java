/*
 * Drives the account auto-login screen. After inflating its view, it either logs in with a saved
 * passport token (startAutoLogin) or waits for a cloud access token to appear and logs in with
 * that (startCloudLogin). Each login result goes through a DelayedCallback, which holds it until a
 * minimum on-screen time has passed. From there, success finishes the activity, and a failure
 * leads to a retry, an upgrade or bind flow, or the Baidu login screen via requestAccountAuth. On
 * the cloud path, a CloudLoginPoller thread shares the polling, elapsedTime, accessToken, callback
 * and loginTask fields with the main thread. onCreateView must run before any start or show
 * method, because those write to the views it looks up.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.account.cloud.CloudAccountStore;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.Cancellable;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;

import com.baidu.platformsdk.analytics.ActionLogger;

import java.util.Hashtable;

public class AutoLoginController extends ViewController {
    public TextView accountText;
    public String accessToken;
    public TextView changeAccountText;
    /**
     * Result router for the cloud path, created in startPolling and read by every poller thread.
     * It stays null until startCloudLogin runs; while it is null, the poller posts no result.
     */
    public DelayedCallback callback;
    public Context context;
    public TextView loadingText;
    /**
     * Pending API request, cancelled and cleared by onDestory. On the cloud path the poller thread
     * writes it; otherwise showLoginStatus and startAutoLogin do.
     */
    public Cancellable loginTask;
    public TextView loginTypeText;
    public Thread pollThread;
    public LinearLayout loginLayout = null;
    /**
     * Counts cloud timeouts (-1001) in a row. The second one abandons cloud login and opens
     * account auth. Every other outcome resets it to 0.
     */
    public int retryCount = 0;
    /**
     * Set by the change-account link. Once it is true, the delayed token login in startAutoLogin
     * is skipped.
     */
    public boolean cancelled = false;
    /**
     * Milliseconds the poller counts as spent. It grows by 3000 on each pass, and the round ends
     * at 6000.
     */
    public int elapsedTime = 0;
    /**
     * Loop flag for CloudLoginPoller. It is cleared when a token is found or time runs out, and
     * set again before a retry thread starts.
     */
    public boolean polling = true;

    /**
     * Runs onDelayElapsed no earlier than 3000 ms after the object was constructed, which gives
     * the user time to tap change account.
     */
    public abstract class DelayedAction {
        public long startTime = SystemClock.elapsedRealtime();

        public abstract void onDelayElapsed();

        DelayedAction() {
        }

        public void runAfterMinimumDelay() {
            // Example: built at 10000 ms and called at 10500 ms gives 2500, so the action is
            // posted 2500 ms later. If it is called at 13000 ms or later, it runs at once on the
            // calling thread.
            long remainingDelay = 3000 - (SystemClock.elapsedRealtime() - this.startTime);
            if (remainingDelay > 0) {
                // new Handler() binds to the calling thread's Looper, so that thread must have
                // one, and the delayed action runs on it.
                new Handler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        DelayedAction.this.onDelayElapsed();
                    }
                }, remainingDelay);
            } else {
                onDelayElapsed();
            }
        }
    }

    /**
     * Same minimum-time pattern for login results, with a 1000 ms floor measured from when the
     * callback object was created, not from when the request was sent.
     */
    public abstract class DelayedCallback {
        public long startTime = SystemClock.elapsedRealtime();

        public abstract void onResult(int code, String msg, Object data);

        DelayedCallback() {
        }

        public void postResult(int code, String msg, Object data) {
            // startTime is fixed at construction. A callback reused across retries, as the cloud
            // one is, therefore delivers later results with no delay once its first second has
            // passed.
            long remainingDelay = 1000 - (SystemClock.elapsedRealtime() - this.startTime);
            if (remainingDelay > 0) {
                // Bound to the thread that calls postResult. The poller calls it only inside
                // runOnUiThread, so cloud results arrive on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        DelayedCallback.this.onResult(code, msg, data);
                    }
                }, remainingDelay);
            } else {
                onResult(code, msg, data);
            }
        }
    }

    public AutoLoginController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * Looks up each view by resource name and stores it in the fields used by the show and start
     * methods. The change-account link starts hidden; only the non-guest auto-login path reveals
     * it.
     */
    @Override // com.baidu.platformsdk.controller.ViewController
    public View onCreateView(Activity act) {
        this.context = act;
        View contentView = LayoutInflater.from(act).inflate(ResourceUtil.getLayoutId(act, "bdp_view_controller_account_login_auto"), null);
        this.loginLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(act, "lin_account"));
        this.loginTypeText = (TextView) contentView.findViewById(ResourceUtil.getViewId(act, "txt_login_type"));
        this.accountText = (TextView) contentView.findViewById(ResourceUtil.getViewId(act, "txt_account"));
        this.loadingText = (TextView) contentView.findViewById(ResourceUtil.getViewId(act, "txt_now_logining"));
        this.changeAccountText = (TextView) contentView.findViewById(ResourceUtil.getViewId(act, "txt_change_account"));
        this.changeAccountText.setTextColor(Color.parseColor("#ff297bf6"));
        this.changeAccountText.setClickable(true);
        this.changeAccountText.setVisibility(View.INVISIBLE);
        this.changeAccountText.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The flag is set first so that the pending delayed token login sees it and is not
                // sent alongside the auth request.
                AutoLoginController.this.cancelled = true;
                AutoLoginController.this.requestAccountAuth();
            }
        });
        return contentView;
    }

    @Override // com.baidu.platformsdk.controller.ViewController
    public void onInitView(Activity act, View contentView) {
    }

    @Override // com.baidu.platformsdk.controller.ViewController
    public void onDestory() {
        super.onDestory();
        cancelLoginTask();
    }

    private void cancelLoginTask() {
        // The null check covers the cases where no request was started or it was already
        // cancelled. Clearing the field makes repeated calls do nothing.
        if (this.loginTask != null) {
            this.loginTask.cancel();
            this.loginTask = null;
        }
    }

    /**
     * Background loop that reads CloudAccountStore.accessToken once per pass until a token appears
     * or the time budget is used up. Trace from elapsedTime 0: pass 1 checks and moves to 3000,
     * pass 2 checks and moves to 6000, and pass 3 posts -1001. That makes two token checks before
     * failure.
     */
    public class CloudLoginPoller implements Runnable {
        CloudLoginPoller() {
        }

        @Override // java.lang.Runnable
        public void run() {
            while (AutoLoginController.this.polling) {
                if (AutoLoginController.this.elapsedTime >= 6000) {
                    AutoLoginController.this.polling = false;
                    // Callback delivery is moved to the main thread, where the Handler inside
                    // DelayedCallback finds a Looper.
                    AutoLoginController.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            if (AutoLoginController.this.callback != null) {
                                AutoLoginController.this.callback.postResult(-1001, AutoLoginController.this.getContext().getString(ResourceUtil.getStringId(AutoLoginController.this.getContext(), "bdp_get_userinfo_fail")), null);
                            }
                            ActionLogger.log("actionname", "cloud_login_failed", "sdkvdetail");
                            ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("cloud_login_failed");
                        }
                    });
                } else {
                    // The token is copied into the field before the test, so the value passed to
                    // loginWithAccessToken is the one that was checked.
                    AutoLoginController.this.accessToken = CloudAccountStore.accessToken;
                    if (!TextUtils.isEmpty(AutoLoginController.this.accessToken)) {
                        // The flag is cleared before the request is sent, so the loop ends after
                        // this pass and only one token login starts per round.
                        AutoLoginController.this.polling = false;
                        AutoLoginController.this.loginTask = AccountApi.loginWithAccessToken(AutoLoginController.this.getContext(), AutoLoginController.this.accessToken, new com.baidu.platformsdk.ResultCallback<Object>() {
                            @Override // com.baidu.platformsdk.ResultCallback
                            public void onCallback(int code, String msg, Object data) {
                                AutoLoginController.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override // java.lang.Runnable
                                    public void run() {
                                        if (AutoLoginController.this.callback != null) {
                                            AutoLoginController.this.callback.postResult(code, msg, data);
                                        }
                                    }
                                });
                            }
                        });
                        // These success events are recorded as soon as the request is sent, before
                        // its callback reports the outcome.
                        Hashtable<String, String> successEvent = new Hashtable<>();
                        successEvent.put("actionname", "cloud_login_success");
                        AnalyticsTracker.onEvent("sdkvdetail", successEvent);
                        Hashtable<String, String> loginEvent = new Hashtable<>();
                        loginEvent.put("actionname", "login_success");
                        AnalyticsTracker.onEvent("sdkvdetail", loginEvent);
                        ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("cloud_login_success");
                        ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("login_success");
                    }
                    // Only whether a token is present is logged, never the token itself
                    Logger.info("BaiduPlatformSDK", new StringBuilder("cloud game accesstoken:").append(TextUtils.isEmpty(CloudAccountStore.accessToken) ? "<none>" : "<present>").toString());
                }
                // Runs on every pass, including the one that ends polling. The loop then sleeps
                // once more and exits at the next flag check.
                AutoLoginController.this.elapsedTime += 3000;
                try {
                    // An interrupt is only printed. The loop goes on and stops only through the
                    // polling flag.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for the cloud path. It shows the logging-in text, installs the result router,
     * starts the first poller thread, then records the attempt.
     */
    public void startCloudLogin() {
        showLoggingIn();
        startPolling();
        Hashtable<String, String> event = new Hashtable<>();
        event.put("actionname", "cloud_login");
        AnalyticsTracker.onEvent("sdkvdetail", event);
        ActionRecorder.getInstance(getActivity()).record("cloud_login");
    }

    private void showLoggingIn() {
        this.loginLayout.setVisibility(View.VISIBLE);
        this.loadingText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_autologin_now_logining"));
    }

    private void showSsoLogin() {
        int loginType = ResourceUtil.getStringId(getContext(), "bdp_sso_login_title");
        this.loginLayout.setVisibility(View.VISIBLE);
        this.loginTypeText.setVisibility(View.VISIBLE);
        this.loginTypeText.setText(loginType);
        this.accountText.setVisibility(View.GONE);
        this.loadingText.setText(ResourceUtil.getStringId(getContext(), "bdp_sso_login_loading"));
    }

    /**
     * The router is built before the thread starts, so callback is already set when the poller
     * posts its first result.
     */
    private void startPolling() {
        this.callback = new DelayedCallback() {
            @Override // com.baidu.platformsdk.account.AutoLoginController.DelayedCallback
            public void onResult(int code, String msg, Object data) {
                if (code == 0) {
                    AutoLoginController.this.retryCount = 0;
                    AutoLoginController.this.setFinishActivityCallbackResult(code, msg, null);
                } else {
                    // -1001 is the code the poller posts on timeout. Trace: the first timeout
                    // makes retryCount 1, and if BDGameSDK.requestAuth() returns true, a fresh
                    // poller starts from elapsedTime 0. The second timeout makes it 2 and falls
                    // back to account auth.
                    if (code == -1001) {
                        AutoLoginController.this.retryCount++;
                        if (AutoLoginController.this.retryCount >= 2) {
                            SdkConstants.setLoggedOut(false);
                            AutoLoginController.this.requestAccountAuth();
                            // The counter is reset after the auth request, so a later cloud round
                            // starts again from 0.
                            AutoLoginController.this.retryCount = 0;
                            return;
                        }
                        // When requestAuth returns true, the poll state is reset for a new round
                        // and a new poller thread is created and started.
                        if (BDGameSDK.getInstance(AutoLoginController.this.context).requestAuth()) {
                            AutoLoginController.this.polling = true;
                            AutoLoginController.this.elapsedTime = 0;
                            AutoLoginController.this.pollThread = new Thread(new CloudLoginPoller());
                            AutoLoginController.this.pollThread.start();
                            Logger.info("BaiduPlatformSDK", "cloud game :" + AutoLoginController.this.getContext().getString(ResourceUtil.getStringId(AutoLoginController.this.getContext(), "bdp_get_userinfo_fail")));
                            return;
                        }
                        // Same fallback as for a second timeout, used when requestAuth declines
                        // the retry.
                        SdkConstants.setLoggedOut(false);
                        AutoLoginController.this.requestAccountAuth();
                        AutoLoginController.this.retryCount = 0;
                        return;
                    }
                    // Any other error ends the cloud attempt. It shows the server message, or a
                    // default text if that is empty, then finishes the activity with the error
                    // code.
                    AutoLoginController.this.retryCount = 0;
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.show(AutoLoginController.this.getContext(), ResourceUtil.getStringId(AutoLoginController.this.getContext(), "bdp_get_userinfo_fail"));
                    } else {
                        ToastUtil.show(AutoLoginController.this.getContext(), msg);
                    }
                    Logger.info("BaiduPlatformSDK", new StringBuilder("cloud game :").append(AutoLoginController.this.getContext().getString(ResourceUtil.getStringId(AutoLoginController.this.getContext(), "bdp_get_userinfo_fail"))).toString());
                    AutoLoginController.this.setFinishActivityCallbackResult(code, msg, null);
                }
            }
        };
        this.pollThread = new Thread(new CloudLoginPoller());
        this.pollThread.start();
    }

    /**
     * Records a tag, then shows the Baidu login controller through
     * showNextWithoutStackFromController.
     */
    private void showBaiduLogin() {
        TagRecorder.onTag(getActivity(), TagIds.getTag(2));
        ViewController controller = new LoginBaiduViewNewControllerFt(getViewControllerManager());
        showNextWithoutStackFromController(controller, null);
    }

    /**
     * Asks the account API for authorization. On success the Baidu login screen is shown; on
     * failure only the result text is shown as a toast and this screen stays.
     */
    private void requestAccountAuth() {
        AccountApi.requestAuth(this.context, new com.baidu.platformsdk.api.ContextCallback(this.context) {
            @Override // com.baidu.platformsdk.api.ContextCallback
            public void onSuccess(Context ctx) {
                AutoLoginController.this.showBaiduLogin();
            }

            @Override // com.baidu.platformsdk.api.ContextCallback
            public void onFailure(Context context, int code, String result) {
                ToastUtil.show(context, result);
            }
        });
    }

    /**
     * Hides the account row and shows the loading text instead of the logging-in text.
     */
    public void showLoadingState() {
        this.loginLayout.setVisibility(View.INVISIBLE);
        this.loadingText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_autologin_now_loading"));
    }

    /**
     * Fills the row for a login request passed in from outside. An empty name leaves the row's
     * visibility and name as they were. Source 2 picks the 91 label and 1 the dk label; other
     * values keep the current label. The task is stored so that onDestory can cancel it.
     */
    public void showLoginStatus(int source, String accountName, Cancellable loginTask) {
        if (!TextUtils.isEmpty(accountName)) {
            this.loginLayout.setVisibility(View.VISIBLE);
            this.accountText.setText(accountName);
        }
        if (2 == source) {
            this.loginTypeText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_autologin_type_91"));
        } else if (1 == source) {
            this.loginTypeText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_autologin_type_dk"));
        }
        this.loadingText.setText(ResourceUtil.getStringId(getContext(), "bdp_account_autologin_now_logining"));
        this.loginTask = loginTask;
    }

    /**
     * Logs in with a saved passport. Guests log in at once through loginWithAutoLogin and get no
     * change-account option. Other users see the link for at least 3000 ms through DelayedAction
     * before loginWithToken runs, unless they tap it. Both paths feed the same DelayedCallback.
     */
    public void startAutoLogin(final PassportInfo passportInfo) {
        // 0 means no label id, in which case the label's existing text stays.
        int loginType = 0;
        Hashtable<String, String> autoLoginEvent = new Hashtable<>();
        autoLoginEvent.put("actionname", "autologin");
        AnalyticsTracker.onEvent("sdkvdetail", autoLoginEvent);
        ActionRecorder.getInstance(getActivity()).record("autologin");
        final DelayedCallback callback = new DelayedCallback() {
            @Override // com.baidu.platformsdk.account.AutoLoginController.DelayedCallback
            public void onResult(int code, String msg, Object data) {
                if (code == 0) {
                    ActionLogger.log("actionname", "autologin_success", "sdkvdetail");
                    ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("autologin_success");
                    // Success analytics are split by the token's uid type, with a separate guest
                    // event added on top.
                    switch (passportInfo.getAutoLoginToken().getAutoLoginUidType()) {
                        case 0:
                            ActionLogger.log("actionname", "autologin_baidu_success", "sdkvdetail");
                            ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("autologin_baidu_success");
                            break;
                        case 1:
                            ActionLogger.log("actionname", "autologin_bridetra_success", "sdkvdetail");
                            ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("autologin_bridetra_success");
                            break;
                        case 2:
                            ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("autologin_91_success");
                            break;
                        default:
                            ActionLogger.log("actionname", "autologin_variety_success", "sdkvdetail");
                            ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("autologin_variety_success");
                            break;
                    }
                    if (passportInfo.isGuest()) {
                        ActionLogger.log("actionname", "autologin_guest_success", "sdkvdetail");
                        ActionRecorder.getInstance(AutoLoginController.this.getActivity()).record("autologin_guest_success");
                    }
                    // Only uid type 0 finishes directly. Any other type passes the LoginUser in
                    // data to VisitorBindController3 and runs its convert flow.
                    if (passportInfo.getAutoLoginToken().getAutoLoginUidType() != 0) {
                        new VisitorBindController3(AutoLoginController.this.getViewControllerManager(), (LoginUser) data).startConvertFlow();
                        return;
                    } else {
                        AutoLoginController.this.setFinishActivityCallbackResult(code, msg, null);
                        return;
                    }
                }
                // 36100 starts the upgrade confirmation only when data carries a LoginContext.
                // Otherwise it falls through to the generic failure path below.
                if (code == 36100 && data instanceof LoginContext) {
                    new UserUpgradeFlowController(AutoLoginController.this.getViewControllerManager(), (LoginContext) data).showAccountConfirm();
                    return;
                }
                // 95 shows the message in a dialog and requests account auth only after the dialog
                // is dismissed.
                if (code == 95) {
                    DialogUtil.showDialog(AutoLoginController.this.getActivity(), msg, new DismissCallback() {
                        @Override // com.baidu.platformsdk.account.util.DismissCallback
                        public void onDismiss() {
                            AutoLoginController.this.requestAccountAuth();
                        }
                    });
                    return;
                }
                // Every other failure requests account auth at once and shows the server message,
                // or a default auto-login failure text if that is empty.
                AutoLoginController.this.requestAccountAuth();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show(AutoLoginController.this.getContext(), ResourceUtil.getStringId(AutoLoginController.this.getContext(), "bdp_account_autologin_fail"));
                } else {
                    ToastUtil.show(AutoLoginController.this.getContext(), msg);
                }
            }
        };
        showLoggingIn();
        if (passportInfo.isGuest()) {
            this.accountText.setText(passportInfo.getMaskedDisplayName());
        } else {
            this.accountText.setText(passportInfo.getMaskedDisplayName());
        }
        // Picks the label and analytics event for the token's uid type. The default case records
        // the variety event and sets no label.
        switch (passportInfo.getAutoLoginToken().getAutoLoginUidType()) {
            case 0: {
                loginType = ResourceUtil.getStringId(getContext(), "bdp_account_autologin_type_baidu");
                Hashtable<String, String> event = new Hashtable<>();
                event.put("actionname", "autologin_baidu");
                AnalyticsTracker.onEvent("sdkvdetail", event);
                ActionRecorder.getInstance(getActivity()).record("autologin_baidu");
                break;
            }
            case 1: {
                loginType = ResourceUtil.getStringId(getContext(), "bdp_account_autologin_type_dk");
                Hashtable<String, String> event = new Hashtable<>();
                event.put("actionname", "autologin_bridetra");
                AnalyticsTracker.onEvent("sdkvdetail", event);
                ActionRecorder.getInstance(getActivity()).record("autologin_bridetra");
                break;
            }
            case 2:
                loginType = ResourceUtil.getStringId(getContext(), "bdp_account_autologin_type_91");
                ActionRecorder.getInstance(getActivity()).record("autologin_91");
                break;
            default: {
                Hashtable<String, String> event = new Hashtable<>();
                event.put("actionname", "autologin_variety");
                AnalyticsTracker.onEvent("sdkvdetail", event);
                ActionRecorder.getInstance(getActivity()).record("autologin_variety");
                loginType = 0;
                break;
            }
        }
        // The guest label overrides whatever the uid type chose.
        if (passportInfo.isGuest()) {
            loginType = ResourceUtil.getStringId(getContext(), "bdp_account_autologin_type_guest");
            Hashtable<String, String> event = new Hashtable<>();
            event.put("actionname", "autologin_guest");
            AnalyticsTracker.onEvent("sdkvdetail", event);
            ActionRecorder.getInstance(getActivity()).record("autologin_guest");
        }
        // Skipped for the default uid type when the user is not a guest, since loginType is still
        // 0.
        if (loginType != 0) {
            this.loginTypeText.setText(loginType);
        }
        if (passportInfo.isGuest()) {
            if (this.changeAccountText != null) {
                this.changeAccountText.setVisibility(View.INVISIBLE);
            }
            this.loginTask = AccountApi.loginWithAutoLogin(getContext(), null, passportInfo.getAutoLoginToken(), new com.baidu.platformsdk.ResultCallback<Object>() {
                @Override // com.baidu.platformsdk.ResultCallback
                public void onCallback(int code, String msg, Object data) {
                    callback.postResult(code, msg, data);
                }
            });
        } else {
            if (this.changeAccountText != null) {
                this.changeAccountText.setVisibility(View.VISIBLE);
            }
            // Once the minimum delay passes, the link turns grey and unclickable whether or not
            // the user cancelled, so it cannot be tapped after the token login begins.
            new DelayedAction() {
                @Override // com.baidu.platformsdk.account.AutoLoginController.DelayedAction
                public void onDelayElapsed() {
                    if (AutoLoginController.this.changeAccountText != null) {
                        AutoLoginController.this.changeAccountText.setTextColor(Color.parseColor("#cccccc"));
                        AutoLoginController.this.changeAccountText.setClickable(false);
                    }
                    // The user chose change account during the delay. requestAccountAuth already
                    // ran from the click, so no token login is sent.
                    if (AutoLoginController.this.cancelled) {
                        return;
                    }
                    AutoLoginController.this.loginTask = AccountApi.loginWithToken(AutoLoginController.this.getContext(), null, passportInfo.getAutoLoginToken(), new com.baidu.platformsdk.ResultCallback<Object>() {
                        @Override // com.baidu.platformsdk.ResultCallback
                        public void onCallback(int code, String msg, Object data) {
                            callback.postResult(code, msg, data);
                        }
                    });
                }
            }.runAfterMinimumDelay();
        }
    }
}
