/*
 * Holds process-wide SDK session state in a single instance reached through getInstance: app
 * credentials, context, platform type, package name, app info, symmetric session keys and the RSA
 * key provider. init must run before the login, logout and token methods, because it initializes
 * the passport context they all delegate to. Login sets session keys and starts the tick scheduler
 * through startKeepAlive and updateLoginUser. Logout stops the tick, clears the session keys and
 * logs the user out of the passport context. The user id, app info and session key accessors are
 * synchronized on the instance; the other fields are read and written without locking.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.model.AppInfo;
import com.baidu.platformsdk.pay.channel.PayChannelConfig;
import com.baidu.platformsdk.utils.Logger;

import java.security.interfaces.RSAPublicKey;

public final class SessionContext {

    public String userId = "";
    public String appKey;
    public int appId;
    public Context context;

    public int platformType;
    public String packageName;

    public AppInfo appInfo;

    /**
     * Null until startKeepAlive or setSessionKeys stores keys; init and the logout paths reset it
     * to null.
     */
    public SessionKeys sessionKeys;
    public String sessionId;
    public ChannelUtil channelUtil;

    /**
     * Created by init, or on demand by getPublicKey, so getPublicKey works before init while
     * updateRsaKeySource needs init to have run.
     */
    public RsaKeyProvider rsaKeyProvider;

    public BDPlatformPassportContext passportContext;

    public static SessionContext getInstance() {
        return Holder.instance;
    }

    public static final short protocolVersion = 3;

    public synchronized AppInfo getAppInfo() {
        return appInfo;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns a fixed fallback code when no package name has been set; resolvePackageName falls
     * back to the ChannelUtil channel instead.
     */
    public String getPackageName() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        } else {
            return "13744";
        }
    }

    public synchronized String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getAppId() {
        return appId;
    }

    public int getPlatformType() {
        return platformType;
    }

    public synchronized SessionKeys getSessionKeys() {
        return sessionKeys;
    }

    public synchronized boolean isSessionKeysNull() {
        return sessionKeys == null;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Private, so the only instance is the one Holder creates. ChannelUtil exists from
     * construction, so channel lookups work even before init.
     */
    private SessionContext() {
        channelUtil = new ChannelUtil();
    }

    /**
     * The fields are assigned before the key check, so an empty appKey throws
     * IllegalArgumentException after appId, appKey and context are stored but before the passport
     * context is touched. passportContext must be non-null. Calling init again replaces the
     * RsaKeyProvider, discarding its cached key, and clears the session keys.
     */
    public void init(Context context, int appId, String appKey, BDPlatformPassportContext passportContext) {
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
        }
        rsaKeyProvider = new RsaKeyProvider();
        this.passportContext = passportContext;
        passportContext.init(context);
        channelUtil.refreshChannel(context);
        this.setSessionKeys(null);
    }

    public void fetchPayChannelConfig(Context context, String version) {
        (new PayChannelConfig()).fetchChannelConfig(context, version);
    }

    public synchronized void setUserId(Context context, String userId) {
        this.userId = userId;
    }

    public void logout(Context context) {
        clearLoginState(context);
    }

    public void onLoginStateInvalid(Context context, String reason) {
        Log.i("GameService", "ProtocolContext LoginStateInvalid");
        passportContext.notifyLoginStateInvalid(context, reason);
    }

    public void fetchActivityConfig(Context context) {
        (new CashierLauncher()).start(context);
    }


    /**
     * Logs the prefer type and then queries it a second time for the return value, so the passport
     * context is asked twice per call.
     */
    public int getUidPreferType(Context context) {
        Log.i("BDPlaform", "BDPlatformType: " + platformType + "_" + passportContext.getUIDPreferType(context));
        return passportContext.getUIDPreferType(context);
    }

    public void checkLoginUser(Context context) {
        if (passportContext.getLoginUser() == null) {
        }

    }

    /**
     * Creates a new ErrorMessageManager on each call, so this class keeps no lookup state.
     */
    public Pair2<Integer, String> getErrorMessage(Context context, int errCode) {
        return (new ErrorMessageManager()).getErrorMessage(context, errCode);

    }

    /**
     * Goes through the provider so that its cached key is discarded along with the saved source.
     */
    public void updateRsaKeySource(Context context, String publicKeySource) {
        rsaKeyProvider.setKeySource(context, publicKeySource);
    }

    public RSAPublicKey getPublicKey(Context context) {
        if (rsaKeyProvider == null) {
            rsaKeyProvider = new RsaKeyProvider();
        }
        return rsaKeyProvider.getPublicKey(context);
    }

    public void saveErrorDescVersion(Context context, String version) {
        (new ErrorMessageManager()).saveErrorVersion(context, version);
    }

    public void invalidateBduss(Context context, AutoLoginToken autoLoginToken) {
        // The invalidation is stamped with the synced server time from ServerTimeClock, or with
        // the device wall time if no sync has happened yet.
        passportContext.setBdussInvalid(context, autoLoginToken, ServerTimeClock.currentServerTime());
    }

    public void invalidateAutoLoginToken(Context context, AutoLoginToken autoLoginToken) {
        passportContext.setAutoLoginTokenInvalid(context, autoLoginToken, ServerTimeClock.currentServerTime());
    }

    public void deleteAutoLoginToken(Context context, AutoLoginToken autoLoginToken) {
        passportContext.deletePassport(context, autoLoginToken);
    }

    /**
     * Runs the same sequence as logout: stops the tick, clears the session keys, then logs out the
     * passport user.
     */
    public void clearLoginIfLogined(Context context, int platformType) {
        passportContext.isLogined();
        clearLoginState(context);
    }

    /**
     * Logs out only the passport user; unlike clearLoginIfLogined, it leaves the tick and the
     * session keys as they are.
     */
    public void logoutPassportIfLogined(Context context, int platformType) {
        passportContext.isLogined();
        logoutPassport(context);
    }

    /**
     * Shared teardown for logout and clearLoginIfLogined. The session keys are nulled before the
     * passport logout.
     */
    private void clearLoginState(Context context) {
        TickScheduler.stopTick(context);
        this.setSessionKeys(null);
        logoutPassport(context);
    }

    private void logoutPassport(Context context) {
        passportContext.logoutUser(context);
    }

    public PassportInfo getPassport(Context context, AutoLoginToken token) {
        return passportContext.getPassport(context, token);
    }

    public void saveLoginRecord(Context context, LoginUser loginUser) {
        passportContext.saveUserLoginRecord(context, loginUser);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public synchronized void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Logs the context's package name, but returns the explicitly set packageName or, when that is
     * empty, the channel read by ChannelUtil.
     */
    public String resolvePackageName(Context context) {

        Log.i("BDPlaform", "getPackageName= " + context.getPackageName());
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        } else {
            return channelUtil.getChannel(context);
        }

    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public synchronized void setSessionKeys(SessionKeys sessionKeys) {
        this.sessionKeys = sessionKeys;
    }

    /**
     * Only stores the keys despite the log text. The tick is started by updateLoginUser.
     */
    public void startKeepAlive(Context context, SessionKeys sessionKeys) {
        Logger.log(SessionContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
        setSessionKeys(sessionKeys);
    }

    public void updateLoginUser(Context context, LoginUser loginUser) {

        // A null loginUser skips starting the tick but is still passed on to the passport context.
        if (loginUser != null) {
            Logger.log(SessionContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
            TickScheduler.startTick(context);
        }
        passportContext.updateNewLoginUser(context, loginUser);

    }

    /**
     * The JVM initializes Holder on the first getInstance call, which gives thread-safe lazy
     * creation without explicit locking.
     */
    public static class Holder {
        public static SessionContext instance = new SessionContext();
    }
}
