/*
 * Holds a token together with a string kept in appKey; create fills appKey with
 * SdkConstants.STATE_URL.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

public class LoginTokenPair {

	public String token;
    public String appKey;

    /**
     * Only request_url, stored as appKey, and token are kept.
     */
    public LoginTokenPair(Context context, String request_url, SessionContext session, String token) {
        appKey = request_url;
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Passes the shared SessionContext instance and the STATE_URL constant to the constructor.
     */
    public static LoginTokenPair create(Context context, String token) {
        LoginTokenPair pair = new LoginTokenPair(context, SdkConstants.STATE_URL,
                SessionContext.getInstance(), token);
        return pair;
    }

}
