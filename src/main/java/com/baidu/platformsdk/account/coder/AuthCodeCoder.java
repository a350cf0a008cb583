/*
 * Logs in with an authorization code as action 77. The constructor is private, so instances come
 * from createCodeCoder. It builds an anonymous subclass whose buildParams sends the code, and it
 * stores the same code in the field. Saving is turned off, so a successful reply is parsed and
 * validated but not written to the session. Non-zero result codes go through handleLoginCode,
 * which may record the login and hands back a LoginContext for four specific codes.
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

public abstract class AuthCodeCoder extends BaseLoginCoder {
    public String code;

    private AuthCodeCoder(Context context, String request_url, SessionContext session) {
        super(context, request_url, session);
        // With this off, BaseLoginCoder skips storeUser and session.updateLoginUser but still
        // calls onSuccess, so the caller gets the LoginUser without it being saved.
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
        // The int parameter shadows the field, so the auth code is read as this.code. Codes 41100
        // and 34100 also record the login locally under account type 4.
        if (code == 41100 || code == 34100) {
            if (!TextUtils.isEmpty(this.code)) {
                AccountApi.recordLogin(getContext(), 4, this.code);
            }
        }

        // For these four codes, error.second carries a LoginContext with the reply's AccessToken
        // and alert text; other non-zero codes leave error untouched here. The method returns true
        // in every case, so tryResolveError also returns true.
        if (code == 41100 || code == 34100
                || code == 41101 || code == 34101 ) {
            LoginContext ctx = new LoginContext();
            ctx.setAccessToken(JsonUtils.getString(json, "AccessToken"));
            if (!TextUtils.isEmpty(this.code)) {
                ctx.setAccountName(this.code);
            }
            ctx.setAccountType(4);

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
        // Type 4 marks an auth-code login; because it is not 2, BaseLoginCoder asks for no
        // HasEmail_91.
        token.setAutoLoginUidType(4);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(signature);
        if (!TextUtils.isEmpty(code)) {
            user.setLocalAccountName(code);
        }
        user.setAutoLoginToken(token);
        return pair;
    }

    public static AuthCodeCoder createCodeCoder(Context context, final String authCode) {
        AuthCodeCoder coder = new AuthCodeCoder(context, SdkConstants.token,
                SessionContext.getInstance()) {

            @Override
            public JSONObject buildParams(SessionContext session) throws JSONException {
                JSONObject data = new JSONObject();
                data.put("code", authCode);
                return data;
            }

        };

        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction((short) 77);
        coder.code = authCode;
        return coder;
    }
}
