/*
 * Places an order without a pay channel and returns the platform order serial. create sets action
 * 369, AES and analytics type 0, and passes null as the channel to the base request. The request
 * adds two fixed fields to the base pay request, and the reply must carry a non-empty
 * CashOrderSerial.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单编码器，返回平台流水号
 *
 */
public class CashOrderCoder2 extends BasePayRequest<CashOrderResult> {

    public static CashOrderCoder2 create(Context context, PayOrder order) {
        CashOrderCoder2 coder = new CashOrderCoder2(context, null, order);

        coder.setAction((short) 369);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsType(0);

        return coder;
    }

    public CashOrderCoder2(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status, Pair2<String, CashOrderResult> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }
        String cashOrderSerial = JsonUtils.getString(result,"CashOrderSerial");
        // A missing or empty serial fails with absentError, and no result is set.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            newErr.first = absentError("CashOrderSerial");
            return false;
        }
        CashOrderResult cashOrderCoder = new CashOrderResult();
        cashOrderCoder.setCashOrderSerial(cashOrderSerial);
        newErr.second = cashOrderCoder;
        return true;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject request = super.buildRequestJson(session);
        // Sent on every order: MergePayment as an empty string and CpRate as the text "0", not a
        // number.
        request.put("MergePayment","");
        request.put("CpRate","0");
        return request;
    }
}
