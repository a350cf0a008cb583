/*
 * Fetches the app configuration as action 23 with encryption type 0 and turns a code-0 reply into
 * an AppConfig. AppConfig.checkRequiredKeys validates the reply first. When that check fails, its
 * message is wrapped by formatError and the request fails.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 配置信息获取协议
 */
public class GetConfigRequest extends ProtocolRequest<AppConfig> {

    public static final short REQUEST_CODE = (short) 23;

    public GetConfigRequest(Context context, String url, SessionContext session) {
        super(context, url, session);
    }

    public static GetConfigRequest create(Context context) {
        String url = SdkConstants.token;
        GetConfigRequest request = new GetConfigRequest(context, url, SessionContext.getInstance());
        request.setEncryptType(0);
        request.setAction(REQUEST_CODE);

        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int resultCode, Pair2<String, AppConfig> result,
            JSONObject json) {
        super.tryResolveError(session, resultCode, result, json);

        if (resultCode == 0) {

            // Validation runs before construction, so the AppConfig constructor only sees replies
            // that passed the check. result.first is not set to "ok" here and keeps what
            // super.tryResolveError left.
            Pair2<Boolean, String> status = AppConfig.checkRequiredKeys(getContext(), json);
            if (status.first == Boolean.FALSE) {
                result.first = formatError(status.second);
                return false;
            }

            result.second = new AppConfig(json);
        }

        return true;
    }

    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(SdkConstants.token)) {
            return SdkConstants.token;

        } else {
            return super.getUrl();
        }
    }
}
