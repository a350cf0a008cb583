/*
 * Sends a JSON object built by the caller as the body of AES-encrypted login action 31. On success
 * it stores an auto-login token on the LoginUser and, when one is found, a passport token. create
 * only stores the object and buildRequestJson hands it back. validateUser reads AccountID and
 * AutoLoginSign from the reply and then looks up the passport for the new token.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 通用登录(JSON)
 */
public class JsonLoginRequest extends BaseLoginCoder {
    public static final short TYPE_JSON_LOGIN = 31;
    public JSONObject payload;

    public JsonLoginRequest(Context context, String endpoint, SessionContext session) {
        super(context, endpoint, session);
    }

    public static JsonLoginRequest create(Context context, JSONObject payload) {
        JsonLoginRequest request = new JsonLoginRequest(context, SdkConstants.token, SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAction(TYPE_JSON_LOGIN);
        request.payload = payload;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) {
        // The stored object itself is returned, not a copy. Changes the caller makes to it before
        // the body is built therefore show up in the request. A null payload is returned as null.
        return payload;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject content) {
        super.validateUser(user, content);
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

        // A missing AccountID, or after it a missing AutoLoginSign, returns false with the
        // absentError message for that field. Neither the token nor the passport lookup happens
        // then.
        String accountId = JsonUtils.getString(content, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = absentError("AccountID");
            return result;
        }

        String autoLoginSign = JsonUtils.getString(content, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = absentError("AutoLoginSign");
            return result;
        }

        AutoLoginToken token = new AutoLoginToken();
        // UID type 0 is used, and no local account name is set here, because the fields of the
        // caller's payload are never read.
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);
        user.setAutoLoginToken(token);

        // The lookup uses the token just built. When it returns null, the user's BDUSS value is
        // left as it was.
        PassportInfo passportInfo = getSessionManager().getPassport(getContext(), token);
        if (null != passportInfo) {
            user.setBaiduBDUSS(passportInfo.getBsToken());
        }

        return result;
    }
}
