/*
 * Sends a BDUSS together with the access token of an earlier LoginContext, as action 45. The
 * reply's AccountIDType decides how the user is saved. Type 2 saves a password account with the
 * context's account name; type 0 saves a BDUSS account with the BDUSS. Both the success path and
 * result code 33100 put a LoginContext in error.second, so callers receive a context rather than
 * the LoginUser.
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

public class BdussSessionCoder extends BaseLoginCoder {
    public String bduss;
    /**
     * Must be set before the request is built or a reply handled, because buildRequestJson,
     * handleLoginCode, validateUser and onSuccess all read it.
     */
    public LoginContext loginContext;

    public BdussSessionCoder(Context context, String request_url, SessionContext session) {
        super(context, request_url, session);
    }

    public static final short TYPE = 45;

    @Override
    public boolean handleLoginCode(SessionContext session, int code,
                                   Pair2<String, Object> error, JSONObject json) {
        // Only 33100 is handled. error.second gets a type-2 LoginContext with the reply's
        // AccessToken, the alert text and the earlier context's account name. Other non-zero codes
        // pass through unchanged, and true is returned either way.
        if (code == 33100) {
            LoginContext ctx = new LoginContext();
            ctx.setAccessToken(JsonUtils.getString(json, "AccessToken"));
            ctx.setAccountName(loginContext.getAccountName());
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
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject body = new JSONObject();
        // JSONObject.put drops a key whose value is null, so the empty string keeps BDUSS in the
        // body. The field itself is updated too, so a type-0 reply later stores "" as the user's
        // BDUSS.
        if (bduss == null) {
            bduss = "";
        }
        body.put("BDUSS", bduss);
        body.put("AccessToken", loginContext.getAccessToken());
        return body;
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
        // AccountIDType must be a number; only 0 and 2 are accepted, and anything else, such as 4,
        // fails with illegalParamError.
        Number number = JsonUtils.getNumber(json, "AccountIDType");
        if (number == null) {
            pair.first = false;
            pair.second = absentError("AccountIDType");
            return pair;
        }
        int type = number.intValue();
        if (type != 0 && type != 2) {
            pair.first = false;
            pair.second = illegalParamError("AccountIDType");
            return pair;
        }

        token.setAutoLoginUidType(type);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(signature);

        user.setAutoLoginToken(token);
        // 自动登录如果是passwd登录, 保存用户名
        if(type == 2) {
            user.setLocalAccountName(loginContext.getAccountName());
        }

        // 自动登录如果是普通登录, 保存BDUSS
        if(type == 0) {
            user.setBaiduBDUSS(bduss);
        }

        return pair;
    }

    @Override
    public void onSuccess(SessionContext session, int code, Pair2<String, Object> error,
                          Object data, JSONObject json) {
        // The base call sets error.first to "ok"; error.second is replaced by a LoginContext at
        // the end.
        super.onSuccess(session, code, error, data, json);

        LoginUser user = (LoginUser) data;
        LoginContext ctx = new LoginContext();
        ctx.setAccessToken(user.getAccessToken());
        ctx.setAccountName(user.getAccountName());
        // The type is the one validated from AccountIDType, so 0 or 2; the account name comes from
        // the reply, not from the earlier context.
        ctx.setAccountType(user.getAutoLoginToken().getAutoLoginUidType());

        LoginGuide guide = new LoginGuide();
        guide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
        guide.setContent(JsonUtils.getString(json, "AlertMessageBody"));
        ctx.setGuide(guide);

        // The local record uses the earlier context's account type and name, not the values just
        // parsed.
        if (ctx.getAccountType() == 0) {
            // save to local login records
            AccountApi.recordLogin(getContext(), loginContext.getAccountType(),
                    loginContext.getAccountName());
        }

        error.second = ctx;
    }

    /**
     * Action 45, matching TYPE.
     */
    public static BdussSessionCoder createSessionCoder(Context context,
                                                       LoginContext loginContext,
                                                       String bduss) {
        BdussSessionCoder coder = new BdussSessionCoder(context,
                SdkConstants.token,
                SessionContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction(TYPE);
        coder.loginContext = loginContext;
        coder.bduss = bduss;
        return coder;
    }

}
