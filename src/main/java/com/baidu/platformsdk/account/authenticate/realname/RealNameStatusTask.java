/*
 * Queries the real-name status with an AES-encrypted request using action code 55, sending an
 * access token and a source value under the key From, and builds a RealNameAuthInfo from the
 * reply. Five reply fields are required and are checked in a fixed order; the bind-phone flag is
 * read but not required.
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

public class RealNameStatusTask extends ProtocolRequest<RealNameAuthInfo> {

	public static final short ACTION_CODE = 55;
	private String accessToken;
	private String source;

	public RealNameStatusTask(Context context, String url,
			SessionContext session) {
		super(context, url, session);
	}

    /**
     * The factory sets the encryption type, the action code and the two request values, with the
     * endpoint taken from SdkConstants.token.
     */
    public static RealNameStatusTask create(Context context, String accessToken, String source) {
    	RealNameStatusTask task = new RealNameStatusTask(context, SdkConstants.token,
                SessionContext.getInstance());
        task.setEncryptType(ENCRYPT_AES);
        task.setAction(ACTION_CODE);
        task.accessToken = accessToken;
        task.source = source;
        return task;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
    	JSONObject json = new JSONObject();
    	json.put("AccessToken", accessToken);
    	json.put("From", source);
    	return json;
    }

	@Override
	public boolean tryResolveError(SessionContext context,
			int errcode,
			Pair2<String, RealNameAuthInfo> result, JSONObject res) {
		// The base handling runs first and its result is ignored. Only errcode 0 fills result;
		// other codes return true without this method changing result.
		super.tryResolveError(context, errcode, result, res);
		if (errcode == 0) {
			
			// Checks run in the order IsRealNameAuth, BaiduOauthID, AuthInfo, RealNameAuthUrl,
			// IsEnterCashier. The first empty field sets result.first to the absentError text for
			// that key and returns false, so later keys are not examined.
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
            
            String authInfo = JsonUtils.getString(res, "AuthInfo");
            if (TextUtils.isEmpty(authInfo))
            {
            	result.first = absentError("AuthInfo");
                return false;
            }
            
            String realNameAuthUrl = JsonUtils.getString(res, "RealNameAuthUrl");
            if (TextUtils.isEmpty(realNameAuthUrl))
            {
                result.first = absentError("RealNameAuthUrl");
                return false;
            }
            
            String isEnterCashier = JsonUtils.getString(res, "IsEnterCashier");
            if (TextUtils.isEmpty(isEnterCashier))
            {
            	result.first = absentError("IsEnterCashier");
                return false;
            }
            
            /* 绑定手机是否成功标识 */
            String isBindPhoneFlag = JsonUtils.getString(res, "isBindPhoneFlag");
            
			// The isBindPhoneFlag read just above is the only reply value with no emptiness check.
			// It is stored as is, even when absent, and its key is spelled in lower camel case,
			// unlike the others.
			RealNameAuthInfo info = new RealNameAuthInfo();
			info.setAuthInfo(authInfo);
			info.setBaiduOauthId(baiduOauthId);
			info.setIsRealNameAuth(isRealNameAuth);
            // The ticket is read from local settings rather than from the reply.
            info.setAuthTicket(SettingsStore.getAuthTicket(getContext()));
            info.setRealNameAuthUrl(realNameAuthUrl);
            info.setIsEnterCashier(isEnterCashier);
            
            info.setIsBindPhoneFlag(isBindPhoneFlag);
			
			result.first = "ok";
			result.second = info;
		}
		return true;
	}

}
