/*
 * Asks for the security info of an access token with an AES-encrypted call, action code 16, and
 * wraps the reply in a SecurityInfo. create sets the token, and buildRequestJson sends it as
 * AccessToken. tryResolveError reads the SecurityInfo string from the reply and hands it to the
 * caller through pair.second.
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
 * 描述：通过用户的accessToken取得安全信息
 */
public class SecurityInfoRequest extends ProtocolRequest<SecurityInfo> {
	
	public SecurityInfoRequest(Context context, String endpoint,
			SessionContext session) {
		super(context, endpoint, session);
	}
	
	public static final short TYPE_QUERY_SECURITY = 16;
	
	public String accessToken;
	
	public static SecurityInfoRequest create(Context context, String accessToken) {
		SecurityInfoRequest request = new SecurityInfoRequest(context, SdkConstants.token,
				SessionContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAction(TYPE_QUERY_SECURITY);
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
			// Code 0 only counts as success when the SecurityInfo string is non-empty. Otherwise
			// pair is left as the base call set it, and true is still returned.
			String securityInfoString = JsonUtils.getString(responseJson, "SecurityInfo");
			if (!TextUtils.isEmpty(securityInfoString)) {
				pair.first = "ok";
				SecurityInfo info = new SecurityInfo();
				info.setInfo(securityInfoString);
				// Type 1 marks the result as coming from this query; AltSecurityInfoRequest uses
				// type 2.
				info.setInfoType(1);
				pair.second = info;
			}
		}
		return true;
	}
	
	@Override
	public String getUrl() {
		// SdkConstants.token is read on each call, so a change after create is used. An empty
		// value falls back to the base URL.
		if (!TextUtils.isEmpty(SdkConstants.token)) { // 设置post请求的地址
			return SdkConstants.token;
		}
		return super.getUrl();
	}

}
