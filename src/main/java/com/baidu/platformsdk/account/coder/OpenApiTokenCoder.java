/*
 * Logs in by sending an access token together with an Open API access token, as action 81.
 * createCoder fills both fields, selects ENCRYPT_AES and uses SdkConstants.token as the URL.
 * BaseLoginCoder parses the common reply and calls validateUser, which requires AccountID and
 * AutoLoginSign and attaches a type-0 auto-login token. Neither a BDUSS nor a local account name
 * is written to the user.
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

public class OpenApiTokenCoder extends BaseLoginCoder {

	public String accessToken;
	public String openApiAccessToken;
	
	public OpenApiTokenCoder(Context context, String request_url, SessionContext session) {
		super(context, request_url, session);
	}

	public static final short TYPE = 81;

	@Override
	public JSONObject buildRequestJson(SessionContext session) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("AccessToken", accessToken);
		data.put("OpenApi_AccessToken", openApiAccessToken);
		return data;
	}

	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
		// The base returns null, so only the pair built here is checked by tryResolveError.
		super.validateUser(user, json);
		Pair2<Boolean, String> pair = new Pair2<Boolean, String>(true, null);
		final String kUid = "AccountID";
		final String kSignature = "AutoLoginSign";
		
		String value;
		value = JsonUtils.getString(json, kUid);
		if (TextUtils.isEmpty(value)) {
			pair.first = false;
			pair.second = absentError(kUid);
			return pair;
		}
		String uid = value;
		value = JsonUtils.getString(json, kSignature);
		if (TextUtils.isEmpty(value)) {
			pair.first = false;
			pair.second = absentError(kSignature);
			return pair;
		}
		String signature = value;

		AutoLoginToken token = new AutoLoginToken();
		// Type 0, so BaseLoginCoder does not ask for HasEmail_91.
		token.setAutoLoginUidType(0);
		token.setAutoLoginUid(uid);
		token.setAutoLoginSign(signature);
		user.setAutoLoginToken(token);
		
		return pair;
	}
	
	public static OpenApiTokenCoder createCoder(Context context, String accessToken, String openApiAccessToken) {
		OpenApiTokenCoder coder = new OpenApiTokenCoder(context, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.accessToken = accessToken;
		coder.openApiAccessToken = openApiAccessToken;
		return coder;
	}
	
	@Override
	public String getUrl() {
		// Same choice as BaseLoginCoder.getUrl: a non-empty SdkConstants.token is used, else the
		// URL from ProtocolRequest.
		if (!TextUtils.isEmpty(SdkConstants.token)) {
			return SdkConstants.token;
		}
		return super.getUrl();
	}
	
}
