/*
 * Logs in with a single code as AES-encrypted action 76 and handles result codes that need a
 * follow-up step. The class is abstract and its constructor is private, so create is the only way
 * to get an instance. create returns an anonymous subclass whose buildParams supplies the body,
 * and buildRequestJson forwards to it. handleLoginCode turns four result codes into a LoginContext
 * with a guide. validateUser stores an auto-login token of UID type 4. Saving the user is switched
 * off at construction.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过code登录
 */
public abstract class ErrorCodeLoginRequest extends BaseLoginCoder {

	/**
	 * This field is assigned by create, and the checks below use it.
	 */
	public String code;

	private ErrorCodeLoginRequest(Context context, String endpoint,
			SessionContext session) {
		super(context, endpoint, session);
		this.setShouldSaveUser(false);
	}

	public static ErrorCodeLoginRequest create(Context context, String code) {
		// 局部副本，避免在匿名类中被继承的code字段遮蔽
		final String requestCode = code;
		ErrorCodeLoginRequest request = new ErrorCodeLoginRequest(context, SdkConstants.token,
				SessionContext.getInstance()) {
			@Override
			public JSONObject buildParams(SessionContext session)
					throws JSONException {
				JSONObject object = new JSONObject();
				// The body uses the value captured when create ran, while the checks below read
				// the code field. Reassigning the field later changes the checks but not what is
				// sent.
				object.put("code", requestCode);
				return object;
			}
		};
		request.setEncryptType(ENCRYPT_AES);
		request.setAction((short) 76);
		request.code = code;
		return request;
	}

	@Override
	public boolean handleLoginCode(SessionContext session, int resultCode,
			Pair2<String, Object> result, JSONObject content) {
		// The stored type-4 account with this code is removed only for 41100 or 34100, and only
		// when code is non-empty. This happens before the context is built. For example, 41101
		// builds the same context but keeps the account.
		if ((resultCode == 41100 || resultCode == 34100)
			&& !TextUtils.isEmpty(code)) {
			AccountApi.removeAccount(getContext(), 4, code);
		}
		if (resultCode == 41100 || resultCode == 34100
				|| resultCode == 41101 || resultCode == 34101) {
			LoginContext data = new LoginContext();
			data.setAccessToken(JsonUtils.getString(content, "AccessToken"));
			if (!TextUtils.isEmpty(code)) {
				// When code is empty, no account name is set on the context.
				data.setAccountName(code);
			}
			data.setAccountType(4);
			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtils.getString(content, "AlertMessageTitle"));
			guide.setContent(JsonUtils.getString(content, "AlertMessageBody"));
			data.setGuide(guide);
			result.second = data;
		}

		// True is returned for every result code. Codes outside the four listed leave
		// result.second untouched.
		return true;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		return buildParams(session);
	}

	@Override
	public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject content) {
		super.validateUser(user, content);
		Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

		// AccountID is checked first, then AutoLoginSign. The first one that is missing returns
		// false with its absentError message, and no token is stored.
		String accountId = JsonUtils.getString(content, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			result.first = false;
			result.second = absentError("AccountID");
			return result;
		}

		String autoLoginSign = JsonUtils.getString(content, "AutoLoginSign");
		if (TextUtils.isEmpty(autoLoginSign)) {
			result.first = false;
			result.second = absentError("AutoLoginSign");
			return result;
		}

		AutoLoginToken token = new AutoLoginToken();
		// UID type 4 matches the account type 4 used for the context and for removeAccount in
		// handleLoginCode.
		token.setAutoLoginUidType(4);
		token.setAutoLoginUid(accountId);
		token.setAutoLoginSign(autoLoginSign);
		if (!TextUtils.isEmpty(code)) {
			user.setLocalAccountName(code);
		}

		user.setAutoLoginToken(token);
		return result;
	}

	public abstract JSONObject buildParams(SessionContext session)
			throws JSONException;

}
