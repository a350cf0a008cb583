/*
 * Sends a user-name and password login with an access token, using action 75 and AES, and reads
 * the reply. The request keys and validation match those of the action-67 password login.
 * AccountID and AutoLoginSign are required, and each failure returns FALSE with the absentError
 * text. On success it stores a type-1 auto-login token and sets userName as the local account
 * name. getUrl prefers SdkConstants.token when it is non-empty.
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
 * 用户名和密码登录
 */
public class UserPasswordLoginCoder extends BaseLoginCoder {
    public String accessToken;
    public String userName;
    public String password;

    public static final short TYPE = 75;

    public UserPasswordLoginCoder(Context context, String url, SessionContext sessionContext) {
        super(context, url, sessionContext);
    }

    public static UserPasswordLoginCoder create(Context context, String accessToken,
                                                String userName, String password) {
        UserPasswordLoginCoder coder = new UserPasswordLoginCoder(context, SdkConstants.token,
                SessionContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction(TYPE);
        coder.accessToken = accessToken;
        coder.userName = userName;
        coder.password = password;
        return coder;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        JSONObject json = new JSONObject();
        // A null access token, user name or password is removed by JSONObject.put, so that key is
        // absent rather than JSON null.
        json.put("AccessToken", accessToken);
        json.put("userName", userName);
        json.put("password", password);
        return json;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
        // The base call's returned pair is not used; only the checks below decide the result.
        super.validateUser(user, json);

        Pair2<Boolean, String> ret = new Pair2<Boolean, String>(Boolean.TRUE, null);
        String accountId = JsonUtils.getString(json, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            ret.first = Boolean.FALSE;
            ret.second = absentError("AccountID");
            return ret;
        }
        String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            ret.first = Boolean.FALSE;
            ret.second = absentError("AutoLoginSign");
            return ret;
        }

        AutoLoginToken autoLoginToken = new AutoLoginToken();
        // Type 1 is fixed here, while BdussLoginCoder takes the type from AccountIDType.
        autoLoginToken.setAutoLoginUidType(1);
        autoLoginToken.setAutoLoginUid(accountId);
        autoLoginToken.setAutoLoginSign(autoLoginSign);

        user.setLocalAccountName(userName);
        user.setAutoLoginToken(autoLoginToken);
        return ret;
    }

    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            // A null or empty token falls through to the base getUrl.
            return SdkConstants.token;
        }
        return super.getUrl();
    }
}
