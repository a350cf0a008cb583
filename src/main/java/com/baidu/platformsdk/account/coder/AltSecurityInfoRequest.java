/*
 * Asks for the alternate security info of an access token with an AES-encrypted call, action code
 * 18, and turns the reply into a SecurityInfo. create sets the token, and buildRequestJson sends
 * it as AccessToken. tryResolveError reads the SecurityInfo string from the reply and wraps it for
 * the caller.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通过用户的accessToken取得次要安全信息
 */
public class AltSecurityInfoRequest extends ProtocolRequest<SecurityInfo> {
	
	public AltSecurityInfoRequest(Context context, String endpoint,
			SessionContext session) {
		super(context, endpoint, session);
	}
	
	public static final short TYPE_QUERY_SECURITY_ALT = 18;
	
	public String accessToken;
	
	public static AltSecurityInfoRequest create(Context context, String accessToken) {
		AltSecurityInfoRequest request = new AltSecurityInfoRequest(context, SdkConstants.token,
				SessionContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAction(TYPE_QUERY_SECURITY_ALT);
		request.accessToken = accessToken;
		return request;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("AccessToken", accessToken);
		return object;
	}
	
	@Override
	public boolean tryResolveError(SessionContext session,
			int errorCode, Pair2<String, SecurityInfo> pair,
			JSONObject responseJson) {
		super.tryResolveError(session, errorCode, pair, responseJson);
		if (errorCode == 0) {
			// Code 0 alone is not enough. If the SecurityInfo string is empty or absent,
			// pair.first and pair.second stay as the base call left them, and true is still
			// returned.
			String securityInfoString = JsonUtils.getString(responseJson, "SecurityInfo");
			if (!TextUtils.isEmpty(securityInfoString)) {
				pair.first = "ok";
				SecurityInfo info = new SecurityInfo();
				info.setInfo(securityInfoString);
				// Type 2 marks the result as coming from this alternate query; SecurityInfoRequest
				// tags its result with type 1.
				info.setInfoType(2);
				pair.second = info;
			}
		}
		return true;
	}
	
	@Override
	public String getUrl() {
		// SdkConstants.token is read at call time, so a value set after create takes effect. An
		// empty or null value falls back to the base URL.
		if (!TextUtils.isEmpty(SdkConstants.token)) { // 设置post请求的地址
			return SdkConstants.token;
		}
		return super.getUrl();
	}
}
