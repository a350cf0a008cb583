/*
 * Logs in by sending an access token and a BDUSS value together, as action 68. createCoder fills
 * the public fields, selects the ENCRYPT_AES mode and uses SdkConstants.token as the URL.
 * BaseLoginCoder parses the shared part of the reply and then calls validateUser here.
 * validateUser demands AccountID and AutoLoginSign, builds a type-0 auto-login token, and copies
 * userName and bduss onto the user.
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

public class AccessTokenBdussCoder extends BaseLoginCoder {
	
	public String accessToken;
	public String bduss;
	public String userName;

	public AccessTokenBdussCoder(Context context, String request_url, SessionContext session) {
		super(context, request_url, session);
	}

	public static final short TYPE = 68;

	@Override
	public JSONObject buildRequestJson(SessionContext session) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("AccessToken", accessToken);
		data.put("BDUSS", bduss);
		return data;
	}

	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
		// The base implementation returns null, so its result is ignored and the pair built here
		// is what tryResolveError inspects.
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
		// Type 0 keeps BaseLoginCoder from asking for HasEmail_91, which it requires only for type
		// 2.
		token.setAutoLoginUidType(0);
		token.setAutoLoginUid(uid);
		token.setAutoLoginSign(signature);

		// BD登录,自动登录记录账号名
        user.setLocalAccountName(userName);

		user.setAutoLoginToken(token);
		user.setBaiduBDUSS(bduss);
		return pair;
	}

	public static AccessTokenBdussCoder createCoder(Context context, String accessToken, String userName, String bduss) {
		AccessTokenBdussCoder coder = new AccessTokenBdussCoder(context,
				SdkConstants.token,
				SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		coder.accessToken = accessToken;
		coder.userName = userName;
		coder.bduss = bduss;
		return coder;
	}

	@Override
	public String getUrl() {
		// Same rule as BaseLoginCoder.getUrl: a non-empty SdkConstants.token wins, otherwise the
		// URL from ProtocolRequest is used.
		if (!TextUtils.isEmpty(SdkConstants.token)) {
			return SdkConstants.token;
		}
		return super.getUrl();
	}

}
