/*
 * Builds an AES-encrypted request under action 9 that sends one access token and expects no
 * payload back. create sets the session singleton, the encryption, the action and the token,
 * buildRequestJson writes the token into the body, and tryResolveError marks the result "ok" when
 * the server code is 0.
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

public class AccessTokenCoder2 extends ProtocolRequest<Void>
{
	
	public static final short TYPE = 9;
	
	public String accessToken;

	public AccessTokenCoder2(Context context, String url, SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static AccessTokenCoder2 create(Context aContext, String aAccessToken)
	{
		// The SdkConstants.token value is passed as the request URL, and getUrl reads it again
		// when the request is sent, so a later change to it takes effect.
		AccessTokenCoder2 coder = new AccessTokenCoder2(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.accessToken = aAccessToken;
		return coder;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session) throws JSONException 
	{
		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		return json;
	}
	
	@Override
	public boolean tryResolveError(SessionContext session, int code, Pair2<String, Void> result, JSONObject json) 
	{
		super.tryResolveError(session, code, result, json);
		
		// Any non-zero code keeps whatever the base class put in result.first, and true is still
		// returned.
		if (code == 0)
		{
			result.first = "ok";
		}
		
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
