/*
 * Builds and reads an AES-encrypted request, action code 17, that sends an access token and a
 * security code to be checked. create fills the fields, and buildRequestJson puts them under
 * AccessToken and SecurityCode. tryResolveError marks code 0 as "ok" and returns no payload.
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
 * 描述：通过用户的accessToken校验安全码
 */
public class SecurityCodeVerifyRequest extends ProtocolRequest<Void> {
	
	public SecurityCodeVerifyRequest(Context context, String endpoint,
			SessionContext session) {
		super(context, endpoint, session);
	}
	
	public static final short TYPE_VERIFY_SECURITY_CODE = 17;
	
	public String accessToken;
	public String securityCode;
	
	public static SecurityCodeVerifyRequest create(Context context, String accessToken, String securityCode) {
		SecurityCodeVerifyRequest request = new SecurityCodeVerifyRequest(context, SdkConstants.token,
				SessionContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAction(TYPE_VERIFY_SECURITY_CODE);
		request.accessToken = accessToken;
		request.securityCode = securityCode;
		return request;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("AccessToken", accessToken);
		object.put("SecurityCode", securityCode);
		return object;
	}
	
	@Override
	public boolean tryResolveError(SessionContext session,
			int errorCode, Pair2<String, Void> pair,
			JSONObject responseJson) {
		// After the base handling, only code 0 sets pair.first. True is returned for every code,
		// so other codes keep whatever the base call set.
		super.tryResolveError(session, errorCode, pair, responseJson);
		if (errorCode == 0) {
			pair.first = "ok";
		}
		return true;
	}
	
	@Override
	public String getUrl() {
		// The value is read at call time, not taken from the constructor argument. If it is empty
		// or null, the base URL is used.
		if (!TextUtils.isEmpty(SdkConstants.token)) { // 设置post请求的地址
			return SdkConstants.token;
		}
		return super.getUrl();
	}
}
