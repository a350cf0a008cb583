/*
 * Fetches the pay parameters for a channel and returns the platform serial paired with a parameter
 * name. create picks action 403 when SdkConstants.loggedOut is set and 352 otherwise.
 * buildRequestJson reads the same flag again to add the client IP. The reply must carry both
 * CashOrderSerial and Parameter, which become the pair's value and name.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.cloud.CloudAccountStore;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数编码器
 *
 */
public class PayParamCoder extends BasePayRequest<TextPair> {

    public static PayParamCoder create(Context context, ChannelOption<?> channel, PayOrder order) {
        PayParamCoder coder = new PayParamCoder(context, channel, order);
        // The flag is read once here, when the coder is created.
        if (SdkConstants.loggedOut) {
            coder.setAction((short) 403);
        } else {
            coder.setAction((short) 352);
        }
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsType(4);

        return coder;
    }

    public PayParamCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject  request = super.buildRequestJson(session);

        // The flag is read again at build time, so the action and the IP field agree only if it
        // has not changed between create and send; the IP is CloudAccountStore.clientIp as stored
        // at that moment.
        if(SdkConstants.loggedOut){
            request.put("IP", CloudAccountStore.clientIp);
        }

        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
                                      Pair2<String, TextPair> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }

        /* 平台流水号 */
        String cashOrderSerial = JsonUtils.getString(result, "CashOrderSerial");
        // The serial is checked before Parameter, so a reply missing both reports CashOrderSerial.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            newErr.first = absentError("CashOrderSerial");
            return false;
        }

        /* 键值对名称 */
        String name = JsonUtils.getString(result, "Parameter");
        if (TextUtils.isEmpty(name)) {
            newErr.first = absentError("Parameter");
            return false;
        }

        // The pair's value is the serial and its name is the Parameter text.
        TextPair pair = new TextPair();
        pair.setValue(cashOrderSerial);
        pair.setName(name);

        newErr.second = pair;
        return true;
    }


}
