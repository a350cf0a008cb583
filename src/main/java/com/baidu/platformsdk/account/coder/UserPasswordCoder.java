/*
 * Logs in with a user name and either a password (action 44) or a stored auto-login sign (action
 * 48). Because the constructor is private, instances come from the two factories. Each factory
 * builds an anonymous subclass whose buildParams sends its pair of values, and stores the login
 * name in userName. Saving is switched off, so the parsed user comes back through onSuccess
 * without being stored. A successful reply gets a type-2 auto-login token, which makes
 * BaseLoginCoder also require HasEmail_91.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserPasswordCoder extends BaseLoginCoder {
    public String userName;

    private UserPasswordCoder(Context context, String request_url, SessionContext session) {
        super(context, request_url, session);
        // BaseLoginCoder then skips storeUser and updateLoginUser but still reports the user
        // through onSuccess.
        setShouldSaveUser(false);
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        return buildParams(session);
    }

    public abstract JSONObject buildParams(SessionContext session) throws JSONException;

    @Override
    public boolean handleLoginCode(SessionContext session, int code,
                                   Pair2<String, Object> error, JSONObject json) {
        // Codes 42100 and 32100 also record the login locally as account type 2 when a user name
        // is known.
        if (code == 42100 || code == 32100) {
            if (!TextUtils.isEmpty(userName)) {
                AccountApi.recordLogin(getContext(), 2, userName);
            }
        }

        // These four codes put a type-2 LoginContext with the reply's AccessToken and alert text
        // into error.second. Every other code passes through, and true is returned in all cases.
        if (code == 42100 || code == 32100
                || code == 42101 || code == 32101 ) {
            LoginContext ctx = new LoginContext();
            ctx.setAccessToken(JsonUtils.getString(json, "AccessToken"));
            if (!TextUtils.isEmpty(userName)) {
                ctx.setAccountName(userName);
            }
            ctx.setAccountType(2);

            LoginGuide guide = new LoginGuide();
            guide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
            guide.setContent(JsonUtils.getString(json, "AlertMessageBody"));
            ctx.setGuide(guide);
            error.second = ctx;
        }
        return true;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
        super.validateUser(user, json);
        Pair2<Boolean, String> pair = new Pair2<Boolean, String>(true, null);
        final String kUid = "AccountID";
        final String kSignature = "AutoLoginSign";
        String value;
        value = JsonUtils.getString(json, kUid);
        if (TextUtils.isEmpty(value)) {
            pair.first = false;
            pair.second = absentError(kUid);
            return pair;
        }
        String uid = value;
        value = JsonUtils.getString(json, kSignature);
        if (TextUtils.isEmpty(value)) {
            pair.first = false;
            pair.second = absentError(kSignature);
            return pair;
        }
        String signature = value;

        AutoLoginToken token = new AutoLoginToken();
        // Type 2 triggers the HasEmail_91 check that runs in BaseLoginCoder after this method
        // returns.
        token.setAutoLoginUidType(2);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(signature);
        // An empty user name leaves the local account name unset.
        if (!TextUtils.isEmpty(userName)) {
            user.setLocalAccountName(userName);
        }
        user.setAutoLoginToken(token);
        return pair;
    }

    public static UserPasswordCoder createPasswordCoder(Context context, final String loginName,
                                                        final String password) {
        UserPasswordCoder coder = new UserPasswordCoder(context, SdkConstants.token,
                SessionContext.getInstance()) {

            @Override
            public JSONObject buildParams(SessionContext session) throws JSONException {
                JSONObject data = new JSONObject();
                data.put("UserName", loginName);
                data.put("Password", password);
                return data;
            }

        };

        coder.setEncryptType(ENCRYPT_AES);
        // Action 44 is for password logins; createAutoLoginCoder uses 48.
        coder.setAction((short) 44);
        coder.userName = loginName;
        return coder;
    }

    /**
     * Same request shape as createPasswordCoder, but sends UapAutoLoginSign instead of Password,
     * under action 48.
     */
    public static UserPasswordCoder createAutoLoginCoder(Context context, final String loginName,
                                                         final String uapAutoLoginSign) {
        UserPasswordCoder coder = new UserPasswordCoder(context, SdkConstants.token,
                SessionContext.getInstance()) {

            @Override
            public JSONObject buildParams(SessionContext session) throws JSONException {
                JSONObject data = new JSONObject();
                data.put("UserName", loginName);
                data.put("UapAutoLoginSign", uapAutoLoginSign);
                return data;
            }

        };

        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction((short) 48);
        coder.userName = loginName;
        return coder;
    }

}
