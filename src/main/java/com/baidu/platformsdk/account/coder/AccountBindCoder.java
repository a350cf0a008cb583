/*
 * Builds and reads one account-bind request sent to SdkConstants.token. A factory sets the action
 * code, AES encryption, the four credential fields and whether a guide is produced, and
 * buildRequestJson sends those fields unchanged. When the server replies, validateUser requires
 * AccountID and AutoLoginSign and attaches them to the LoginUser as an auto-login token. onSuccess
 * reads that token back and, unless skipGuide is set, wraps the user in a LoginContext that
 * carries the reply's alert title and body.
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

/**
 * 账号绑定
 */
public class AccountBindCoder extends BaseLoginCoder {
    /**
     * Set only by the factories: true for action 22 and false for action 39. onSuccess reads it to
     * decide whether result.second is replaced with a guide context.
     */
    public boolean skipGuide;

    public String accessToken; // 登录令牌
    public String bindUserName; // 绑定帐号
    public String bindCode; // 验证码
    public String passWord; // 密码

    public AccountBindCoder(Context context) {
        // The constructor leaves the action, encryption type and credential fields unset, so the
        // two factories fill them in after construction.
        super(context, SdkConstants.token, SessionContext.getInstance());
    }

    /**
     * 绑定帐号，成功后不生成登录引导
     */
    public static AccountBindCoder createSilentBind(Context context, String accessToken,
                                                    String bindUserName, String bindCode, String passWord) {
        AccountBindCoder coder = new AccountBindCoder(context);
        coder.setAction((short) 22);
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.bindUserName = bindUserName;
        coder.bindCode = bindCode;
        coder.passWord = passWord;
        coder.skipGuide = true;
        return coder;
    }

    /**
     * 绑定帐号，成功后生成登录引导，不自动保存用户
     */
    public static AccountBindCoder createBindWithGuide(Context context, String accessToken,
                                                       String bindUserName, String bindCode, String passWord) {
        AccountBindCoder coder = new AccountBindCoder(context);
        coder.setAction((short) 39);
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.bindUserName = bindUserName;
        coder.bindCode = bindCode;
        coder.passWord = passWord;
        coder.skipGuide = false;
        // Only this variant turns off user saving in the base class. The silent variant leaves
        // that setting as the base class has it.
        coder.setShouldSaveUser(false);
        return coder;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
        // The base check runs first, but its returned pair is discarded, so only the checks below
        // decide the outcome.
        super.validateUser(user, json);

        Pair2<Boolean, String> ret = new Pair2<Boolean, String>(Boolean.TRUE, null);

        // A missing or empty AccountID returns FALSE with the absentError text, and the user gets
        // no token.
        String accountId = JsonUtils.getString(json, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            ret.first = Boolean.FALSE;
            ret.second = absentError("AccountID");
            return ret;
        }

        // AutoLoginSign must be present to pass, and is then stored with the token.
        String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            ret.first = Boolean.FALSE;
            ret.second = absentError("AutoLoginSign");
            return ret;
        }

        AutoLoginToken autoLoginToken = new AutoLoginToken();
        // Unlike the token logins, bind stores uid type 0.
        autoLoginToken.setAutoLoginUidType(0);
        autoLoginToken.setAutoLoginUid(accountId);
        autoLoginToken.setAutoLoginSign(autoLoginSign);

        // The local account name is the bindUserName sent in the request, not a name read from the
        // reply.
        user.setLocalAccountName(bindUserName);
        user.setAutoLoginToken(autoLoginToken);

        return ret;
    }

    @Override
    public void onSuccess(SessionContext sessionContext, int resultCode,
                             Pair2<String, Object> result, Object data, JSONObject json) {
        super.onSuccess(sessionContext, resultCode, result, data, json);
        if (!skipGuide) {
            // data is cast to LoginUser. The account type comes from the token that validateUser
            // set, so here it is 0.
            LoginUser loginUser = (LoginUser) data;
            LoginContext guideContext = new LoginContext();
            guideContext.setAccessToken(loginUser.getAccessToken());
            guideContext.setAccountName(loginUser.getAccountName());
            guideContext.setAccountType(loginUser.getAutoLoginToken().getAutoLoginUidType());
            LoginGuide guide = new LoginGuide();
            // Title and body come from AlertMessageTitle and AlertMessageBody, and result.second
            // is overwritten with the guide context.
            guide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
            guide.setContent(JsonUtils.getString(json, "AlertMessageBody"));
            guideContext.setGuide(guide);
            result.second = guideContext;
        }
    }

    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        // A null field is left out, because Android's JSONObject.put with a null value removes the
        // key instead of writing JSON null.
        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);
        json.put("BindUserName", bindUserName);
        json.put("BindCode", bindCode);
        json.put("PassWord", passWord);
        return json;
    }

}
