/*
 * Holds the process-wide login state in one lazily created instance: the current LoginUser, a
 * weakly held listener for invalidated logins, a message listener and a change-account callback.
 * Logging in goes through updateNewLoginUser, which compares the old and new user to choose one of
 * three broadcasts, each limited to the app's own package. Logging out clears loginUser and sends
 * the logout broadcast through setLoginUserInvalid, and the session-ending paths also stop
 * TickScheduler and clear the SessionContext keys. The stored-record methods only delegate to
 * passportStore. Methods that read or change loginUser synchronize on the instance, so those
 * accesses are serialized.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.LoginStateListener;
import com.baidu.platformsdk.MessageListener;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.CallbackTask;
import com.baidu.platformsdk.api.HttpTask;
import com.baidu.platformsdk.account.coder.AccessTokenCoder2;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.core.ServerTimeClock;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.core.SessionKeys;
import com.baidu.platformsdk.core.TickScheduler;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.callback.SdkMarker;
import com.baidu.platformsdk.utils.SettingsStore;

import java.lang.ref.WeakReference;
import java.util.List;

public class BDPlatformPassportContext implements SdkMarker {

    public static final String ACTION_LOGIN_BDUSS = "com.baidu.platformsdk.intent.share";
    public static final String ACTION_LOGIN_BDUSS_KEY = "com.baidu.platformsdk.intent.share.key";

    /**
     * Holder idiom: the instance is built when InstanceHolder is first initialized, which happens
     * on the first call here, and the JVM's class-initialization lock makes that creation
     * thread-safe.
     */
    public static BDPlatformPassportContext getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static BDPlatformPassportContext instance = new BDPlatformPassportContext();
    }

    public LoginUser loginUser;

    public MessageListener mMessageListener;

    /**
     * Starts at the default and is replaced only by getUIDPreferType, so calling that before init
     * makes init pass the stored preference to passportStore instead of the default.
     */
    public int uidPreferType = AccountApi.DEFAULT_UID_PREFER_TYPE;

    /**
     * Held weakly so the singleton does not keep the listener alive; once it has been collected,
     * notifications skip it silently.
     */
    public WeakReference<LoginStateListener> refLoginStateInvalidListener;

    public AccountCache passportStore;

    public ResultCallback<Void> changeAccountCallback;

    private BDPlatformPassportContext() {
        passportStore = new AccountCache();
    }

    public int getUIDPreferType(Context context) {
        uidPreferType = AccountApi.readUidPreferType(context);
        return uidPreferType;
    }

    /**
     * Clears any current user through setLoginStateInvalid, which sends no logout broadcast.
     */
    public void init(Context context) {
        passportStore.setLoginType(context, uidPreferType);
        setLoginStateInvalid(context);
    }

    /**
     * Ends the session locally: no server call and no logout broadcast, unlike logout.
     */
    public synchronized void destory(Context context) {
        TickScheduler.stopTick(context);
        SessionContext.getInstance().setSessionKeys((SessionKeys) null);
        if (loginUser != null) {
            this.loginUser = null;
        }
    }

    public synchronized void setLoginStateInvalidListener(LoginStateListener listener) {
        if (listener == null) {
            refLoginStateInvalidListener = null;
        } else {
            refLoginStateInvalidListener = new WeakReference<LoginStateListener>(listener);
        }
    }

    /**
     * Only informs the listener and changes no state; nothing happens when no user is logged in or
     * the listener has been collected.
     */
    public synchronized void notifyLoginStateInvalid(Context context, String accessToken) {
        Log.i("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser == null));
        if (null != loginUser) {
            Log.i("GameService", "LoginStateInvalid InvalidListener  : " + (refLoginStateInvalidListener == null));
            if (null == refLoginStateInvalidListener) {
                return;
            }

            LoginStateListener listener = refLoginStateInvalidListener.get();
            Log.i("GameService", "LoginStateInvalid listener  : " + (listener == null));
            if (null != listener) {
                listener.onLoginStateInvalid(context, accessToken);
            }
        }
    }

    /**
     * Unlike notifyLoginStateInvalid, this goes on to stop the tick, clear the session keys and
     * log out even when there is no listener. The listener runs first, while loginUser is still
     * set; the lock is reentrant, so getLoginUser inside the callback still returns the old user.
     */
    public synchronized void notifyLoginAgain(final Context context, String accessToken) {
        Log.i("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser == null));
        if (null != loginUser) {
            Log.i("GameService", "LoginStateInvalid InvalidListener  : " + (refLoginStateInvalidListener == null));

            LoginStateListener listener = null == refLoginStateInvalidListener ? null : refLoginStateInvalidListener.get();
            Log.i("GameService", "LoginStateInvalid listener  : " + (listener == null));
            if (null != listener) {
                listener.onLoginStateInvalid(context, accessToken);
            }
        }

        TickScheduler.stopTick(context);
        SessionContext.getInstance().setSessionKeys((SessionKeys) null);

        logoutUser(context);
    }

    /**
     * Returns whether a user was logged in; clears it without broadcasting, unlike
     * setLoginUserInvalid.
     */
    public synchronized boolean setLoginStateInvalid(Context context) {
        if (null == loginUser) {
            return false;
        }

        loginUser = null;
        return true;
    }

    public synchronized boolean isLogined() {
        return null != loginUser;
    }

    public ResultCallback<Void> getChangeAccountCallback() {
        return changeAccountCallback;
    }

    public void setChangeAccountCallback(ResultCallback<Void> changeAccountCallback) {
        this.changeAccountCallback = changeAccountCallback;
    }

    public synchronized void onCallbackChangeAccount(int resultCode, String resultDesc, Void value) {
        Log.i("Changer", "changeAccountCallback=====" + (changeAccountCallback == null));

        if (changeAccountCallback == null) {
            return;
        }

        if (null != changeAccountCallback)
            changeAccountCallback.onCallback(resultCode, resultDesc, value);
    }

    /**
     * 更新登陆信息
     */
    public synchronized void updateNewLoginUser(Context context, LoginUser newLoginUser) {
        // newLoginUser must not be null: it is dereferenced after the assignment below even when
        // there was no previous user.
        boolean isGuest2Full = false;
        boolean isConvert2Baidu = false;

        // Only a re-login with the same cpUid is classed. Example: the old user is a guest, the
        // auto-login matches and the new user is not a guest, giving guest-to-full; otherwise an
        // old uid type other than 0 and a new type of 0 gives convert-to-Baidu. A first login or a
        // different cpUid falls through to the plain login broadcast.
        if (loginUser != null && loginUser.getCpUid().equals(newLoginUser.getCpUid())) {
            if (loginUser.isGuest() && loginUser.isSameAutoLogin(newLoginUser) &&
                    newLoginUser.isNotGuest()) {
                isGuest2Full = true;
            } else if (loginUser.getAutoLoginToken().getAutoLoginUidType() != 0
                    && newLoginUser.getAutoLoginToken().getAutoLoginUidType() == 0) {
                isConvert2Baidu = true;
            }
        }

        // Assigned before any broadcast is sent, so receivers that call getLoginUser see the new
        // user.
        loginUser = newLoginUser;

        if (isGuest2Full) {
            broadcastGuest2FullMember(context);
        } else if (isConvert2Baidu) {
            broadcastConvert2BaiduAccount(context);
        } else {
            broadcastLogin(context);
        }

        // Sent in addition to the broadcast chosen above, and only for uid type 0 users who are
        // not guests and have a non-empty BDUSS.
        if ((loginUser.getAutoLoginToken()).getAutoLoginUidType() == 0
                && loginUser.isNotGuest()
                && !TextUtils.isEmpty(loginUser.getBaiduBDUSS())) {
            broadcastBduss(context, loginUser.getBaiduBDUSS());
        }
    }

    public synchronized LoginUser getLoginUser() {
        return loginUser;
    }

    /**
     * 注销当前登录用户
     */
    public synchronized void logoutUser(Context context) {
        setLoginUserInvalid(context);
    }

    public static void broadcastBduss(Context context, String bduss) {
    }

    /**
     * setPackage limits delivery to receivers in the calling app; the description is a localized
     * string looked up by resource name.
     */
    public static void broadcastLogin(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", 0);
        intent.putExtra("result_desc", context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * Uses the same action as broadcastLogin, so receivers must tell login from logout by
     * result_code (0 against -1003).
     */
    public static void brocastLogout(Context context) {
        Log.i("GameService", "brocastLogout :");

        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", -1003);
        intent.putExtra("result_desc", context.getString(ResourceUtil.getStringId(context, "bdp_passport_logut")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastGuest2FullMember(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastConvert2BaiduAccount(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Fire and forget: with a null callback, CallbackTask.onResult has no one to notify, so the
     * outcome is not reported.
     */
    public static void logoutAccessToken(Context context, String token) {
        AccessTokenCoder2 request = AccessTokenCoder2.create(context, token);
        CallbackTask<Void> sender = new CallbackTask<Void>(context, request, null);
        HttpTask task = new HttpTask(context, sender);
        task.start();
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        SettingsStore.putAutoLogin(context, autoLogin);
    }

    /**
     * The record methods from here on touch only passportStore, never loginUser, and are not
     * synchronized.
     */
    public void setBdussInvalid(Context context, AutoLoginToken token, long invalidTime) {
        passportStore.refreshRecordTime(context, token, invalidTime);
    }

    public void setAutoLoginTokenInvalid(Context context, AutoLoginToken token, long invalidTime) {
        passportStore.refreshTokenTime(context, token, invalidTime);
    }

    public void deletePassport(Context context, AutoLoginToken token) {
        passportStore.removeByToken(context, token);
    }

    public void deletePassport(Context context, int uidType, String userName) {
        passportStore.removeByUser(context, uidType, userName);
    }

    public PassportInfo getPassport(Context context, AutoLoginToken token) {
        return passportStore.findRecordByToken(context, token);
    }

    public List<PassportInfo> loadManualLoginPassport(Context context, int uidType) {
        return passportStore.getRecordList(context, uidType);
    }

    public PassportInfo getAutoLoginPassport(Context context) {
        return passportStore.getBestRecord(context);
    }

    public PassportInfo getGuestAutoLoginPassport(Context context) {
        return passportStore.getActiveRecord(context);
    }

    public boolean existPassport(Context context, int uid_prefer) {
        return passportStore.hasCachedRecords(context, uid_prefer);
    }

    public synchronized String getUeda() {
        if (null == loginUser) {
            return null;
        }
        return loginUser.getUeda();
    }

    public synchronized void setUeda(String ueda) {
        if (null != loginUser) {
            loginUser.setUeda(ueda);
        }
    }

    public synchronized String getAccessToken() {
        if (null == loginUser) {
            return null;
        }
        return loginUser.getAccessToken();
    }

    public boolean saveLoginUser(Context context, LoginUser newLoginUser) {
        long currentTime = ServerTimeClock.currentServerTime();
        return passportStore.saveUserRecord(context, newLoginUser, currentTime);
    }

    /**
     * The parameter shadows the field, so this saves the given user, not the current one. The
     * auto-login flag becomes the save result, so a failed save turns auto-login off.
     */
    public void saveUserLoginRecord(Context context, LoginUser loginUser) {
        setAutoLogin(context, saveLoginUser(context, loginUser));
        int loginType = loginUser.getAutoLoginToken().getAutoLoginUidType();
        SettingsStore.putLoginType(context, loginType);
    }

    /**
     * Auto-login is turned off first, even when no user is logged in, in which case this returns
     * false. The token is read before setLoginUserInvalid clears loginUser.
     */
    public synchronized boolean logout(Context context) {
        setAutoLogin(context, false);

        if (null == loginUser) {
            return false;
        }

        logoutAccessToken(context, loginUser.getAccessToken());

        setLoginUserInvalid(context);

        return true;
    }

    /**
     * Not synchronized itself; its callers, logoutUser and logout, hold the lock. The broadcast is
     * sent only when a user was present, so repeated logouts broadcast once.
     */
    private void setLoginUserInvalid(Context context) {
        if (null != loginUser) {
            loginUser = null;
            brocastLogout(context);
        }
    }

    /**
     * A null listener is ignored, so passing null cannot clear it, unlike
     * setLoginStateInvalidListener.
     */
    public synchronized void setMessageListener(MessageListener listener) {
        if (listener != null) {
            this.mMessageListener = listener;
        }

    }

    public synchronized void messageCallback(int code, String result) {
        if (null != mMessageListener) {
            mMessageListener.onMessageCallback(code, result);
        }

    }

}
