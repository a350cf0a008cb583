/*
 * Sends an encrypted QQ login with an open id and a QQ token and turns the reply into a LoginUser
 * holding a type 4 auto-login token. create builds an anonymous subclass whose buildParams
 * captures the two strings, and buildRequestJson delegates to it. The constructor turns off user
 * saving for every instance. create does not set localAccountName; when a caller assigns it, it
 * flows into the LoginUser, the saved login account and the LoginContext.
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

/**
 * qq授权登录、绑定请求
 *
 */
public abstract class QqLoginRequest extends BaseLoginCoder {

    private static final short QQ_AUTO_LOGIN_CODE = 78;

    public static QqLoginRequest create(Context context, final String openId, final String qqToken) {
        // The anonymous subclass may call the private constructor because it is declared inside
        // this class; code elsewhere can only get instances through create.
        QqLoginRequest qqLoginRequest = new QqLoginRequest(context, SdkConstants.token, SessionContext.getInstance()) {
            @Override
            public JSONObject buildParams(SessionContext context) throws JSONException {
                JSONObject object = new JSONObject();
                object.put("openid", openId);
                object.put("qqToken", qqToken);
                return object;
            }
        };
        qqLoginRequest.setEncryptType(ENCRYPT_AES);
        qqLoginRequest.setAction(QQ_AUTO_LOGIN_CODE);
        return qqLoginRequest;
    }

    @Override
    public boolean handleLoginCode(SessionContext context, int errorCode, Pair2<String, Object> result, JSONObject body) {
        // Only these two codes save the account, and only when a local name is present; it is
        // recorded with type 4.
        if (errorCode == 41100
                || errorCode == 34100) {
            if (!TextUtils.isEmpty(localAccountName)) {
                AccountApi.saveLoginAccount(getContext(), 4, localAccountName);
            }
        }
        // All four codes yield a LoginContext of type 4 with the reply's access token and alert
        // text; its account name stays null when no local name is set. The method returns true for
        // every code.
        if (errorCode == 41100
                || errorCode == 34100
                || errorCode == 41101
                || errorCode == 34101) {
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
            if (!TextUtils.isEmpty(localAccountName)) {
                loginContext.setAccountName(localAccountName);
            }
            loginContext.setAccountType(4);
            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
            loginGuide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
            loginContext.setGuide(loginGuide);
            result.second = loginContext;
        }
        return true;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext context) throws JSONException {
        return buildParams(context);
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser loginUser, JSONObject body) {
        // The base result is discarded; only the two checks below decide the returned pair.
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

        AutoLoginToken autoLoginToken = new AutoLoginToken();
        // Type 4 is fixed here whatever the reply holds; LoginUser.toPlatformUser maps it to the
        // Auth user type.
        autoLoginToken.setAutoLoginUidType(4);
        autoLoginToken.setAutoLoginUid(uid);
        autoLoginToken.setAutoLoginSign(sign);
        if (!TextUtils.isEmpty(localAccountName)) {
            loginUser.setLocalAccountName(localAccountName);
        }
        loginUser.setAutoLoginToken(autoLoginToken);

        return result;
    }

    private QqLoginRequest(Context context, String url, SessionContext sessionContext) {
        super(context, url, sessionContext);
        setShouldSaveUser(false);
    }

    public abstract JSONObject buildParams(SessionContext context) throws JSONException;

    public String localAccountName;
}
