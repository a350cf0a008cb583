/*
 * Logs in for a cloud game session by sending an access token under CloudGame_AccessToken in an
 * AES-encrypted request with action code 79. The reply is handled the same way as in the cuid
 * login: AccountID and AutoLoginSign are required and become an AutoLoginToken on the LoginUser.
 * validateUser runs the base check first and ignores its result.
 */
package com.baidu.platformsdk.account.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.BaseLoginCoder;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginTask extends BaseLoginCoder {

	public static final short ACTION_CODE = 79;
	private String accessToken;

	public CloudLoginTask(Context context, String url, SessionContext session) {
		super(context, url, session);
	}

    /**
     * The factory sets the encryption type, the action code and the access token, with the
     * endpoint taken from SdkConstants.token.
     */
    public static CloudLoginTask create(Context context, String accessToken) {
        CloudLoginTask task = new CloudLoginTask(context, SdkConstants.token,
        		SessionContext.getInstance());
    	task.setEncryptType(ENCRYPT_AES);
        task.setAction(ACTION_CODE);
        task.accessToken = accessToken;
        return task;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("CloudGame_AccessToken", accessToken);
        return json;
    }
    
	@Override
	public Pair2<Boolean, String> validateUser(LoginUser wrapper, JSONObject post) {
		super.validateUser(wrapper, post);
		// The result starts as success, and the first empty field turns it to false with the
		// absentError text for that key. For example, an empty AccountID returns (false, message)
		// before AutoLoginSign is read.
		Pair2<Boolean, String> v = new Pair2<Boolean, String>(true, null);
		String uid = JsonUtils.getString(post, "AccountID");
        if (TextUtils.isEmpty(uid))
        {
            v.first = false;
            v.second = absentError("AccountID");
            return v;
        }
        String sign = JsonUtils.getString(post, "AutoLoginSign");
        if (TextUtils.isEmpty(sign))
        {
            v.first = false;
            v.second = absentError("AutoLoginSign");
            return v;
        }
        // Reached only when both values are non-empty; the uid type is fixed at 0 and the token
        // replaces whatever the LoginUser held.
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(sign);
        wrapper.setAutoLoginToken(token);
        return v;
	}
	
}
