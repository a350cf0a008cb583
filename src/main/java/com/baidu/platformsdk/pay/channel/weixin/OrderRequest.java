/*
 * Builds the WeChat order request and parses its reply. create picks the action code from the
 * login state and sets AES encryption. buildRequestJson adds the order values to the base JSON.
 * tryResolveError turns the response content into a BankPayResult placed in the result pair.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;

import com.baidu.platformsdk.account.cloud.CloudAccountStore;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.coder.BasePayRequest;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends BasePayRequest<BankPayResult> {

    /**
     * These three values are set only by create and are read by buildRequestJson.
     */
    public String orderSerial;
    public String parameter;
    public String upgradeUrl;

    public OrderRequest(Context context,
                        ChannelOption<?> channel,
                        PayOrder requestInfo) {
        super(context, channel, requestInfo);
    }

    public static OrderRequest create(Context context,
                                      ChannelOption<?> channel,
                                      PayOrder requestInfo,
                                      String orderSerial,
                                      String parameter,
                                      String upgradeUrl) {
        OrderRequest request = new OrderRequest(context, channel, requestInfo);

        // Logged in uses action 386; logged out uses 402.
        if (!SdkConstants.loggedOut) {
            request.setAction((short) 386);
        } else {
            request.setAction((short) 402);
        }
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(0);
        request.orderSerial = orderSerial;
        request.parameter = parameter;
        request.upgradeUrl = upgradeUrl;

        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext sc) throws JSONException {
        // Base parameters come from the superclass; the order values are written on top of them.
        JSONObject params = super.buildRequestJson(sc);

        params.put("", orderSerial);
        params.put("", parameter);
        params.put("", upgradeUrl);

        // The client IP is included only in logged-out mode, the same case that uses action 402.
        if (SdkConstants.loggedOut) {
            params.put("", CloudAccountStore.clientIp);
        }
        return params;
    }

    @Override
    public boolean tryResolveError(SessionContext sc,
                                   int errorCode,
                                   Pair2<String, BankPayResult> retPair,
                                   JSONObject content) {
        // All four fields are read from content whatever errorCode is.
        String cashOrderSerial = JsonUtils.getString(content, "CashOrderSerial");
        String parameter = JsonUtils.getString(content, "Parameter");
        String upgradeUrl = JsonUtils.getString(content, "UpgradeUrl");
        Number upgradeVersion = JsonUtils.getNumber(content, "UpgradeVersion");

        BankPayResult result = new BankPayResult();
        result.setCashOrderSerial(cashOrderSerial);
        result.setParameter(parameter);
        result.setUpgradeUrl(upgradeUrl);
        // UpgradeVersion is optional; when it is absent, the result keeps its default version.
        if (upgradeVersion != null) {
            result.setUpgradeVersion(upgradeVersion.intValue());
        }

        // The parsed result is handed back through retPair.second, and the method returns true for
        // every error code.
        retPair.second = result;

        return true;
    }

}
