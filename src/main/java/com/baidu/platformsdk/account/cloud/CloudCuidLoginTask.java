/*
 * Logs in for a cloud game session by sending a cloud cuid under CloudGame_Cuid in an
 * AES-encrypted request with action code 80. The reply's AccountID and AutoLoginSign become an
 * AutoLoginToken stored on the LoginUser. validateUser runs the base check first, ignores its
 * result, and then requires both fields.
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

public class CloudCuidLoginTask extends BaseLoginCoder {

	public static final short ACTION_CODE = 80;
	private String cuid;

	public CloudCuidLoginTask(Context context, String url, SessionContext session) {
		super(context, url, session);
	}

    /**
     * The factory sets the encryption type, the action code and the cuid, with the endpoint taken
     * from SdkConstants.token.
     */
    public static CloudCuidLoginTask create(Context context, String cuid) {
        CloudCuidLoginTask task = new CloudCuidLoginTask(context, SdkConstants.token,
        		SessionContext.getInstance());
    	task.setEncryptType(ENCRYPT_AES);
        task.setAction(ACTION_CODE);
        task.cuid = cuid;
        return task;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("CloudGame_Cuid", cuid);
        return json;
    }
    
	@Override
	public Pair2<Boolean, String> validateUser(LoginUser wrapper, JSONObject post) {
		super.validateUser(wrapper, post);
		// The result starts as success with no message, and the first empty field turns it to
		// false with the absentError text for that key. For example, a reply with AccountID but no
		// AutoLoginSign returns (false, message) and sets no token on the LoginUser.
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
        // A token is built only when both values are present, and its uid type is fixed at 0.
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(sign);
        wrapper.setAutoLoginToken(token);
        return v;
	}
	
}
