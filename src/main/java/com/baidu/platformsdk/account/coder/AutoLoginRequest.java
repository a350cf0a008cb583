/*
 * Builds the encrypted auto-login request from a saved AutoLoginToken, checks the server reply and
 * turns two error codes into follow-up state. create fills the request, buildRequestJson sends the
 * token's type, uid and sign, validateUser puts a fresh token and passport data into the
 * LoginUser, and handleLoginCode reacts to the error codes. localAccountName and autoLoginToken
 * are set in create and read by all three overrides, so a request built only through the
 * constructor leaves them null.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录
 *
 */
public class AutoLoginRequest extends BaseLoginCoder {

    public static final short AUTO_LOGIN_REQUEST_CODE = 46;

    public static AutoLoginRequest create(Context context, String accountName, AutoLoginToken token) {
        AutoLoginRequest autoLoginRequest = new AutoLoginRequest(context, SdkConstants.token, SessionContext.getInstance());
        autoLoginRequest.setEncryptType(ENCRYPT_AES);
        autoLoginRequest.setAction(AUTO_LOGIN_REQUEST_CODE);
        autoLoginRequest.localAccountName = accountName;
        autoLoginRequest.autoLoginToken = token;
        // Only type 0 tokens keep the default for saving the user; any other type, for example 1
        // or 4, turns saving off for this request.
        if (token.getAutoLoginUidType() != 0) {
            autoLoginRequest.setShouldSaveUser(false);
        }
        return autoLoginRequest;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext context) throws JSONException {
        JSONObject object = new JSONObject();
        // The type is sent as a string, so type 1, uid "123" and sign "s" give
        // {"AccountIDType":"1","AccountIDValue":"123","AutoLoginSign":"s"}.
        object.put("AccountIDType", String.valueOf(autoLoginToken.getAutoLoginUidType()));
        object.put("AccountIDValue", autoLoginToken.getAutoLoginUid());
        object.put("AutoLoginSign", autoLoginToken.getAutoLoginSign());
        return object;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser loginUser, JSONObject body) {
        // The base result is discarded; the returned pair depends only on the two checks below.
        super.validateUser(loginUser, body);

        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

        String uid = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            result.first = false;
            result.second = absentError("AccountID");
            return result;
        }

        String sign = JsonUtils.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = absentError("AutoLoginSign");
            return result;
        }

        // The new token keeps the type of the token that was sent but takes its uid and sign from
        // the reply, so the LoginUser carries what the server returned.
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setAutoLoginUidType(this.autoLoginToken.getAutoLoginUidType());
        autoLoginToken.setAutoLoginUid(uid);
        autoLoginToken.setAutoLoginSign(sign);
        loginUser.setLocalAccountName(this.localAccountName);
        loginUser.setAutoLoginToken(autoLoginToken);

        // When the session manager has no passport for the token, loginUser's BDUSS is left as it
        // was.
        PassportInfo passportInfo = getSessionManager().getPassport(getContext(), autoLoginToken);
        if (passportInfo != null) {
            loginUser.setBaiduBDUSS(passportInfo.getBsToken());
        }

        return result;
    }

    @Override
    public boolean handleLoginCode(SessionContext context, int errorCode, Pair2<String, Object> result, JSONObject body) {
        // Both checks test the same value, so at most one branch runs; the method returns true for
        // every code.
        if (errorCode == 36005) {
            context.invalidateAutoLoginToken(getContext(), autoLoginToken);
        }
        if (errorCode == 36100) {
            // For type 0 any value already in result.second is cleared; other types lose their
            // stored token and get a LoginContext built from the reply's access token and alert
            // title and body.
            if (autoLoginToken.getAutoLoginUidType() == 0) {
                result.second = null;
            } else {
                context.deleteAutoLoginToken(getContext(), autoLoginToken);
                LoginContext loginContext = new LoginContext();
                loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
                loginContext.setAccountName(localAccountName);
                loginContext.setAccountType(autoLoginToken.getAutoLoginUidType());
                LoginGuide loginGuide = new LoginGuide();
                loginGuide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
                loginGuide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
                loginContext.setGuide(loginGuide);
                result.second = loginContext;
            }
        }
        return true;
    }

    public AutoLoginRequest(Context context, String url, SessionContext sessionContext) {
        super(context, url, sessionContext);
    }

    public String localAccountName;
    public AutoLoginToken autoLoginToken;
}
