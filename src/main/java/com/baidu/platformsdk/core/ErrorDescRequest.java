/*
 * Requests the server's error-code description table as action 14 and hands back the raw
 * ErrorDescList object. The caller gets that JSON in result.second only when the result code is 0
 * and the list is present.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 错误码描述信息获取协议
 */
public class ErrorDescRequest extends ProtocolRequest<JSONObject> {

    public static final short REQUEST_CODE = (short) 14;

    public ErrorDescRequest(Context context, String url, SessionContext session) {
        super(context, url, session);
    }

    /**
     * The request uses encrypt type 0 and action code 14.
     */
    public static ErrorDescRequest create(Context context) {
        String url = SdkConstants.token;
        ErrorDescRequest request = new ErrorDescRequest(context, url, SessionContext.getInstance());
        request.setEncryptType(0);
        request.setAction(REQUEST_CODE);

        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int resultCode, Pair2<String, JSONObject> result,
            JSONObject json) {
        super.tryResolveError(session, resultCode, result, json);

        if (resultCode == 0) {

            // A code-0 reply without an ErrorDescList object counts as failure. absentError names
            // the missing key and false is returned, so result.second stays unset.
            JSONObject config = json.optJSONObject("ErrorDescList");
            if (config == null) {
                result.first = absentError("ErrorDescList");
                return false;
            }

            result.first = "ok";
            result.second = config;
        }

        return true;
    }

    @Override
    public String getUrl() {
        // Same rule as the other requests here: a non-empty SdkConstants.token wins over the base
        // URL.
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;

        } else {
            return super.getUrl();
        }
    }

}
