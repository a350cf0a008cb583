package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that sends an access token and returns the response content as raw JSON.
 */
public class AccessTokenRequest extends ProtocolRequest<JSONObject>
{
    public String accessToken;


    /**
     * Create a new AccessTokenRequest.
     *
     * @param context the context object used to access application-specific resources.
     * @param url the url of the access server.
     * @param session the session context
     */
    public AccessTokenRequest(Context context, String url, SessionContext session) {
        super(context, url, session);
    }


    /**
     * Create a new AccessTokenRequest.
     *
     * @param context the context object used to access application-specific resources.
     * @param accessToken Request parameter
     * @return AccessTokenRequest
     */
    public static AccessTokenRequest create(Context context, String accessToken) {
        // The request is pointed at SdkConstants.token and uses the shared SessionContext
        // instance.
        AccessTokenRequest request = new AccessTokenRequest(context, SdkConstants.token,
                SessionContext.getInstance());
        // Encryption type 4 and action 0x177 select this call on the protocol. The same pattern
        // appears in ActionInfoRequest with its own action code.
        request.setEncryptType(ENCRYPT_AES);
        request.setAction((short) 0x177);
        request.accessToken = accessToken;
        return request;
    }


    /**
     * With a nonzero errno, true is returned and nothing is stored. With a zero errno, the whole
     * content object becomes the result in error.second.
     */
    @Override
    public boolean tryResolveError(SessionContext context, int errno, Pair2<String, JSONObject> error,
                                      JSONObject contentObject) {
        if (errno != 0) {
            return true;
        }
        error.second = contentObject;

        return true;
    }


    /**
     * Uses SdkConstants.secret whenever it is non-empty, and falls back to the constructor's URL
     * otherwise.
     */
    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        } else {
            return super.getUrl();
        }
    }


    /**
     * The body holds only the "AccessToken" key. A null token leaves the key absent, because
     * JSONObject.put removes a key when given null.
     */
    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("AccessToken", accessToken);

        return jsonObject;
    }

}
