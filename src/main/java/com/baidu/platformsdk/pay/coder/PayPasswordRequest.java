/*
 * Sends pay-password operations. The three factories build the same request, differing only in
 * action code, each with AES encryption and with the token and password held in public fields.
 * buildRequestJson puts those two fields in the body, and tryResolveError accepts every reply,
 * since there is no result value to build. The endpoint is SdkConstants.secret when that is
 * non-empty, otherwise the SdkConstants.token URL passed to the constructor.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

/**
 * 支付密码管理请求协议
 *
 */
public class PayPasswordRequest extends ProtocolRequest<Void> {

    /**
     * Holds the new password for set and modify and the password to check for verify; it goes into
     * the body under PayPassword.
     */
    public String payPassword;
    public String accessToken;

	public PayPasswordRequest(Context context, String url, SessionContext session) {
		super(context, url, session);
	}
	
	public static PayPasswordRequest createSetPassword(
			Context context,
			String accessToken,
			String newPassword) {

		PayPasswordRequest req = new PayPasswordRequest(
				context, SdkConstants.token, SessionContext.getInstance());
		req.setEncryptType(ENCRYPT_AES);
		req.setAction((short) 306);    // 设置支付密码
		req.payPassword = newPassword;
		req.accessToken = accessToken;
		return req;
	}
	
	public static PayPasswordRequest createVerifyPassword(
			Context context,
			String accessToken,
			String password) {

		PayPasswordRequest req = new PayPasswordRequest(
		        context, SdkConstants.token, SessionContext.getInstance());
		req.setEncryptType(ENCRYPT_AES);
		req.setAction((short) 307);    // 验证支付密码
		req.payPassword = password;
		req.accessToken = accessToken;
		return req;
	}

	public static PayPasswordRequest createModifyPassword(Context context, String accessToken, String newPassword) {
		PayPasswordRequest req = new PayPasswordRequest(
				context, SdkConstants.token, SessionContext.getInstance());
		req.setEncryptType(ENCRYPT_AES);
		req.setAction((short) 368);    // 修改支付密码
		req.payPassword = newPassword;
		req.accessToken = accessToken;
		return req;
	}

	/* (non-Javadoc)
	 * @see com.baidu.platformsdk.core.ProtocolRequest#buildRequestJson(com.baidu.platformsdk.core.SessionContext)
	 */
	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject json = new JSONObject();
		// Under org.json put rules a null value removes the key, so a null token or password
		// yields a body without that key rather than a null value.
		json.put("PayPassword", payPassword);
		json.put("AccessToken", accessToken);
		return json;
	}

	/* (non-Javadoc)
	 * @see com.baidu.platformsdk.core.ProtocolRequest#tryResolveError(com.baidu.platformsdk.core.SessionContext, int, com.baidu.platformsdk.core.Pair2, org.json.JSONObject)
	 */
	@Override
	public boolean tryResolveError(SessionContext session, int ret,
			Pair2<String, Void> fail_succ,
			JSONObject ext) {
        // Returns true for every ret, nonzero included, and never writes first or second, so no
        // error text is ever recorded here for this request.
        return true;
	}
	
	/* (non-Javadoc)
	 * @see com.baidu.platformsdk.core.ProtocolRequest#getUrl()
	 */
	@Override
	public String getUrl() {
		// When secret is empty, the URL given to the constructor is used, which each factory takes
		// from SdkConstants.token.
		String url = SdkConstants.secret;
		if (!TextUtils.isEmpty(url)) {
            return url;
        }
		else {
			return super.getUrl();
		}
	}

}
