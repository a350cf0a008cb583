/*
 * Asks the server, without encryption and under action 7, for the login and callback URLs of a
 * third-party OAuth platform. create stores the platform type and the OAuth version, and
 * buildRequestJson sends them. tryResolveError turns a code-0 reply into a ThirdPartyConfig held
 * in result.second.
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

public class ThirdPartyCoder extends ProtocolRequest<ThirdPartyConfig> 
{
	public static final short TYPE = 7;
	
	public String platformType;
	public String oauthVersion;
	
	public ThirdPartyCoder(Context context, String url, SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static ThirdPartyCoder create(Context aContext, String aPlatformType, String aOAuthVersion)
	{
		ThirdPartyCoder coder = new ThirdPartyCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_NONE);
		coder.setAction(TYPE);
		coder.platformType = aPlatformType;
		coder.oauthVersion = aOAuthVersion;
		return coder;
	}
	
	@Override
	public JSONObject buildRequestJson(SessionContext session) throws JSONException 
	{
		JSONObject json = new JSONObject();
		json.put("ThirdPlatformType", platformType);
		// A null or empty version is sent as "2", so create(ctx, type, "") and create(ctx, type,
		// null) both request OAuthVersion 2.
		if (!TextUtils.isEmpty(oauthVersion)) 
		{
			json.put("OAuthVersion", oauthVersion);
		} 
		else 
		{
			json.put("OAuthVersion", "2");
		}
		return json;
	} 
	
	@Override
	public boolean tryResolveError(SessionContext session, int code, Pair2<String, ThirdPartyConfig> result, JSONObject json) 
	{
		super.tryResolveError(session, code, result, json);

		if (code == 0) 
		{
			String loginUrl = JsonUtils.getString(json, "LoginUrl");
			// Returning false with an absentError message marks a code-0 reply that lacks a
			// required URL. LoginUrl is checked before CallbackUrl.
			if (TextUtils.isEmpty(loginUrl)) 
			{
				result.first = absentError("LoginUrl");
				return false;
			}

			String callbackUrl = JsonUtils.getString(json, "CallbackUrl");
			if (TextUtils.isEmpty(callbackUrl)) 
			{
				result.first = absentError("CallbackUrl");
				return false;
			}

			ThirdPartyConfig config = new ThirdPartyConfig();
			// The platform type is taken from the request, not from the reply.
			config.setPlatformType(platformType);
			config.setCallbackUrl(callbackUrl);
			config.setLoginUrl(loginUrl);

			result.first = "ok";
			result.second = config;
		}

		// Non-zero codes leave result as the base class set it and still return true.
		return true;
	}

    @Override
    public String getUrl()
    {
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;
        }
        return super.getUrl();
    }

}
