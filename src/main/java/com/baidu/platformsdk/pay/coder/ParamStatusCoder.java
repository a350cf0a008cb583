/*
 * Queries the payment status and returns it with a name/value pair and a jump message. create sets
 * AES and action COMMAND. tryResolveError needs only a numeric Status; the serial, parameter name
 * and JumpInfo are copied as returned, so they may be absent.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 带参数的支付状态编码器
 *
 */
public class ParamStatusCoder extends BasePayRequest<PayStatus> {

    /**
     * Action code passed to setAction by create.
     */
    public static final short COMMAND = 388;

    public static ParamStatusCoder create(Context context, ChannelOption<?> channel, PayOrder order) {
        ParamStatusCoder coder = new ParamStatusCoder(context, channel, order);

        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction(COMMAND);

        return coder;
    }

    public ParamStatusCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
            Pair2<String, PayStatus> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }

        /* 状态 */
        Number _status = JsonUtils.getNumber(result, "Status");
        // Status is the only mandatory field here; when getNumber yields null the reply is
        // reported as a format error, not as an absent one.
        if (_status == null) {
            newErr.first = formatError("Status");
            return false;
        }

        /* 平台流水号 */
        String serialNumber = JsonUtils.getString(result, "CashOrderSerial");

        /* 参数键值对名称 */
        String name = JsonUtils.getString(result, "Parameter");

        /* 跳转码 */
        String message = JsonUtils.getString(result, "JumpInfo");

        // Unlike PayParamCoder, an empty serial or parameter is accepted; the pair's name is
        // Parameter and its value is CashOrderSerial.
        TextPair pair = new TextPair();
        pair.setValue(serialNumber);
        pair.setName(name);

        PayStatus ret = new PayStatus();
        // intValue drops any fraction, so a Status of 1.7 would become 1.
        ret.setCode(_status.intValue());
        ret.setMessage(message);
        ret.setPair(pair);

        newErr.second = ret;
        return true;
    }

}
