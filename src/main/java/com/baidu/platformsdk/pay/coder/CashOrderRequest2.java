/*
 * Builds the cash-order request and turns a successful reply into a CashOrderResult2 holding the
 * order serial and the jump URL. Callers should go through create, which adds the action code, AES
 * encryption and analytics type to what the constructor sets. The base request hands the return
 * code and the reply's extra JSON to tryResolveError, which checks both fields before building the
 * result.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

/**
 * <p>支付下单协议2。</p>
 */
public class CashOrderRequest2 extends BasePayRequest<CashOrderResult2> {

    /**
     * 实例化一个协议
     * @param context 上下文
     * @param channelOption 交易渠道详情
     * @param order 交易订单
     */
    public CashOrderRequest2(
            Context context,
            ChannelOption<?> channelOption,
            PayOrder order) {

        super(context, channelOption, order);
    }

    /**
     * <p>返回一个构造好的交易协议。</p>
     *
     * <p>请参照{@link CashOrderRequest2#CashOrderRequest2(android.content.Context, com.baidu.platformsdk.pay.channel.ChannelOption, com.baidu.platformsdk.pay.model.PayOrder)}的参数来进行构造。</p>
     */
    public static CashOrderRequest2 create(
            Context context,
            ChannelOption<?> channelOption,
            PayOrder order) {

        CashOrderRequest2 req = new CashOrderRequest2(context, channelOption, order);
        req.setAction((short)354);
        req.setEncryptType(ENCRYPT_AES);
        req.setAnalyticsType(7);
        return req;
    }

    @Override
    public boolean tryResolveError(
            SessionContext session,
            int ret,
            Pair2<String, CashOrderResult2> fail_succ,
            JSONObject ext) {

        // A nonzero return code returns true at once and writes neither half of fail_succ, so only
        // ret 0 replies have their fields checked.
        if(ret != 0) {
            return true;
        }

        // The serial is checked before JumpURL, so a reply lacking both reports
        // absentError("CashOrderSerial") and returns false.
        String cashOrderSerial = JsonUtils.getString(ext, "CashOrderSerial");
        if(TextUtils.isEmpty(cashOrderSerial)) {
            fail_succ.first = absentError("CashOrderSerial");
            return false;
        }

        String jumpUrl = JsonUtils.getString(ext, "JumpURL");
        if(TextUtils.isEmpty(jumpUrl)) {
            fail_succ.first = absentError("JumpURL");
            return false;
        }

        // The result is built only after both fields pass, so second is never set to a half-filled
        // result.
        CashOrderResult2 result = new CashOrderResult2();
        result.setCashOrderSerial(cashOrderSerial);
        result.setJumpUrl(jumpUrl);

        fail_succ.second = result;
        return true;
    }
}
