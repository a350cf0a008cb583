/*
 * Pays with a card that is already bound, identified by its BindId, on top of the base pay
 * request. create uses action 359 with analytics type 8, and createResend uses 380 without an
 * analytics type; both store the card through the private setter. Reply parsing matches
 * BankCardPayCoder: SmsConfirm, CashOrderSerial and BankOrderSerial are all required and fill a
 * CardPayConfirm.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定卡支付编码器
 *
 */
public class BindCardPayCoder extends BasePayRequest<CardPayConfirm> {

    /**
     * Only its BindId is sent; the card's other fields do not reach the request.
     */
    public BankCard bindCard; // 绑定卡



    public static BindCardPayCoder create(Context context, BankCard card,
            ChannelOption<?> channel, PayOrder order) {
        BindCardPayCoder ret = new BindCardPayCoder(context, channel, order);

        ret.setAction((short) 359);
        ret.setEncryptType(ENCRYPT_AES);
        ret.setBindCard(card);
        ret.setAnalyticsType(8);

        return ret;
    }

    public static BindCardPayCoder createResend(Context context, BankCard card,
                                                ChannelOption<?> channel, PayOrder order) {
        BindCardPayCoder ret = new BindCardPayCoder(context, channel, order);

        ret.setAction((short) 380);
        ret.setEncryptType(ENCRYPT_AES);
        ret.setBindCard(card);

        return ret;
    }

    public BindCardPayCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    private void setBindCard(BankCard card) {
        this.bindCard = card;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject request = super.buildRequestJson(session);

        // A null card is only logged, and the request still goes out without BindId instead of
        // throwing.
        if (bindCard == null) {
            Logger.log(BindCardPayCoder.class.getSimpleName(), "bank card null");
        } else {
            request.put("BindId", bindCard.getBindId());
        }

        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status, Pair2<String, CardPayConfirm> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }

        CardPayConfirm ret = new CardPayConfirm();

        /* 短信验证 */
        String smsConfirm = result.optString("SmsConfirm");
        if (TextUtils.isEmpty(smsConfirm)) {
            newErr.first = absentError("SmsConfirm");
            return false;
        }

        try {
            // Any non-zero integer means an SMS step is needed; non-numeric text such as "Y" is
            // reported as formatError.
            ret.setSmsConfirm(Integer.parseInt(smsConfirm) != 0);
        } catch (Exception e) {
            newErr.first = formatError("SmsConfirm");
            return false;
        }

        /* 平台流水号 */
        String cashOrderSerial = result.optString("CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            newErr.first = absentError("CashOrderSerial");
            return false;
        }
        ret.setCashOrderSerial(cashOrderSerial);

        /* 银行流水号 */
        String bankOrderSerial = result.optString("BankOrderSerial");
        if (TextUtils.isEmpty(bankOrderSerial)) {
            newErr.first = absentError("BankOrderSerial");
            return false;
        }
        ret.setBankOrderSerial(bankOrderSerial);

        // Set only after all three fields pass; any earlier return leaves newErr.second unset.
        newErr.second = ret;
        return true;
    }
}
