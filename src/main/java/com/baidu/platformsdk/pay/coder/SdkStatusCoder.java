/*
 * Queries the payment status, sending the host app's package name, and parses the reply into a
 * PayStatusResult. create sets AES and action COMMAND. Only Status is required; CashOrderSerial
 * and JumpInfo are copied as returned and may be absent. Unlike ParamStatusCoder, no parameter
 * pair is built.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付状态编码器
 *
 */
public class SdkStatusCoder extends BasePayRequest<PayStatusResult> {

    /**
     * Action code passed to setAction by create.
     */
    public static final short COMMAND = 387;

    public static SdkStatusCoder create(Context context, ChannelOption<?> channel, PayOrder order) {
        SdkStatusCoder coder = new SdkStatusCoder(context, channel, order);

        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction(COMMAND);

        return coder;
    }

    public SdkStatusCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject request = super.buildRequestJson(session);

        // getContext() is the Context given at construction, so this is the package name of that
        // app.
        request.put("SdkPackageName", getContext().getPackageName());
        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
            Pair2<String, PayStatusResult> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }

        /* 状态 */
        Number _status = JsonUtils.getNumber(result, "Status");
        // When getNumber yields null the reply is reported as a format error, and no result is
        // set.
        if (_status == null) {
            newErr.first = formatError("Status");
            return false;
        }

        /* 平台流水号 */
        String serialNumber = JsonUtils.getString(result, "CashOrderSerial");

        /* 跳转码 */
        String jumpCode = JsonUtils.getString(result, "JumpInfo");

        PayStatusResult ret = new PayStatusResult();
        // Stored as the raw int; PayStatusResult names 0 and 1 but does not restrict other values.
        ret.setStatus(_status.intValue());
        ret.setCashOrderSerial(serialNumber);
        ret.setJumpInfo(jumpCode);

        newErr.second = ret;
        return true;
    }
}
