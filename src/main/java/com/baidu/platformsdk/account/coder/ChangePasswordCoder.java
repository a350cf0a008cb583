/*
 * Sends an AES-encrypted change-password request under action 13 that carries an access token and
 * the old and new passwords, and expects no payload back. create sets all three fields,
 * buildRequestJson copies them into the body, and a server code of 0 is reported as "ok".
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

public class ChangePasswordCoder extends ProtocolRequest<Void> 
{
	public static final short TYPE = 13;

	public String accessToken;
	public String oldPassword;
	public String newPassword;
	
	public ChangePasswordCoder(Context context, String url, SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static ChangePasswordCoder create(Context aContext, String aAccessToken, String aOldPassword, String aNewPassword)
	{
		ChangePasswordCoder coder = new ChangePasswordCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.accessToken = aAccessToken;
		coder.oldPassword = aOldPassword;
		coder.newPassword = aNewPassword;
		return coder;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session) throws JSONException 
	{
		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);
		json.put("OldPassword", oldPassword);
		json.put("NewPassword", newPassword);
		return json;
	}
	
	@Override
	public boolean tryResolveError(SessionContext session, int code, Pair2<String, Void> result, JSONObject json) 
	{
		super.tryResolveError(session, code, result, json);
		
		// Other codes keep whatever message the base class put in result.first, and true is
		// returned either way.
		if (code == 0)
		{
			result.first = "ok";
		}
		
		return true;
	}
	
	@Override
	public void onResult(int statusCode, String desc, Void result)
    {
		// This only passes the call to the base class and adds no handling of its own.
		super.onResult(statusCode, desc, result);
    }

    @Override
    public String getUrl()
    {
        // A non-empty SdkConstants.token takes priority over the URL given at construction.
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;
        }
        return super.getUrl();
    }
	
}
