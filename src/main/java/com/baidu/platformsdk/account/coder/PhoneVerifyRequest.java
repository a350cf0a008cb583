/*
 * Sends a phone number with an access token for verification as AES-encrypted action 10, in one of
 * three modes chosen by the factory. The three-argument create sends SecurityType "0" with no
 * code. createTypeOne sends type "1" with a security code, and createTypeTwo sends type "2" with
 * an SMS code. All three feed the five-argument create. Result code 0 is reported as "ok", with no
 * payload.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码校验
 */
public class PhoneVerifyRequest extends ProtocolRequest<Void> {
    public static final short TYPE_PHONE_VERIFY = 10;
    public PhoneVerifyRequest(Context context, String endpoint, SessionContext session) {
        super(context, endpoint, session);
    }

    public String accessToken;
    public String phoneNo;
    public String securityCode;
    /**
     * Null means no type was chosen. buildRequestJson then sends "0" and leaves the SecurityCode
     * key out.
     */
    public String securityType = null;

    public static PhoneVerifyRequest createTypeOne(Context context, String accessToken, String phoneNo, String securityCode) {
        return create(context, accessToken, phoneNo, "1", securityCode);
    }

    public static PhoneVerifyRequest createTypeTwo(Context context, String accessToken, String phoneNo, String smsCode) {
        return create(context, accessToken, phoneNo, "2", smsCode);
    }

    public static PhoneVerifyRequest create(Context context, String accessToken, String phoneNo) {
        return create(context, accessToken, phoneNo, null, null);
    }


    /**
     * option is stored as securityType without any check, so any string, not only "1" or "2", is
     * sent as given.
     */
    public static PhoneVerifyRequest create(Context context, String accessToken, String phoneNo, String option, String securityCode) {
        PhoneVerifyRequest request = new PhoneVerifyRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES); //加密
        request.setAction(TYPE_PHONE_VERIFY);
        request.accessToken = accessToken;
        request.phoneNo = phoneNo;
        request.securityType = option;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("AccessToken", accessToken);
        object.put("PhoneNo", phoneNo);
        // Example: create(ctx, t, p) gives AccessToken t, PhoneNo p and SecurityType "0".
        // createTypeTwo(ctx, t, p, c) gives the same first two keys plus SecurityType "2" and
        // SecurityCode c.
        if (securityType == null) {
            object.put("SecurityType", "0");
        } else {
            object.put("SecurityType", securityType);
            object.put("SecurityCode", securityCode);//操作对应的安全码
        }
        return object;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int errorCode,
                                      Pair2<String, Void> pair, JSONObject responseJson) {
        // Only code 0 sets pair.first to "ok". True is returned whatever the code.
        super.tryResolveError(session, errorCode, pair, responseJson);
        if (errorCode == 0) {
            pair.first = "ok";
        }

        return true;
    }

    @Override
    public String getUrl() {
        // SdkConstants.token is read again on each call. When it is empty, the base URL is used.
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;
        }
        return super.getUrl();
    }
}
