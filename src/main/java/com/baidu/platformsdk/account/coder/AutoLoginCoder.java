/*
 * Logs in again from a stored auto-login token and turns the server reply into a logged-in user or
 * a login hint. create stores the account name and the token, and buildRequestJson sends the
 * token's type, uid and sign. handleLoginCode handles two status codes. validateUser builds a new
 * token from the returned AccountID and AutoLoginSign and keeps the type of the token that was
 * sent.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginCoder extends BaseLoginCoder
{
	
	public static final short TYPE = 62;
	
	public String userName;
	public AutoLoginToken token;

	@Override
	public boolean handleLoginCode(SessionContext session, int code, Pair2<String, Object> result, JSONObject json) 
	{
		// Every branch returns true, and only codes 36005 and 36100 change any state; other codes
		// leave result untouched.
		switch (code) 
		{
		case 36005:
			session.invalidateAutoLoginToken(getContext(), token);
			return true;
		case 36100:
			// For type 0 the result carries no LoginContext. For any other type the stored token
			// is deleted and a LoginContext is built from the returned AccessToken, the account
			// name, the token type and the alert title and body.
			if (token.getAutoLoginUidType() == 0) 
			{
				result.second = null;
			} 
			else 
			{
				session.deleteAutoLoginToken(getContext(), token);
				LoginContext loginContext = new LoginContext();
				loginContext.setAccessToken(JsonUtils.getString(json, "AccessToken"));
				loginContext.setAccountName(userName);
				loginContext.setAccountType(token.getAutoLoginUidType());
				LoginGuide guide = new LoginGuide();
				guide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
				guide.setContent(JsonUtils.getString(json, "AlertMessageBody"));
				loginContext.setGuide(guide);
				result.second = loginContext;
			}
			return true;
		}
		
		return true;
	}
	
	@Override
	public JSONObject buildRequestJson(SessionContext session) throws JSONException 
	{
		JSONObject json = new JSONObject();
		json.put("AccountIDType", String.valueOf(token.getAutoLoginUidType()));
		json.put("AccountIDValue", token.getAutoLoginUid());
		json.put("guestAutoLoginSign", token.getAutoLoginSign());
		return json;
	}

	public AutoLoginCoder(Context context, String url, SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static AutoLoginCoder create(Context aContext, String aUserName, AutoLoginToken aAutoLoginToken)
	{
		AutoLoginCoder coder = new AutoLoginCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.userName = aUserName;
		coder.token = aAutoLoginToken;
		// This reads the token at once, so aAutoLoginToken must not be null. For any type other
		// than 0, the logged-in user is not saved.
		if (coder.token.getAutoLoginUidType() != 0) 
		{
			coder.setShouldSaveUser(false);
		}
		return coder;
	}
        
	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) 
	{
		super.validateUser(user, json);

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
		// The new token keeps the type of the token that was sent, so sending a type 1 token
		// stores a type 1 token on the user.
		token.setAutoLoginUidType(this.token.getAutoLoginUidType());
		token.setAutoLoginUid(accountId);
		token.setAutoLoginSign(autoLoginSign);
		
		user.setLocalAccountName(userName);
		user.setAutoLoginToken(token);
		
		// The passport is looked up by the new token, and when none is found the BDUSS value is
		// left unset.
		PassportInfo passport = this.getSessionManager().getPassport(this.getContext(), token);
		if (passport != null) {
			user.setBaiduBDUSS(passport.getBsToken());
		}
		
		return result;
	}
	
}
