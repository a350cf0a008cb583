/*
 * Sends an order query whose body comes entirely from the base request's buildRequestJson and,
 * unlike the other requests in this package, is not encrypted. Any ret 0 reply is accepted as it
 * is, and the whole extra JSON is handed back unchecked, so callers must read and validate its
 * keys themselves. The endpoint is SdkConstants.secret when non-empty, otherwise the constructor
 * URL.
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

public class OrderQueryRequest extends ProtocolRequest<JSONObject> {

	public OrderQueryRequest(Context context, String url, SessionContext session) {
		super(context, url, session);
	}

	public static OrderQueryRequest create(Context context) {
		OrderQueryRequest request = new OrderQueryRequest(context, SdkConstants.token,
				SessionContext.getInstance());
		request.setEncryptType(ENCRYPT_NONE);
		request.setAction((short) 371);
		return request;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int ret,
			Pair2<String, JSONObject> fail_succ, JSONObject ext) {
		if(ret != 0) {
			return true;
		}
		// No keys are checked here, so an empty ext object is still passed back with a true
		// result.
		fail_succ.second = ext;
		return true;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		return super.buildRequestJson(session);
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
