/*
 * Sends either a bind or an unbind of an account name for the holder of an access token, as an
 * AES-encrypted request. The two factories differ only in the action code: 21 for
 * createBindAccount and 38 for createUnbindAccount. Both build the same body from AccessToken and
 * BindUserName, and result code 0 is reported as "ok".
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

/**
 * 描述：绑定和解绑帐号的请求
 */
public class BindAccountRequest extends ProtocolRequest<Void> {

	public static BindAccountRequest createBindAccount(Context context, String accessToken, String bindUserName) {
		BindAccountRequest request = new BindAccountRequest(context);
		request.setAction((short) 21);
		request.setEncryptType(ENCRYPT_AES);
		request.accessToken = accessToken;
		request.bindUserName = bindUserName;
		return request;
	}
	
	public static BindAccountRequest createUnbindAccount(Context context, String accessToken, String bindUserName) {
		BindAccountRequest request = new BindAccountRequest(context);
		request.setAction((short) 38);
		request.setEncryptType(ENCRYPT_AES);
		request.accessToken = accessToken;
		request.bindUserName = bindUserName;
		return request;
	}
	
	/**
	 * The endpoint is always SdkConstants.token and the session is always the shared
	 * SessionContext instance. Callers cannot pass either one, unlike the other requests here.
	 */
	public BindAccountRequest(Context context) {
		super(context, SdkConstants.token, SessionContext.getInstance());
	}

	public String accessToken;

	public String bindUserName;

	@Override
	public boolean tryResolveError(SessionContext session, int errorCode, Pair2<String, Void> pair, JSONObject responseJson) {
		// Only code 0 sets pair.first to "ok". Any other code leaves pair.first as the base call
		// left it, and true is returned for every code.
		super.tryResolveError(session, errorCode, pair, responseJson);
		if (errorCode == 0) {
			pair.first = "ok";
		}

		return true;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("AccessToken", accessToken);
		object.put("BindUserName", bindUserName);
		return object;
	}
	
	@Override
	public String getUrl() {
		// SdkConstants.token is read again here, so a value changed after construction is used. If
		// it is empty, the base URL is returned.
		if (!TextUtils.isEmpty(SdkConstants.token)) {
			return SdkConstants.token;
		}
		return super.getUrl();
	}
}
