/*
 * Sends an SMS verification request for a mobile number, together with an access token, as
 * AES-encrypted action 66. The three create overloads all feed the five-argument one. Without an
 * option the body carries option "0" and no SecurityCode. With an option, the security code is
 * sent as well. Code 0 is reported as "ok".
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
 * 发送短信验证
 */
public class SmsVerifyRequest extends ProtocolRequest<Void> {
    public static final short TYPE_SMS_VERIFY = 66;
    public SmsVerifyRequest(Context context, String endpoint, SessionContext session) {
        super(context, endpoint, session);
    }

    public String accessToken;
    public String mobileNo;
    public String securityCode;
    /**
     * Null means no option was chosen. buildRequestJson then sends "0" and leaves the SecurityCode
     * key out.
     */
    public String option = null;

    public static SmsVerifyRequest create(Context context, String accessToken, String mobileNo) {
        return create(context, accessToken, mobileNo, null, null);
    }

    public static SmsVerifyRequest create(Context context, String accessToken, String mobileNo, String option) {
        // The option is set here but securityCode stays null. The else branch of buildRequestJson
        // therefore puts a null SecurityCode.
        return create(context, accessToken, mobileNo, option, null);
    }

    public static SmsVerifyRequest create(Context context, String accessToken, String mobileNo, String option, String securityCode) {
        SmsVerifyRequest request = new SmsVerifyRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAction(TYPE_SMS_VERIFY);
        request.accessToken = accessToken;
        request.mobileNo = mobileNo;
        request.option = option;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("AccessToken", accessToken);
        // Key case is mixed: AccessToken and SecurityCode start upper case while mobileNo and
        // option do not. PhoneVerifyRequest uses PhoneNo and SecurityType for similar values.
        object.put("mobileNo", mobileNo);
        if (option == null) {
            object.put("option", "0");
        } else {
            object.put("option", option);
            object.put("SecurityCode", securityCode); //安全码
        }
        return object;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int errorCode,
                                      Pair2<String, Void> pair, JSONObject responseJson) {
        // Only code 0 sets pair.first to "ok". True is returned for every code.
        super.tryResolveError(session, errorCode, pair, responseJson);
        if (errorCode == 0) {
            pair.first = "ok";
        }
        return true;
    }

    @Override
    public String getUrl() {
        // SdkConstants.token is read at call time. If it is empty, the base URL is returned.
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;
        }
        return super.getUrl();
    }
}
