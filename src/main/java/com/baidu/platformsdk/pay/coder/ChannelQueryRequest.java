/*
 * Queries payment channels. create picks the action code from SdkConstants.loggedOut,
 * buildRequestJson sends the account prefer type, and tryResolveError accepts a ret 0 reply only
 * if it names a PaymentChannel, then hands back the whole extra JSON object. The endpoint is
 * SdkConstants.secret when that is non-empty, otherwise the URL passed at construction, which
 * create takes from SdkConstants.token.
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
import com.baidu.platformsdk.utils.JsonUtils;

/**
 * 支付通道请求
 *
 */
public class ChannelQueryRequest extends ProtocolRequest<JSONObject> {

	public static final short CHANNEL_COMMAND = 300;
	
	public ChannelQueryRequest(Context context, String url, SessionContext session) {
		super(context, url, session);
	}
	
	public static ChannelQueryRequest create(Context context) {
		ChannelQueryRequest request = new ChannelQueryRequest(context, SdkConstants.token,
												SessionContext.getInstance());
    	// The flag is read once, when the request is built, so a request created before loggedOut
    	// changes keeps its old action code.
    	if (SdkConstants.loggedOut) {
    	    request.setAction((short) 400);
        }
    	else {
    	    request.setAction(CHANNEL_COMMAND);
        }
		request.setEncryptType(ENCRYPT_AES);
		return request;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int ret,
			Pair2<String, JSONObject> fail_succ, JSONObject ext) {
		if(ret != 0) {
			return true;
		}
		// Only PaymentChannel is required, but on success the caller gets all of ext, so the
		// reply's other keys stay reachable.
		String channel = JsonUtils.getString(ext, "PaymentChannel");
		if(TextUtils.isEmpty(channel)) {
			fail_succ.first = absentError("PaymentChannel");
			return false;
		}
		fail_succ.second = ext;
		return true;
	}
	

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject json = new JSONObject();
		// The prefer type goes into the body as a string, so a value of 2 is sent as "2".
		json.put("AccountPreferType", String.valueOf(session.getUidPreferType(getContext())));
		return json;
	}


	@Override
	public String getUrl() {
		String url = SdkConstants.secret;
		if (!TextUtils.isEmpty(url)) {
            return url;
        }
		else {
			return super.getUrl();
		}
	}
}
