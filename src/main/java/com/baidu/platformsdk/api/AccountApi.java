package com.baidu.platformsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.AccountConfig;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.ModifyPasswordUser;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthTask;
import com.baidu.platformsdk.account.authenticate.realname.RealNameStatusTask;
import com.baidu.platformsdk.account.cloud.CloudLoginTask;
import com.baidu.platformsdk.account.coder.AccessTokenBdussCoder;
import com.baidu.platformsdk.account.coder.AccountBindCoder;
import com.baidu.platformsdk.account.coder.AuthCodeCoder;
import com.baidu.platformsdk.account.coder.AutoLoginCoder;
import com.baidu.platformsdk.account.coder.AutoLoginRequest;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.BdussCoder;
import com.baidu.platformsdk.account.coder.BdussLoginCoder;
import com.baidu.platformsdk.account.coder.BdussSessionCoder;
import com.baidu.platformsdk.account.coder.BindAccountRequest;
import com.baidu.platformsdk.account.coder.ChangePasswordCoder;
import com.baidu.platformsdk.account.coder.CredentialLoginRequest;
import com.baidu.platformsdk.account.coder.ErrorCodeLoginRequest;
import com.baidu.platformsdk.account.coder.GuestConfigCoder;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.MobileCodeLoginRequest;
import com.baidu.platformsdk.account.coder.PhoneBindCoder;
import com.baidu.platformsdk.account.coder.PhoneVerifyRequest;
import com.baidu.platformsdk.account.coder.QqLoginRequest;
import com.baidu.platformsdk.account.coder.SecurityCodeVerifyRequest;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.coder.SecurityInfoRequest;
import com.baidu.platformsdk.account.coder.SimpleAutoLoginCoder;
import com.baidu.platformsdk.account.coder.SmsVerifyRequest;
import com.baidu.platformsdk.account.coder.ThirdPartyCoder;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.coder.TokenLoginBaseCoder;
import com.baidu.platformsdk.account.coder.TokenMobileLoginCoder;
import com.baidu.platformsdk.account.coder.TokenPasswordLoginCoder;
import com.baidu.platformsdk.account.coder.TokenSmsLoginCoder;
import com.baidu.platformsdk.account.coder.UserPasswordLoginCoder;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.InitRequest;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.SettingsStore;

import java.util.List;

/**
 * The account operations of the SDK: each joins a screen's call to the protocol request that
 * carries it (sent by HttpRequester to SdkConstants.token). A login whose coder does not keep the
 * user itself hands it to the calling screen, which keeps it (VisitorBindController3).
 */
public class AccountApi {

    /** Uid type asked for at init when no login has stored one: 0, a passport account. */
    public static final int DEFAULT_UID_PREFER_TYPE = 0;

    /** Verify code options of the SMS request (a66): 1 register, 2 login. */
    public static final String SMS_OPTION_REGISTER = "1";
    public static final String SMS_OPTION_LOGIN = "2";

    /** The uid type of the last saved login (SettingsStore.putLoginType), or the default. */
    public static int readUidPreferType(Context context) {
        return SettingsStore.getLoginType(context, DEFAULT_UID_PREFER_TYPE);
    }

    // ---- sending ----

    /** Sends request on the main thread; the callback gets its result there. */
    static <T> HttpTask<T> send(Context context, ProtocolRequest<T> request, ResultCallback<T> callback) {
        return new HttpTask<T>(context, new CallbackTask<T>(context, request, callback)).start();
    }

    static String accessToken() {
        return BDPlatformPassportContext.getInstance().getAccessToken();
    }

    /**
     * Init (a1): the server answers with a session, or asks for a reload (a new public key, a
     * redirect, a logged-out session), after which init is sent again, at most three times.
     */
    public static void initSession(final Context context, final ResultCallback<Void> callback) {
        sendInit(context, InitRequest.create(context, false), 3, callback);
    }

    private static void sendInit(final Context context, final InitRequest request, final int attempts,
                                 final ResultCallback<Void> callback) {
        send(context, request, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                if (resultCode != 0 && request.sendSessionMetaInfo() && attempts > 1) {
                    sendInit(context, InitRequest.create(context, request.redirected), attempts - 1, callback);
                } else if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        });
    }

    /** The guest config (a0): the chooser's login list, register switch and partner plugins, kept in SdkConfig. */
    public static void fetchGuestConfig(Context context, ResultCallback<Void> callback) {
        send(context, GuestConfigCoder.create(context), callback);
    }

    /** Success at once when init has given a session, else init first (job 1 before any account request). */
    public static void prepare(Context context, final ContextCallback callback) {
        if (!SessionContext.getInstance().isSessionKeysNull()) {
            callback.onSuccess(callback.context);
            return;
        }
        initSession(context, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                if (resultCode == 0) {
                    callback.onSuccess(callback.context);
                } else {
                    callback.onFailure(callback.context, resultCode, resultDesc);
                }
            }
        });
    }

    public static void preRegister(Context context, ContextCallback callback) { prepare(context, callback); }
    public static void prepareRegister(Context context, ContextCallback callback) { prepare(context, callback); }
    /** Register a user name with the form's password and verify code; ends as the callback's success or failure. */
    public static void register(Context context, String userName, String password, String verifyCode,
                                final ContextCallback callback) {
        registerBridetraAccount(context, userName, password, verifyCode, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                if (resultCode == 0) {
                    callback.onSuccess(callback.context);
                } else {
                    callback.onFailure(callback.context, resultCode, resultDesc);
                }
            }
        });
    }
    public static void oneKeyRegister(Context context, ContextCallback callback) { prepare(context, callback); }
    public static void requestAuth(Context context, ContextCallback callback) { prepare(context, callback); }

    /** A guest upgrade needs a logged-in guest and a session. */
    public static void checkGuestUpgrade(Context context, ContextCallback callback) {
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        if (user == null || !user.isGuest()) {
            callback.onFailure(callback.context, -1, null);
            return;
        }
        prepare(context, callback);
    }

    public static void upgradeAccount(Context context, ContextCallback callback) { checkGuestUpgrade(context, callback); }

    // ---- logins ----

    /** Guest login (a61): the server makes a guest account for this device. */
    public static Cancellable loginAsGuest(Context context, ResultCallback<Object> callback) {
        return send(context, SimpleAutoLoginCoder.create(context), callback);
    }

    public static Cancellable guestLogin(Context context, ResultCallback<Object> callback) {
        return loginAsGuest(context, callback);
    }

    /** User name and password (a49, a Bridetra account). */
    public static Cancellable loginByPassword(Context context, String userName, String password,
                                              ResultCallback<Object> callback) {
        return send(context, TokenLoginBaseCoder.createPasswordLogin(context, userName, password), callback);
    }

    public static Cancellable login(Context context, String userName, String password, ResultCallback<Object> callback) {
        return loginByPassword(context, userName, password, callback);
    }

    /** User name, password and the verify code (a65). */
    public static Cancellable login(Context context, String userName, String password, String verifyCode,
                                    ResultCallback<Object> callback) {
        return send(context, CredentialLoginRequest.create(context, userName, password, verifyCode), callback);
    }

    /** Register a user name (a65 with the form's verify code); the new account is logged in. */
    public static Cancellable registerBridetraAccount(Context context, String userName, String password,
                                                      String verifyCode, ResultCallback<Object> callback) {
        return login(context, userName, password, verifyCode, callback);
    }

    /** A saved entry of the history (a46 with its auto-login token). */
    public static Cancellable loginByToken(Context context, String accountName, AutoLoginToken token,
                                           ResultCallback<Object> callback) {
        return loginWithToken(context, accountName, token, callback);
    }

    public static Cancellable loginWithToken(Context context, String accountName, AutoLoginToken token,
                                             ResultCallback<Object> callback) {
        return send(context, AutoLoginRequest.create(context, accountName, token), callback);
    }

    public static Cancellable loginWithCache(Context context, String accountName, AutoLoginToken token,
                                             ResultCallback<Object> callback) {
        return loginWithToken(context, accountName, token, callback);
    }

    public static Cancellable loginWithSavedInfo(Context context, String accountName, AutoLoginToken token,
                                                 ResultCallback<Object> callback) {
        return loginWithToken(context, accountName, token, callback);
    }

    /** Auto login of the saved guest (a62). */
    public static Cancellable loginWithAutoLogin(Context context, String accountName, AutoLoginToken token,
                                                 ResultCallback<Object> callback) {
        return send(context, AutoLoginCoder.create(context, accountName, token), callback);
    }

    /** A Bridetra access token handed to the login screen (a51). */
    public static Cancellable loginWithToken(Context context, String accessToken, ResultCallback<Object> callback) {
        return send(context, TokenLoginBaseCoder.createAccessTokenLogin(context, null, accessToken), callback);
    }

    /** Cloud game login with the access token the cloud host pushed (a79). */
    public static Cancellable loginWithAccessToken(Context context, String accessToken, ResultCallback<Object> callback) {
        return send(context, CloudLoginTask.create(context, accessToken), callback);
    }

    /** Phone number and the SMS code it got (a64). */
    public static Cancellable loginByPhone(Context context, String phone, String code, ResultCallback<Object> callback) {
        return send(context, MobileCodeLoginRequest.create(context, phone, code), callback);
    }

    public static Cancellable loginByVerifyCode(Context context, String phone, String code, ResultCallback<Object> callback) {
        return loginByPhone(context, phone, code, callback);
    }

    /** Register a phone number with its SMS code (a71); the new account is logged in. */
    public static Cancellable registerPhone(Context context, String phone, String code, ResultCallback<Object> callback) {
        return send(context, TokenMobileLoginCoder.createWithoutAccessToken(context, phone, code), callback);
    }

    public static Cancellable phoneRegister(Context context, String phone, String code, ResultCallback<Object> callback) {
        return registerPhone(context, phone, code, callback);
    }

    /** Asks the server to text a verify code to phone (a66); option 1 register, 2 login. */
    public static boolean requestVerifyCode(Activity activity, String phone, String option, ResultCallback<Void> callback) {
        send(activity, SmsVerifyRequest.create(activity, accessToken(), phone, option), callback);
        return true;
    }

    public static boolean sendVerifyCode(Activity activity, String phone, String option, ResultCallback<Void> callback) {
        return requestVerifyCode(activity, phone, option, callback);
    }

    public static boolean sendSmsVerifyCode(Activity activity, String phone, String option, ResultCallback<Void> callback) {
        return requestVerifyCode(activity, phone, option, callback);
    }

    public static boolean sendPhoneVerifycode(Activity activity, String phone, String option, ResultCallback<Void> callback) {
        return requestVerifyCode(activity, phone, option, callback);
    }

    /** Passport session (BDUSS) from the passport library (a2). */
    public static Cancellable loginWithBduss(Context context, String userName, String bduss, ResultCallback<Object> callback) {
        return send(context, BdussCoder.createCoder(context, userName, bduss), callback);
    }

    /** Messenger app authorisation (a78). */
    public static Cancellable loginWithQq(Activity activity, String openId, String token, ResultCallback<Object> callback) {
        return send(activity, QqLoginRequest.create(activity, openId, token), callback);
    }

    /** Chat app authorisation code (a77). */
    public static Cancellable loginWithWeixin(Activity activity, String authCode, ResultCallback<Object> callback) {
        return send(activity, AuthCodeCoder.createCodeCoder(activity, authCode), callback);
    }

    /** KK app authorisation code (a76). */
    public static Cancellable loginWithKk(Context context, String code, ResultCallback<Object> callback) {
        return send(context, ErrorCodeLoginRequest.create(context, code), callback);
    }

    public static Cancellable loginWithKkAuthCode(Context context, String code, ResultCallback<Object> callback) {
        return loginWithKk(context, code, callback);
    }

    /** OAuth settings of a third-party platform (a7). */
    public static Cancellable getThirdPartyConfig(Context context, String platformType, ResultCallback<ThirdPartyConfig> callback) {
        return send(context, ThirdPartyCoder.create(context, platformType, "2"), callback);
    }

    /** Moves a _91 / Bridetra account to the passport account just logged in (a45 by SMS, a50 by voice). */
    public static Cancellable upgradeWithSms(Activity activity, LoginContext loginContext, String bduss, ResultCallback<Object> callback) {
        return send(activity, BdussSessionCoder.createSessionCoder(activity, loginContext, bduss), callback);
    }

    public static Cancellable upgradeWithVoice(Activity activity, LoginContext loginContext, String bduss, ResultCallback<Object> callback) {
        return send(activity, BdussLoginCoder.create(activity, loginContext, bduss), callback);
    }

    // ---- guest upgrade and binding ----

    /** The guest takes a user name and password (a67). */
    public static Cancellable upgradeGuestAccount(Context context, String userName, String password, ResultCallback<Object> callback) {
        return send(context, TokenPasswordLoginCoder.create(context, accessToken(), userName, password), callback);
    }

    /** The guest binds an existing Bridetra account (a75). */
    public static Cancellable bindBridetraAccount(Context context, String userName, String password, ResultCallback<Object> callback) {
        return send(context, UserPasswordLoginCoder.create(context, accessToken(), userName, password), callback);
    }

    /** The guest binds a passport account (a68). */
    public static Cancellable bindBaiduAccount(Context context, String userName, String bduss, ResultCallback<Object> callback) {
        return send(context, AccessTokenBdussCoder.createCoder(context, accessToken(), userName, bduss), callback);
    }

    /**
     * Binds a phone with its SMS code: a guest becomes a member by it (a74); a member binds it as
     * the account's security phone (a11).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean bindPhone(Context context, String phone, String code, ResultCallback callback) {
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        if (user.isGuest()) {
            send(context, TokenSmsLoginCoder.create(context, user.getAccessToken(), phone, code), callback);
        } else {
            send(context, PhoneBindCoder.createWithoutSecurity(context, user.getAccessToken(), phone, code), callback);
        }
        return true;
    }

    @SuppressWarnings("rawtypes")
    public static boolean visitorBindPhone(Context context, String phone, String code, ResultCallback callback) {
        return bindPhone(context, phone, code, callback);
    }

    /** Bind code for binding the account name to the login (a21). */
    public static boolean sendBindVerifyCode(Context context, String account, ResultCallback<Void> callback) {
        return sendBindVerifyCodeWithToken(context, account, accessToken(), callback);
    }

    public static boolean sendBindVerifyCodeWithToken(Context context, String account, String accessToken,
                                                      ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        send(context, BindAccountRequest.createBindAccount(context, accessToken, account), callback);
        return true;
    }

    public static boolean requestBindVerifyCode(Activity activity, String account, String accessToken,
                                                ResultCallback<Void> callback) {
        return sendBindVerifyCodeWithToken(activity, account, accessToken, callback);
    }

    /** Binds the account name with the bind code and its password (a22). */
    public static boolean bindAccount(Context context, String account, String bindCode, String password,
                                      ResultCallback<Object> callback) {
        return bindAccountWithToken(context, account, bindCode, password, accessToken(), callback);
    }

    public static boolean bindAccountWithToken(Context context, String account, String bindCode, String password,
                                               String accessToken, ResultCallback<Object> callback) {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        send(context, AccountBindCoder.createSilentBind(context, accessToken, account, bindCode, password), callback);
        return true;
    }

    /** The same bind with the server's guide shown after it (a39). */
    public static boolean bindVisitor(Activity activity, String account, String password, String bindCode,
                                      String accessToken, ResultCallback<Object> callback) {
        send(activity, AccountBindCoder.createBindWithGuide(activity, accessToken, account, bindCode, password), callback);
        return true;
    }

    // ---- security: mail check, bind phone, password ----

    public static boolean sendMailVerifyCode(Context context, ResultCallback<SecurityInfo> callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, SecurityInfoRequest.create(context, token), callback);
        return true;
    }

    public static boolean checkMailVerifyCode(Context context, String code, ResultCallback<Void> callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, SecurityCodeVerifyRequest.create(context, token, code), callback);
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean sendBindPhoneCode(Context context, String phone, ResultCallback callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, PhoneVerifyRequest.create(context, token, phone), callback);
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean sendBindPhoneCodeWithEmail(Context context, String phone, String mailCode, ResultCallback callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, PhoneVerifyRequest.createTypeOne(context, token, phone, mailCode), callback);
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean sendBindPhoneCodeWithOldPhone(Context context, String phone, String oldPhoneCode, ResultCallback callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, PhoneVerifyRequest.createTypeTwo(context, token, phone, oldPhoneCode), callback);
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean bindPhoneWithEmail(Context context, String phone, String code, String mailCode, ResultCallback callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, PhoneBindCoder.create(context, token, phone, code, mailCode), callback);
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean bindPhoneWithOldPhone(Context context, String phone, String code, String maskedPhone,
                                                String oldPhoneCode, ResultCallback callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, PhoneBindCoder.createWithMaskedPhone(context, token, phone, code, maskedPhone, oldPhoneCode), callback);
        return true;
    }

    /** Changes the logged-in account's password (a13); false when nobody is logged in. */
    public static boolean modifyPassword(Context context, String oldPassword, String newPassword, ResultCallback<Void> callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, ChangePasswordCoder.create(context, token, oldPassword, newPassword), callback);
        return true;
    }

    public static ModifyPasswordUser getModifyPasswordUser() {
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        return user == null ? null : ModifyPasswordUser.fromLoginUser(user);
    }

    // ---- real-name authentication ----

    /** Whether the logged-in account is real-name authenticated (a55); from names the asking screen. */
    public static boolean queryRealNameStatus(Context context, String from, ResultCallback<RealNameAuthInfo> callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, RealNameStatusTask.create(context, token, from), callback);
        return true;
    }

    /** Authenticates the logged-in account with a real name and an id card number (a53). */
    public static boolean realNameAuth(Context context, String realName, String idCard, ResultCallback<RealNameAuthInfo> callback) {
        String token = accessToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        send(context, RealNameAuthTask.create(context, token, realName, idCard), callback);
        return true;
    }

    // ---- login history and the login user ----

    /** Saved accounts of a uid type, newest first. */
    public static void loadAccountHistory(Context context, int uidType, ResultCallback<List<PassportInfo>> callback) {
        callback.onCallback(0, null, BDPlatformPassportContext.getInstance().loadManualLoginPassport(context, uidType));
    }

    public static void loadHistoryAccounts(Context context, int uidType, ResultCallback<List<PassportInfo>> callback) {
        loadAccountHistory(context, uidType, callback);
    }

    public static void queryLoginHistory(Context context, int uidType, ResultCallback<List<PassportInfo>> callback) {
        loadAccountHistory(context, uidType, callback);
    }

    /** The account type a login of userName went to: the next login screen starts on it. */
    public static void recordLogin(Context context, int uidType, String userName) {
        SettingsStore.putLoginType(context, uidType);
    }

    public static void updateLoginAccount(Context context, int uidType, String userName) { recordLogin(context, uidType, userName); }
    public static void saveLoginAccount(Context context, int uidType, String userName) { recordLogin(context, uidType, userName); }

    public static void removeAccount(Context context, int uidType, String userName) {
        BDPlatformPassportContext.getInstance().deletePassport(context, uidType, userName);
    }

    public static void updateLoginUser(Context context, LoginUser user) {
        SessionContext.getInstance().updateLoginUser(context, user);
    }

    public static int getLoginType(Context context) {
        return readUidPreferType(context);
    }

    public static int getAccountType(Context context) {
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        return user == null ? readUidPreferType(context) : user.getAutoLoginToken().getAutoLoginUidType();
    }

    /** Which login the screens open on: the server's login mode, 0 phone, 1 the channels. */
    public static int getAccountMode(Context context) {
        try {
            return Integer.parseInt(SdkConfig.getInstance().getLoginMode());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static int getLoginEntryMode(Activity activity) {
        return getAccountMode(activity);
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    // ---- pages of the server config ----

    /** The find-password page of an account type (GetPassword_User*, a23). */
    public static void getFindPasswordUrl(Context context, int accountType, ResultCallback<String> callback) {
        new AccountConfig().fetchPasswordUrlForUser(context, accountType, callback);
    }

    public static void requestFindPasswordUrl(Context context, int accountType, ResultCallback<String> callback) {
        getFindPasswordUrl(context, accountType, callback);
    }

    public static void requestFindPassUrl(Context context, int accountType, ResultCallback<String> callback) {
        getFindPasswordUrl(context, accountType, callback);
    }

    public static void getPageUrl(Context context, int accountType, ResultCallback<String> callback) {
        getFindPasswordUrl(context, accountType, callback);
    }

    /** The register agreement page (the passport register URL of the server config). */
    public static void getAgreementUrl(Context context, ResultCallback<String> callback) {
        new AccountConfig().fetchPassportRegisterUrl(context, callback);
    }

    public static void fetchAgreementUrl(Context context, ResultCallback<String> callback) {
        getAgreementUrl(context, callback);
    }

}
