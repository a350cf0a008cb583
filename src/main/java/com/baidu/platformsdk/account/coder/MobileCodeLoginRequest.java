/*
 * Logs in with a mobile number and a verification code as AES-encrypted action 64. create fills
 * the two fields and buildRequestJson sends them under mobileNo and code. validateUser requires
 * both AccountID and AutoLoginSign in the reply before it stores an auto-login token of UID type 1
 * on the user.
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
 * 描述：使用手机号+验证码进行登陆的请求
 */
public class MobileCodeLoginRequest extends BaseLoginCoder{
    public static final short TYPE_MOBILE_CODE = 64;// 手机号 验证码登陆

    public String mobileNo;
    public String code;

    public MobileCodeLoginRequest(Context context, String endpoint,
                            SessionContext session) {
        super(context, endpoint, session);
    }

    public static MobileCodeLoginRequest create(Context context, String mobileNo, String code) { // 手机号、验证码
        MobileCodeLoginRequest request = new MobileCodeLoginRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAction(TYPE_MOBILE_CODE);
        request.mobileNo = mobileNo;
        request.code = code;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session)
            throws JSONException {
        JSONObject object = new JSONObject();
        // Both keys are lower case, unlike the upper-case AccountID and AutoLoginSign read back
        // from the reply.
        object.put("mobileNo", mobileNo);
        object.put("code", code);
        return object;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject content) {
        super.validateUser(user, content);

        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

        // Worked case: if the reply has an AccountID but an empty AutoLoginSign, the result is
        // false with the AutoLoginSign message. No token or account name is set by this method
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
        token.setAutoLoginUidType(1);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        // The number from the request, not a value from the reply, becomes the local account name.
        user.setLocalAccountName(mobileNo);

        user.setAutoLoginToken(token);
        return result;
    }
}
