/*
 * Runs an unencrypted login request under action 61 that takes no input fields. When the reply has
 * both AccountID and AutoLoginSign, it stores an auto-login token of type 0 on the user.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class SimpleAutoLoginCoder extends BaseLoginCoder
{

	public SimpleAutoLoginCoder(Context context, String url,
			SessionContext session) 
	{
		super(context, url, session);
	}

	public static SimpleAutoLoginCoder create(Context aContext)
	{
		SimpleAutoLoginCoder coder = new SimpleAutoLoginCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_NONE);
		// The action is given as a literal cast to short, because this class defines no TYPE
		// constant.
		coder.setAction((short)61);
		return coder; 
	}
	
	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user,
			JSONObject json) 
	{
		super.validateUser(user, json);
		
		// The result starts as success and becomes false, with an absentError message, at the
		// first missing field.
		Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);
		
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
		token.setAutoLoginUidType(0);
		token.setAutoLoginUid(accountId);
		token.setAutoLoginSign(autoLoginSign);

		user.setAutoLoginToken(token);
		
		return result;
	}
}
