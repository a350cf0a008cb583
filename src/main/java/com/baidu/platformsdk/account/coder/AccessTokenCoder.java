/*
 * Logs in with a single access token, sent under the Baidu_AccessToken key as action 3.
 * createCoder sets the URL from SdkConstants.token, selects ENCRYPT_AES and stores the token.
 * BaseLoginCoder.tryResolveError then parses the reply and calls validateUser, which needs
 * AccountID and AutoLoginSign in the JSON and attaches a type-0 auto-login token. Unlike the BDUSS
 * coders, it writes no BDUSS or local account name to the user.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenCoder extends BaseLoginCoder {

    public String accessToken;

    public AccessTokenCoder(Context context, String request_url, SessionContext session) {
        super(context, request_url, session);
    }

    public static final short TYPE = 3;

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("Baidu_AccessToken", accessToken);
        return data;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
        // The base returns null, so only the pair built below decides whether the login succeeds.
        super.validateUser(user, json);
        Pair2<Boolean, String> pair = new Pair2<Boolean, String>(true, null);
        final String kUid = "AccountID";
        final String kSignature = "AutoLoginSign";
        String value;
        value = JsonUtils.getString(json, kUid);
        // An absent or empty AccountID fails with absentError before the signature is read, so
        // only the first missing key is reported.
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
        // Type 0 means BaseLoginCoder skips its HasEmail_91 check.
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(signature);
        user.setAutoLoginToken(token);

        return pair;
    }

    public static AccessTokenCoder createCoder(Context context, String accessToken) {
        AccessTokenCoder coder = new AccessTokenCoder(context,
                SdkConstants.token,
                SessionContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction(TYPE);
        coder.accessToken = accessToken;
        return coder;
    }

}
