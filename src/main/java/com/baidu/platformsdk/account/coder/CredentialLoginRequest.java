/*
 * Logs in with a user name, password and verification code as AES-encrypted action 65. On success
 * it turns the reply into an auto-login token on the LoginUser. create fills the three fields and
 * buildRequestJson sends them. validateUser checks the reply fields and stores the token together
 * with the name that was sent.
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
 * 描述：用户以用户名、密码和验证码登录
 */
public class CredentialLoginRequest extends BaseLoginCoder{
    public static final short TYPE_USERNAME_LOGIN = 65;
    public String userName;
    public String password;
    public String verCode;

    public CredentialLoginRequest(Context context, String endpoint,
                            SessionContext session) {
        super(context, endpoint, session);
    }

    public static CredentialLoginRequest create(Context context, String userName, String password, String verCode) {//用户名、密码和验证码
        CredentialLoginRequest request = new CredentialLoginRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAction(TYPE_USERNAME_LOGIN);
        request.userName = userName;
        request.password = password;
        request.verCode = verCode;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session)
            throws JSONException {
        JSONObject object = new JSONObject();
        // Key case is mixed: userName and password start lower case while VerCode starts upper
        // case. The keys are sent exactly as written.
        object.put("userName", userName);
        object.put("password", password);
        object.put("VerCode", verCode);
        return object;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject content) {
        super.validateUser(user, content);
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

        // AccountID is checked before AutoLoginSign. The first one that is empty or absent ends
        // validation with false and an absentError message naming that field, before this method
        // sets anything on the user.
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
        // UID type 1 is also used by MobileCodeLoginRequest. The other login requests here use 0,
        // 2 or 4.
        token.setAutoLoginUidType(1);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        // The local account name is the userName sent in the request, not a value read from the
        // reply.
        user.setLocalAccountName(userName);

        user.setAutoLoginToken(token);
        return result;
    }
}
