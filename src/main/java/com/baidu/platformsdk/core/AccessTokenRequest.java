/*
 * Sends an access token to the server as action 15 and reports success only through the result
 * code. create sets the token, encryption type 4 and the action code. buildRequestJson puts the
 * token under AccessToken, and tryResolveError marks code 0 as "ok".
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求包
 */
public class AccessTokenRequest extends ProtocolRequest<Void>{

    public static final short REQUEST_CODE = (short)15;
    
    public String accessToken;
    
    public AccessTokenRequest(Context context, String url, SessionContext session){
        super(context,url,session);
    }
    
    public static AccessTokenRequest create(Context context,String access_token) {
        String url = SdkConstants.token;
        AccessTokenRequest request = new AccessTokenRequest(context,url,SessionContext.getInstance());
        request.setEncryptType(4);
        request.setAction(REQUEST_CODE);
        request.accessToken = access_token;
        
        return request;
    }
    
    @Override
    public JSONObject buildRequestJson(SessionContext session)
            throws JSONException {
        JSONObject json = new JSONObject();
        
        json.put("AccessToken", accessToken);
        
        return json;
    }
    
    @Override
    public boolean tryResolveError(SessionContext session, int resultCode,
            Pair2<String, Void> result, JSONObject json) {
        super.tryResolveError(session, resultCode, result, json);
        
        // Always returns true and never fills result.second. Any code other than 0 keeps whatever
        // super.tryResolveError put in result.first.
        if (resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }

    @Override
    public String getUrl() {
        // The token is read when this is called, not in create, so a redirect that updates
        // SdkConstants.token later still changes where this request goes. An empty token falls
        // back to the base URL.
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;

        } else {
            return super.getUrl();
        }
    }
}
