/*
 * Logs in with a third-party platform's OAuth data as AES-encrypted action 47. create stores the
 * platform type, the OAuth parameters and the version, and buildRequestJson sends them.
 * handleLoginCode turns result codes 37100 and 37101 into a LoginContext with an alert guide.
 * validateUser needs only AccountID to store an auto-login token and mark the user as third party.
 * Saving the user is switched off in the constructor.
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

/**
 * 第三方平台登录
 */
public class ThirdPartyLoginRequest extends BaseLoginCoder {
	public static final short TYPE_THIRD_PARTY_LOGIN = 47;

	public String thirdPlatformType;
	public String oAuthParams;
	public String oAuthVersion;

	public ThirdPartyLoginRequest(Context context, String endpoint,
			SessionContext session) {
		super(context, endpoint, session);
		// This is set in the constructor, so it also applies to instances built directly rather
		// than through create.
		this.setShouldSaveUser(false);
	}

	public static ThirdPartyLoginRequest create(Context context, String thirdPlatformType, String oAuthParams, String oAuthVersion) {
		ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(context, SdkConstants.token,
				SessionContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAction(TYPE_THIRD_PARTY_LOGIN);

		request.thirdPlatformType = thirdPlatformType;
		request.oAuthParams = oAuthParams;
		request.oAuthVersion = oAuthVersion;
		return request;
	}

	@Override
	public boolean handleLoginCode(SessionContext session, int resultCode,
			Pair2<String, Object> result, JSONObject content) {
		// Example: 37100 or 37101 gives a context with account type 2, no account name, the
		// reply's AccessToken, and the alert title and body. Any other code leaves result
		// untouched. True is returned in both cases.
		switch (resultCode) {
		case 37100:
		case 37101:
			LoginContext data = new LoginContext();
			data.setAccessToken(JsonUtils.getString(content, "AccessToken"));
			data.setAccountName(null);
			data.setAccountType(2);
			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtils.getString(content, "AlertMessageTitle"));
			guide.setContent(JsonUtils.getString(content, "AlertMessageBody"));
			data.setGuide(guide);
			result.second = data;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("ThirdPlatformType", thirdPlatformType);
		object.put("OAuthParams", oAuthParams);
		// An empty or null version sends "2". Any other value, such as "1", is sent as given.
		if (!TextUtils.isEmpty(oAuthVersion)) {
			object.put("OAuthVersion", oAuthVersion);
		} else {
			object.put("OAuthVersion", "2");
		}
		return object;
	}

	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject content) {
		super.validateUser(user, content);
		Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

		// Only AccountID is required here. No AutoLoginSign is read, and the token's sign is set
		// to null.
		String accountId = JsonUtils.getString(content, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			result.first = false;
			result.second = absentError("AccountID");
			return result;
		}

		AutoLoginToken token = new AutoLoginToken();
		token.setAutoLoginUidType(2);
		token.setAutoLoginUid(accountId);
		token.setAutoLoginSign(null);
		// The user is flagged as third party before the token is attached.
		user.setThirdParty(true);
		user.setAutoLoginToken(token);

		return result;
	}
}
