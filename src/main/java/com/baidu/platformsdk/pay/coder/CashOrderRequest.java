/*
 * Requests a cash order for a channel and order using the shared pay body, and on a zero status
 * requires CashOrderSerial and Parameter in the response before building a CashOrder.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * cash order request
 */
public class CashOrderRequest extends BasePayRequest<CashOrder> {

    public CashOrderRequest(Context context, ChannelOption<?> option, PayOrder order) {
        super(context, option, order);
    }

    /**
     * Sets action 351, AES encryption and analytics type 9; building with the constructor alone
     * sets none of these.
     */
    public static CashOrderRequest create(Context context, ChannelOption<?> option, PayOrder order) {
        CashOrderRequest request = new CashOrderRequest(context, option, order);
        request.setAction((short) 351);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(9);
        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext context, int status, Pair2<String, CashOrder> pair, JSONObject json) {
        // A nonzero status returns true without reading the body and leaves pair untouched.
        if (status != 0) {
            return true;
        }

        // Each missing or empty field sets pair.first to the absentError message and returns
        // false; both fields must be present before pair.second is set.
        String bankOrder = JsonUtils.getString(json, "CashOrderSerial");
        if (TextUtils.isEmpty(bankOrder)) {
            pair.first = absentError("CashOrderSerial");
            return false;
        }

        String param = JsonUtils.getString(json, "Parameter");
        if (TextUtils.isEmpty(param)) {
            pair.first = absentError("Parameter");
            return false;
        }

        CashOrder order = new CashOrder();
        order.setCashOrderSerial(bankOrder);
        order.setParameter(param);
        pair.second = order;
        return true;
    }
}
