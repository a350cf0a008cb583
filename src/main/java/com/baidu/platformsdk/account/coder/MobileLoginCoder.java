/*
 * Logs in with a mobile number and a code under action 70, optionally tied to an existing access
 * token, and turns a valid reply into an auto-login token of type 1. The two factories differ only
 * in whether accessToken is set. buildRequestJson adds the token when it is non-null, and
 * validateUser checks the reply and stores the token with the mobile number as the local account
 * name.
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

// 手机账号登录
public class MobileLoginCoder extends BaseLoginCoder
{

	public static final short TYPE = 70;
	
	public String mobileNo;
	public String code;
	public String accessToken;
	
	public MobileLoginCoder(Context context, String url,
			SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static MobileLoginCoder create(Context aContext, String aMobileNo, String aCode)
	{
		MobileLoginCoder coder = new MobileLoginCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.mobileNo = aMobileNo;
		coder.code = aCode;
		return coder;
	}
	
	/**
	 * Use this factory to send AccessToken with the request; with create the field stays null and
	 * is left out of the body.
	 */
	public static MobileLoginCoder createWithAccessToken(Context aContext, String aMobileNo, String aCode, String aAccessToken)
	{
		MobileLoginCoder coder = new MobileLoginCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.mobileNo = aMobileNo;
		coder.code = aCode;
		coder.accessToken = aAccessToken;
		return coder;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException 
	{
		JSONObject json = new JSONObject();
		json.put("mobileNo", mobileNo);
        json.put("code", code);
        
        // Only null is tested, so an empty string is still sent as AccessToken.
        if (accessToken != null)
		{
			json.put("AccessToken", accessToken);
		}
		return json;
	}

	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user,
			JSONObject json) 
	{
		super.validateUser(user, json);
		
		Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);
		
		String accountId = JsonUtils.getString(json, "AccountID");
		// AccountID is checked before AutoLoginSign, so a reply missing both reports only
		// AccountID.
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
		// Type 1 is always set here, whereas AutoLoginCoder copies the type of the token it sent.
		token.setAutoLoginUidType(1);
		token.setAutoLoginUid(accountId);
		token.setAutoLoginSign(autoLoginSign);

		user.setLocalAccountName(mobileNo);
		user.setAutoLoginToken(token);
		
		return result;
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
