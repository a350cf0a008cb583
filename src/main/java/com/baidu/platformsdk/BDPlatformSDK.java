package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.download.WxPayDownloader;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.PayCenterActivity;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.InitProcessHost;
import com.bridetra.platform.j.UpdateCheckListener;

/**
 * The SDK as the game and the SDK's own screens see it: init of the session, the logged-in user,
 * the login screens (LoginActivity), logout and account switch.
 */
public class BDPlatformSDK {

    /**
     * Created with the class; every caller shares this one instance and its setting.
     */
    private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

    private BDPlatformSetting setting;

    public static BDPlatformSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the session: the app id and key of setting, its server (SdkConstants.token) and
     * domain, then init (a1) with the sign-in server and the guest config (a0); callback gets 0
     * when a session is open.
     */
    public void init(final Context context, BDPlatformSetting setting, final ResultCallback<Void> callback) {
        // initPlatform reads the app id and key from this once the session is open.
        this.setting = setting;
        // The application context goes to the long-lived session and downloads, so they do not
        // keep the caller's Activity.
        Context app = context.getApplicationContext();
        // A null or empty server URL leaves SdkConstants' token as it was.
        if (!TextUtils.isEmpty(setting.getServerUrl())) {
            SdkConstants.setToken(setting.getServerUrl());
        }
        // The domain is copied whether or not a server URL was given.
        SdkConstants.domain = setting.getDomain();
        // the plugin and KK app downloads keep their files under the app's files dir
        new WxPayDownloader(app);
        SessionContext.getInstance().init(app, setting.getAppId(), setting.getAppKey(),
                BDPlatformPassportContext.getInstance());
        AccountApi.initSession(app, new ResultCallback<Void>() {
            @Override
            public void onCallback(final int resultCode, final String resultDesc, Void data) {
                // A failed session skips the guest config and the platform layer; the caller gets
                // the session's failure code.
                if (resultCode != 0) {
                    if (callback != null) {
                        callback.onCallback(resultCode, resultDesc, null);
                    }
                    return;
                }
                // the guest config fills SdkConfig before the login chooser reads it
                AccountApi.fetchGuestConfig(app, new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int code, String desc, Void config) {
                        // The guest config's code is not checked, so a failed fetch still finishes
                        // init.
                        initPlatform(context);
                        if (callback != null) {
                            // The caller gets the session's code and description, not the guest
                            // config's.
                            callback.onCallback(resultCode, resultDesc, null);
                        }
                    }
                });
            }
        });
    }

    /** The platform layer (float view, operations page, update check, downloads) starts with the session. */
    private void initPlatform(Context context) {
        DKPlatformInternal.getInstance().init(context, String.valueOf(setting.getAppId()), setting.getAppKey(),
                new InitProcessHost() {
                    public void finishInitProcess(int result) { }
                });
        DKPlatformInternal.getInstance().checkUpdate(new UpdateCheckListener() {
            public void onCheckFinished(boolean answered) { }
        });
    }

    /**
     * Opens login: the saved user logs in by itself, else the login chooser. callback gets 0 and
     * the LoginUser once someone is logged in, else the code the screens closed with.
     */
    public void login(Activity activity, ResultCallback<LoginUser> callback) {
        showLogin(activity, LoginActivity.MODE_LOGIN, callback);
    }

    private void showLogin(final Activity activity, int mode, final ResultCallback<LoginUser> callback) {
        LoginActivity.show(activity, mode, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
                // A screen result of 0 with nobody logged in becomes -1, so callers never get 0
                // with a null user.
                if (resultCode == 0 && user == null) {
                    resultCode = -1;
                }
                if (resultCode == 0) {
                    // sign-on with the operations server, then the float view with the operations page
                    DKPlatformInternal.getInstance().onLogin(activity, user.toPlatformUser(activity));
                }
                if (callback != null) {
                    // The user goes out only with 0; any other code gets null.
                    callback.onCallback(resultCode, resultDesc, resultCode == 0 ? user : null);
                }
            }
        });
    }

    /** Logs out (the server forgets the token, a9) and stops the saved user's auto login. */
    public boolean logout(Context context) {
        return BDPlatformPassportContext.getInstance().logout(context);
    }

    /** Logs the user out and opens the login chooser for another account. */
    public void changeAccount(Activity activity, final ResultCallback<Void> callback) {
        // The logout result is not checked; the chooser opens either way.
        logout(activity);
        // MODE_CHOOSE skips auto login, so the account just logged out is not signed straight back
        // in.
        showLogin(activity, LoginActivity.MODE_CHOOSE, new ResultCallback<LoginUser>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, LoginUser data) {
                if (callback != null) {
                    // The new user is not passed on; callers read it through getLoginUser.
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        });
    }

    /** A guest binds a phone or an account and becomes a full member (the guest upgrade screens). */
    public void guestToFullMember(Activity activity, final ResultCallback<Void> callback) {
        showScreens(activity, LoginActivity.MODE_GUEST_UPGRADE, callback);
    }

    /**
     * A guest upgrade a platform page asks for (the anti-addiction page, flag 0): the screens open
     * over the activity on top.
     */
    public void guestToFullMember(String appId, ResultCallback<Void> callback, int flag) {
        Activity top = DKPlatformInternal.getInstance().getActivityManager().getTopActivity();
        // With no activity on top there is nothing to open the screens over, so the callback gets
        // -1.
        if (top == null) {
            if (callback != null) {
                callback.onCallback(-1, null, null);
            }
            return;
        }
        guestToFullMember(top, callback);
    }

    public void modifyPassword(Activity activity, ResultCallback<Void> callback) {
        showScreens(activity, LoginActivity.MODE_MODIFY_PASSWORD, callback);
    }

    public void bindPhone(Activity activity, ResultCallback<Void> callback) {
        showScreens(activity, LoginActivity.MODE_BIND_PHONE, callback);
    }

    /**
     * Opens the pay center for the game's order; the callback gets 0 paid, -3002 failed or
     * cancelled, -3003 submitted, -1 given up, with the order.
     */
    public void pay(Activity activity, PayOrderInfo order, ResultCallback<PayOrderInfo> callback) {
        PayCenterActivity.start(activity, order, callback);
    }

    private void showScreens(Activity activity, int mode, final ResultCallback<Void> callback) {
        // These screens need a logged-in user; without one the callback gets -1 and nothing opens.
        if (!isLogined()) {
            if (callback != null) {
                callback.onCallback(-1, null, null);
            }
            return;
        }
        LoginActivity.show(activity, mode, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        });
    }

    /** Real-name authentication of the logged-in account; callback gets 0 and the account's state. */
    public void realNameAuth(Context context, String realName, String idCard, ResultCallback<RealNameAuthInfo> callback) {
        // A false return from AccountApi is reported here as -1.
        if (!AccountApi.realNameAuth(context, realName, idCard, callback) && callback != null) {
            callback.onCallback(-1, null, null);
        }
    }

    public void queryRealNameStatus(Context context, ResultCallback<RealNameAuthInfo> callback) {
        if (!AccountApi.queryRealNameStatus(context, "game", callback) && callback != null) {
            callback.onCallback(-1, null, null);
        }
    }

    public void setChangeAccountCallback(ResultCallback<Void> callback) {
        BDPlatformPassportContext.getInstance().setChangeAccountCallback(callback);
    }

    public void setLoginStateInvalidListener(LoginStateListener listener) {
        BDPlatformPassportContext.getInstance().setLoginStateInvalidListener(listener);
    }

    public boolean isLogined() {
        return BDPlatformPassportContext.getInstance().isLogined();
    }

    public LoginUser getLoginUser() {
        return BDPlatformPassportContext.getInstance().getLoginUser();
    }

    /** The logged-in user as the game sees it, null when nobody is logged in. */
    public BDPlatformUser getLoginUserInternal(Context context) {
        LoginUser user = getLoginUser();
        // Converted fresh on each call from the passport's LoginUser.
        return user == null ? null : user.toPlatformUser(context);
    }

    /** The game's uid of the logged-in user (the server's Uid), null when nobody is logged in. */
    public String getLoginUid(Context context) {
        LoginUser user = getLoginUser();
        return user == null ? null : user.getCpUid();
    }
}
