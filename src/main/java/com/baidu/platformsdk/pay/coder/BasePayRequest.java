/*
 * Base for payment protocol requests: it gathers a channel, an order and optional extras, and
 * buildRequestJson writes them into one flat JSON body that subclasses extend. getUrl prefers
 * SdkConstants.secret over the constructor URL, and logResult posts an analytics report to the
 * main thread after a zero status. The setters must run before the body is built, since
 * buildRequestJson reads the fields only at that moment.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * base pay request
 */
public class BasePayRequest<T> extends ProtocolRequest<T> {

    /**
     * Source of the PayType and PayID fields; when null both keys are left out of the body.
     */
    public ChannelOption<?> channel;

    public PayOrder order;

    public PayActionInfo actionInfo;

    public PayVersion mergePayment;

    public PayParam callbackInfo;

    /**
     * Kept so the login uid lookup in buildRequestJson has a context; only the order constructor
     * sets it.
     */
    public Context context2;

    public String accessToken;

    /**
     * Zero means no analytics report is posted after a successful response; the CashOrderRequest
     * and PaymentRequest factories set nonzero values.
     */
    public int analyticsType = 0;

    public BasePayRequest(Context context, String url, SessionContext session) {
        super(context, url, session);
    }

    public BasePayRequest(Context context, ChannelOption<?> option, PayOrder order) {
        // The access token is read once here, so a token that changes afterwards is not seen by
        // this request.
        super(context, SdkConstants.token, SessionContext.getInstance());
        this.accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        this.channel = option;
        this.order = order;
        this.context2 = context;
    }

    public final void setAnalyticsType(int type) {
        this.analyticsType = type;
    }

    @Override
    public String getUrl() {
        // An empty or null SdkConstants.secret falls back to the URL passed to the constructor.
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        }
        return super.getUrl();
    }

    public final void setActionInfo(PayActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public final void setMergePayment(PayVersion mergePayment) {
        this.mergePayment = mergePayment;
    }

    public final void setCallbackInfo(PayParam callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        if (null != channel) {
            params.put("PayType", channel.getChannelDesc());
            params.put("PayID", channel.getIcon());
        }
        // Amounts and ratio are sent as decimal strings, not JSON numbers; without an order only
        // an empty CpUid is sent.
        if (null != order) {
            params.put("CooperatorOrderSerial", order.getCooperatorOrderSerial());
            params.put("MerchandiseName", order.getProductName());
            params.put("TotalAmount", String.valueOf(order.getTotalPriceCent()));
            params.put("BankAmount", String.valueOf(order.getPayChannelCent()));
            params.put("CpRate", String.valueOf(order.getRatio()));
            params.put("CpUid", order.getCpUid());
        } else {
            params.put("CpUid", "");
        }
        params.put("Uid", BDPlatformSDK.getInstance().getLoginUid(context2));
        // Absent optional parts are sent as empty strings rather than omitted, so ActionInfo,
        // MergePayment, CallbackURL and ExtInfo are always in the body.
        if (null != actionInfo) {
            params.put("ActionInfo", actionInfo.toString());
        } else {
            params.put("ActionInfo", "");
        }
        // When set, MergePayment is a nested object with Ver and PayID instead of a string.
        if (null != mergePayment) {
            JSONObject mergeObj = new JSONObject();
            mergeObj.put("Ver", mergePayment.getVersion());
            mergeObj.put("PayID", mergePayment.getCode());
            params.put("MergePayment", mergeObj);
        } else {
            params.put("MergePayment", "");
        }
        if (null != callbackInfo) {
            // the callback URL is only sent on the debug domain
            if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
                String callback = callbackInfo.getKey();
                if (TextUtils.isEmpty(callback)) {
                    params.put("CallbackURL", "");
                } else {
                    params.put("CallbackURL", callback);
                }
            } else {
                params.put("CallbackURL", "");
            }
            // ExtInfo comes from the pair's value and is sent on every domain, unlike CallbackURL.
            if (!TextUtils.isEmpty(callbackInfo.getValue())) {
                params.put("ExtInfo", callbackInfo.getValue());
            } else {
                params.put("ExtInfo", "");
            }
        } else {
            params.put("CallbackURL", "");
            params.put("ExtInfo", "");
        }

        return params;
    }

    @Override
    public final void logResult(int statusCode, String message, T response) {
        super.logResult(statusCode, message, response);
        if (statusCode == 0) {
            getSessionKey();
        }
    }

    /**
     * Posts an AnalyticsTracker.report call with analyticsType to the main looper, or does nothing
     * when the type is 0; posting makes the report run on the main thread whatever thread
     * logResult was called on.
     */
    private void getSessionKey() {
        if (this.analyticsType == 0) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.report(getContext(), analyticsType);
            }
        };
        handler.post(runnable);
    }
}
