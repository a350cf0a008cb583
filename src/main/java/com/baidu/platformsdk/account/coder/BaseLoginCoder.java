/*
 * Turns a login reply into a LoginUser for each login request that extends it. tryResolveError is
 * final. A non-zero code goes to the handleLoginCode hook. Code 0 reads the shared fields, lets
 * the subclass's validateUser check its own keys and attach an auto-login token, asks for
 * HasEmail_91 when that token has type 2, optionally saves the user, and finally calls onSuccess.
 * Subclasses supply buildRequestJson and validateUser and may override handleLoginCode and
 * onSuccess; shouldSaveUser decides whether the session is updated.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class BaseLoginCoder extends ProtocolRequest<Object> {

    /**
     * Cleared by the auth-code and password coders; when false, the parsed user is still returned
     * through onSuccess but not stored.
     */
    public boolean shouldSaveUser = true;

    public BaseLoginCoder(Context context, String request_url, SessionContext session) {
        super(context, request_url, session);
    }

    @Override
    public final boolean tryResolveError(SessionContext session, int code,
                                         Pair2<String, Object> error, JSONObject json) {
        super.tryResolveError(session, code, error, json);

        // Any non-zero code skips parsing entirely, and the result of handleLoginCode is returned
        // as is.
        if (code != 0) {
            if (!handleLoginCode(session, code, error, json)) {
                return false;
            }
            return true;
        }

        final String kUid = "Uid";
        final String kUserName = "UserName";
        final String kDisplayName = "DisplayName";
        final String kHasPhoneNum = "HasPhoneNum";
        final String kIsGuest = "IsGuest";
        final String kAccessToken = "AccessToken";
        final String kBaiduAccessToken = "Baidu_AccessToken";
        final String kBaiduOauthId = "BaiduOauthID";
        final String kUeda = "Ueda";
        String value;
        value = JsonUtils.getString(json, kUid);
        // Required keys are checked in order, and the first missing one stops parsing with
        // absentError in error.first. UserName, DisplayName, Baidu_AccessToken, BaiduOauthID and
        // Ueda are optional.
        if (TextUtils.isEmpty(value)) {
            error.first = absentError(kUid);
            return false;
        }
        String uid = value;
        String userName = JsonUtils.getString(json, kUserName);
        String displayName = JsonUtils.getString(json, kDisplayName);
        String hasPhoneNum;
        hasPhoneNum = JsonUtils.getString(json, kHasPhoneNum);
        if (TextUtils.isEmpty(hasPhoneNum)) {
            error.first = absentError(kHasPhoneNum);
            return false;
        }
        String accessToken;
        accessToken = JsonUtils.getString(json, kAccessToken);
        if (TextUtils.isEmpty(accessToken)) {
            error.first = absentError(kAccessToken);
            return false;
        }

        String baiduAccessToken = JsonUtils.getString(json, kBaiduAccessToken);

        String baiduOauthId = JsonUtils.getString(json, kBaiduOauthId);

        String ueda = JsonUtils.getString(json, kUeda);

        LoginUser user = new LoginUser();
        user.setCpUid(uid);
        user.setAccountName(userName);
        user.setDisplayName(displayName);
        try {
            // Any integer other than 0 counts as true: "0" gives false, "1" or "2" give true, and
            // a non-number such as "yes" yields formatError.
            user.setHasPhoneNum(0 != Integer.parseInt(hasPhoneNum));
        } catch (NumberFormatException e) {
            error.first = formatError(kHasPhoneNum);
            return false;
        }
        user.setAccessToken(accessToken);
        user.setBaiduAccessToken(baiduAccessToken);
        user.setBaiduOauthUid(baiduOauthId);
        if(!TextUtils.isEmpty(ueda)) {
            user.setUeda(ueda);
        }

        value = JsonUtils.getString(json, kIsGuest);
        if (TextUtils.isEmpty(value)) {
            error.first = absentError(kIsGuest);
            return false;
        }

        try {
            user.setGuest(0 != Integer.parseInt(value));
        } catch (NumberFormatException e) {
            error.first = formatError(kIsGuest);
            return false;
        }
        // guest names are shortened to their last 8 characters
        if (user.isGuest() && !TextUtils.isEmpty(displayName)) {
            // Names of 8 characters or fewer are kept. A longer name replaces both display and
            // account name; for example "Guest123456789" (14 characters) becomes substring(6),
            // "23456789".
            if (displayName.length() > 8) {
                String shortenedName = displayName.substring(displayName.length() - 8);
                user.setDisplayName(shortenedName);
                user.setAccountName(shortenedName);
            }
        }

        // Runs after the guest handling, so the subclass sees the final names; on failure, the
        // second value of its pair becomes the error text.
        Pair2<Boolean, String> validatePair = validateUser(user, json);
        if (!validatePair.first) {
            error.first = validatePair.second;
            return false;
        }

        // Relies on validateUser having attached the auto-login token. Only type 2, which
        // UserPasswordCoder sets and BdussSessionCoder may set, needs HasEmail_91.
        if (user.getAutoLoginToken().getAutoLoginUidType() == 2) {
            value = JsonUtils.getString(json, "HasEmail_91");
            if (TextUtils.isEmpty(value)) {
                error.first = absentError("HasEmail_91");
                return false;
            }

            try {
                user.setBind91Email(0 != Integer.parseInt(value));
            } catch (NumberFormatException e) {
                error.first = formatError("HasEmail_91");
                return false;
            }
        }

        if (shouldSaveUser) {
            // save user data.
            storeUser(session, user);
            // The login record is saved first, then the same user is passed to
            // session.updateLoginUser.
            session.updateLoginUser(getContext(), user);
        }
        onSuccess(session, code, error, user, json);
        return true;
    }

    public void setShouldSaveUser(boolean shouldSave) {
        shouldSaveUser = shouldSave;
    }

    /**
     * Returns null here; every coder in this package overrides it and returns its own pair.
     */
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
        return null;
    }

    /**
     * Default success result: error.first becomes "ok" and error.second the LoginUser.
     * BdussSessionCoder later replaces the second value with a LoginContext.
     */
    public void onSuccess(SessionContext session, int code, Pair2<String, Object> error,
                          Object data, JSONObject json) {
        error.first = "ok";
        error.second = data;
    }

    public boolean handleLoginCode(SessionContext session, int code,
                                   Pair2<String, Object> error, JSONObject json) {
        // subclasses handle non-zero result codes
        return true;
    }

    private void storeUser(SessionContext session, LoginUser user) {
        session.saveLoginRecord(getContext(), user);
    }

    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;
        }
        return super.getUrl();
    }

}
