/*
 * Submits the SMS verification code for a card payment whose confirmation asked for one. Both
 * factories store a CardPayConfirm from BankCardPayCoder or BindCardPayCoder, a second access
 * token and the code. create uses action 360 with analytics type 0, and createResend uses 381
 * without one. The request repeats the confirmation's bank and platform serials. The reply carries
 * no data: status 0 only marks newErr.first with "ok".
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡支付短信编码器
 *
 */
public class SmsConfirmCoder extends BasePayRequest<Void> {


    /**
     * Must be non-null by the time buildRequestJson runs, because both serials are read from it.
     */
    public CardPayConfirm confirm;
    public String validateCode;
    public String accessToken2;

    public static SmsConfirmCoder create(Context context,
                                         ChannelOption<?> channel, PayOrder order, CardPayConfirm confirm,
                                         String accessToken2, String validateCode) {

        SmsConfirmCoder ret = new SmsConfirmCoder(context, channel, order);

        ret.setAction((short) 360);
        ret.setEncryptType(ENCRYPT_AES);
        ret.validateCode = validateCode;
        ret.accessToken2 = accessToken2;
        ret.confirm = confirm;
        ret.setAnalyticsType(0);

        return ret;
    }

    public static SmsConfirmCoder createResend(Context context,
                                         ChannelOption<?> channel, PayOrder order, CardPayConfirm confirm,
                                         String accessToken2, String validateCode) {

        SmsConfirmCoder ret = new SmsConfirmCoder(context, channel, order);

        ret.setAction((short) 381);
        ret.setEncryptType(ENCRYPT_AES);
        ret.validateCode = validateCode;
        ret.accessToken2 = accessToken2;
        ret.confirm = confirm;

        return ret;
    }

    public SmsConfirmCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
                                      Pair2<String, Void> newErr, JSONObject result) {
        // Every status returns true, and a non-zero status leaves newErr.first unset, so the "ok"
        // marker is the only difference between outcomes made here.
        if (status == 0) {
            newErr.first = "ok";
        }

        return true;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {

        JSONObject request = super.buildRequestJson(session);

        // 访问令牌
        request.put("AccessToken", accessToken2);

        // 银行流水号
        request.put("BankOrderSerial", confirm.getBankOrderSerial());

        // 平台cash order id
        request.put("CashOrderSerial", confirm.getCashOrderSerial());

        // 短信验证码
        request.put("ValidateCode", validateCode);

        return request;
    }
}
