/*
 * Exchanges an OpenAPI access token for an SDK login under action 80 with AES encryption.
 * buildRequestJson sends the token as OpenApi_AccessToken. validateUser accepts a reply only when
 * it has both AccountID and AutoLoginSign, then stores an auto-login token of type 0 on the user.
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

public class OpenApiLoginCoder extends BaseLoginCoder
{

	public static final short TYPE = 80;
	
	public String openApiAccessToken;
	
	public OpenApiLoginCoder(Context context, String url,
			SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static OpenApiLoginCoder create(Context aContext, String aOpenApiAccessToken)
	{
		OpenApiLoginCoder coder = new OpenApiLoginCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.openApiAccessToken = aOpenApiAccessToken;
		return coder;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException 
	{
		JSONObject json = new JSONObject();
	    json.put("OpenApi_AccessToken", openApiAccessToken);
		return json;
	}

	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user,
			JSONObject json) 
	{
		super.validateUser(user, json);
		
		Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);
		
		// An empty or missing AccountID fails with an absentError message before AutoLoginSign is
		// checked.
		String accountId = JsonUtils.getString(json, "AccountID");
		if (TextUtils.isEmpty(accountId))
		{
			result.first = false;
			result.second = absentError("AccountID");
			return result;
		}

		String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign))
		{
			result.first = false;
			result.second = absentError("AutoLoginSign");
			return result;
		}

		AutoLoginToken token = new AutoLoginToken();
		// Type 0 is always set here, and it is the type for which AutoLoginCoder returns no
		// LoginContext on code 36100.
		token.setAutoLoginUidType(0);
		token.setAutoLoginUid(accountId);
		token.setAutoLoginSign(autoLoginSign);

		// Unlike the mobile login, no local account name is set on the user; only the token is
		// attached.
		user.setAutoLoginToken(token);
		
		return result;
	}
	
}
