/*
 * Sends an AES-encrypted protocol request with action code 53 that carries an access token, a real
 * name and an id card number, and turns a successful reply into a RealNameAuthInfo. create
 * prepares the task, buildRequestJson supplies the request body, and tryResolveError checks the
 * reply fields in order, stopping at the first missing one.
 */
package com.baidu.platformsdk.account.authenticate.realname;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthTask extends ProtocolRequest<RealNameAuthInfo> {

	public static final short ACTION_CODE = 53;
	private String accessToken;
    private String realName;
    private String idCard;

	public RealNameAuthTask(Context context, String url,
			SessionContext session) {
		super(context, url, session);
	}

    /**
     * The factory is where the encryption type, action code and request fields are set. The
     * endpoint comes from SdkConstants.token and the session from the shared SessionContext
     * instance.
     */
    public static RealNameAuthTask create(Context context, String accessToken, String realName, String idCard) {
    	RealNameAuthTask task = new RealNameAuthTask(context, SdkConstants.token,
                SessionContext.getInstance());
        task.setEncryptType(ENCRYPT_AES);
        task.setAction(ACTION_CODE);
        task.accessToken = accessToken;
        task.realName = realName;
        task.idCard = idCard;
        return task;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
    	JSONObject json = new JSONObject();
    	json.put("AccessToken", accessToken);
    	json.put("RealName", realName);
    	json.put("IdCard", idCard);
    	return json;
    }

	@Override
	public boolean tryResolveError(SessionContext context,
			int errcode,
			Pair2<String, RealNameAuthInfo> result, JSONObject res) {
		// The base handling runs first and its return value is ignored. For any nonzero errcode
		// this method returns true and does not touch result itself.
		super.tryResolveError(context, errcode, result, res);
		if (errcode == 0) {
			
			// Each required field is checked in turn, and the first empty one sets result.first to
			// the absentError text for that key and returns false. For example, a reply with
			// IsRealNameAuth and BaiduOauthID but no RealName stops at RealName, and IdCard is
			// never read.
			String isRealNameAuth = JsonUtils.getString(res, "IsRealNameAuth");
            if (TextUtils.isEmpty(isRealNameAuth))
            {
            	result.first = absentError("IsRealNameAuth");
                return false;
            }

			String baiduOauthId = JsonUtils.getString(res, "BaiduOauthID");
            if (TextUtils.isEmpty(baiduOauthId))
            {
            	result.first = absentError("BaiduOauthID");
                return false;
            }
            
            String realName = JsonUtils.getString(res, "RealName");
            if (TextUtils.isEmpty(realName))
            {
            	result.first = absentError("RealName");
                return false;
            }
            
            String idCard = JsonUtils.getString(res, "IdCard");
            if (TextUtils.isEmpty(idCard))
            {
            	result.first = absentError("IdCard");
                return false;
            }
            
			RealNameAuthInfo info = new RealNameAuthInfo();
			info.setBaiduOauthId(baiduOauthId);
			info.setIsRealNameAuth(isRealNameAuth);
			info.setRealName(realName);
            info.setIdCard(idCard);
            
            // The ticket is read from local settings, not from the reply.
            info.setAuthTicket(SettingsStore.getAuthTicket(getContext()));
			
			// The "ok" marker and the filled info are set only after all four checks pass.
			result.first = "ok";
			result.second = info;
		}
		return true;
	}

}
