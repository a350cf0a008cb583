/*
 * Holds a saved login session (account name, login name, guest flag, a bs token with its expiry,
 * the sign time and an AutoLoginToken) and converts it to and from JSON, or builds it from a
 * LoginUser. fromJson and toJson share the KEY_ constants as field names, and both reject any uid
 * type other than 0, 1, 2 or 4 by returning null. expireTime is never written to JSON: fromJson
 * derives it from sign_millis when a bs value is present, while fromLoginUser gives a non-empty bs
 * token the largest long. getDisplayName and getMaskedDisplayName choose which name is shown.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountFormatValidator;

import org.json.JSONObject;

public class PassportInfo {

    /**
     * JSON field names shared by fromJson and toJson; renaming one stops fromJson from reading
     * data written under the old name.
     */
    public static final String KEY_NAME        = "name";
    public static final String KEY_SIGN_MILLIS = "sign_millis";

    public static final String KEY_SIGN    = "sign";
    public static final String KEY_UID     = "uid";
    public static final String KEY_TYPE    = "type";
    /**
     * Only toJson writes KEY_T_P, always as false; fromJson never reads it.
     */
    public static final String KEY_T_P     = "t_p";
    public static final String KEY_GUEST   = "g";
    public static final String KEY_LNAME   = "lname";
    public static final String KEY_BS      = "bs";

    public String account;
    public String loginName;
    public AutoLoginToken autoLoginToken;
    public boolean guest;
    public String bsToken;

    /**
     * Long.MIN_VALUE is the value used when there is no bs token; it stays so unless
     * setBsTokenWithExpire replaces it.
     */
    public long expireTime = Long.MIN_VALUE;
    public long signMillis;

    /**
     * Missing fields fall back to "", 0, false, and null for the login name. Returns null when
     * type is absent or not 0, 1, 2 or 4: {"type":3} yields null even though the other fields were
     * parsed, while {"type":2,"sign":"s"} yields a token with uid type 2.
     */
    public static PassportInfo fromJson(JSONObject json) {
        PassportInfo info = new PassportInfo();

        info.setAccount(json.optString(KEY_NAME, ""));
        info.setSignMillis(json.optLong(KEY_SIGN_MILLIS));
        info.setGuest(json.optBoolean(KEY_GUEST, false));
        info.setLoginName(json.optString(KEY_LNAME, null));

        // Example: bs "abc" with sign_millis 1000 gives expireTime 1000; a missing or empty bs
        // stores "" with expireTime Long.MIN_VALUE.
        String bs = json.optString(KEY_BS, "");
        if (TextUtils.isEmpty(bs)) {
            // 无 bs 时过期时间置为最小值
            info.setBsTokenWithExpire(bs, Long.MIN_VALUE);
        }
        else {
            // 以签名时间作为过期时间
            info.setBsTokenWithExpire(bs, info.getSignMillis());
        }

        AutoLoginToken token = new AutoLoginToken();
        info.setAutoLoginToken(token);
        token.setAutoLoginSign(json.optString(KEY_SIGN));
        token.setAutoLoginUid(json.optString(KEY_UID));
        // -1 is the fallback for a missing or non-numeric type, so such input is rejected like any
        // unknown type.
        int type = json.optInt(KEY_TYPE, -1);

        if (type == -1) {
            return null;
        }
        else if (type == 0) {
            token.setAutoLoginUidType(0);
        }
        else if (type == 1) {
            token.setAutoLoginUidType(1);
        }
        else if (type == 2) {
            token.setAutoLoginUidType(2);
        }
        else if (type == 4) {
            token.setAutoLoginUidType(4);
        }
        else {
            return null;
        }

        return info;
    }

    /**
     * Empty or null text fields are written as "" so fromJson reads them back as empty. Returns
     * null when the uid type is not 0, 1, 2 or 4, and also when any step throws; for instance, a
     * null autoLoginToken throws on the getter, and the catch turns that into null. expireTime is
     * not written.
     */
    public static JSONObject toJson(PassportInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_NAME, (TextUtils.isEmpty(info.account) ? "" : info.account));
            json.put(KEY_SIGN_MILLIS, info.signMillis);

            // The uid is put as returned; org.json's put with a null value removes the key, so
            // fromJson then reads the uid as "".
            json.put(KEY_UID, info.autoLoginToken.getAutoLoginUid());
            json.put(KEY_SIGN, TextUtils.isEmpty(info.autoLoginToken.getAutoLoginSign()) ? "" : info.autoLoginToken.getAutoLoginSign());
            json.put(KEY_T_P, false);
            json.put(KEY_GUEST, info.guest);
            json.put(KEY_LNAME, (TextUtils.isEmpty(info.loginName) ? "" : info.loginName));
            json.put(KEY_BS, (TextUtils.isEmpty(info.bsToken) ? "" : info.bsToken));

            int uidType = info.getAutoLoginToken().getAutoLoginUidType();
            if (uidType == 0) {
                json.put(KEY_TYPE, 0);
            }
            else if (uidType == 1) {
                json.put(KEY_TYPE, 1);
            }
            else if (uidType == 2) {
                json.put(KEY_TYPE, 2);
            }
            else if (uidType == 4) {
                json.put(KEY_TYPE, 4);
            }
            else {
                return null;
            }
            return json;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public String getBsToken() {
        return bsToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean hasAccount() {
        return !TextUtils.isEmpty(account);
    }

    /**
     * True only when a token exists and its sign is non-empty.
     */
    public boolean hasAutoLoginSign() {
        return (autoLoginToken != null && !TextUtils.isEmpty(autoLoginToken.getAutoLoginSign()));
    }

    public String getAccount() {
        return account;
    }

    public long getSignMillis() {
        return signMillis;
    }

    public boolean isGuest() {
        return guest;
    }

    /**
     * Prefers the login name, then the account, and returns "" rather than null when both are
     * empty.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(loginName)) {
            return loginName;
        }
        if (!TextUtils.isEmpty(account)) {
            return account;
        }
        return "";
    }

    /**
     * Masks the display name only when AccountFormatValidator treats it as a phone number; emails
     * and other names come back unchanged.
     */
    public String getMaskedDisplayName() {
        String accountName = getDisplayName();
        String name = accountName;
        if (AccountFormatValidator.isPhoneNumber(accountName)) {
            name = AccountFormatValidator.maskPhoneNumber(accountName);
        }

        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    @Override
    public String toString() {
        // Calls autoLoginToken.toString(), so an instance without a token throws
        // NullPointerException here.
        return new StringBuilder().append("Passport {account:").append(account)
                .append(", ").append(autoLoginToken.toString()).append(", at:")
                .append(signMillis).append("}").toString();
    }

    // ====== Getter & Setter ======

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAutoLoginToken(AutoLoginToken autoLoginInfo) {
        this.autoLoginToken = autoLoginInfo;
    }

    /**
     * Compares only the auto-login tokens through AutoLoginToken.matches; this instance must hold
     * a token or the call throws.
     */
    public boolean matchesToken(PassportInfo passport) {
        return autoLoginToken.matches(passport.getAutoLoginToken());
    }

    public void setSignMillis(long signMillis) {
        this.signMillis = signMillis;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * Sets the token and its expiry together so the two cannot disagree; callers pass
     * Long.MIN_VALUE when there is no token.
     */
    public void setBsTokenWithExpire(String bsToken, long expireTime) {
        this.bsToken = bsToken;
        this.expireTime = expireTime;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * The bs token is set only when the token's uid type is 0: a non-empty BDUSS gets expireTime
     * Long.MAX_VALUE, and an empty one stores null with Long.MIN_VALUE. For any other uid type,
     * bsToken stays null and expireTime keeps its Long.MIN_VALUE default. user.getAutoLoginToken()
     * must not be null.
     */
    public static PassportInfo fromLoginUser(LoginUser user, long signMillis) {
        PassportInfo info = new PassportInfo();

        info.setAccount(user.getAccountName());
        info.setSignMillis(signMillis);
        info.setAutoLoginToken(user.getAutoLoginToken());
        // The guest flag is taken from the login user.
        info.setGuest(user.isGuest());
        info.setLoginName(user.getLocalAccountName());
        if (user.getAutoLoginToken().getAutoLoginUidType() == 0) {
            String bduss = user.getBaiduBDUSS();
            if (!TextUtils.isEmpty(bduss)) {
                info.setBsTokenWithExpire(bduss, Long.MAX_VALUE);
            }
            else {
                info.setBsTokenWithExpire(null, Long.MIN_VALUE);
            }
        }
        return info;
    }

}
