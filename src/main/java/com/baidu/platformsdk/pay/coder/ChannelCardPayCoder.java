/*
 * Pays with a channel card by sending the card number and password together with a bank id. create
 * takes bankId from the channel's CardPayOptions label and sets action 361 and analytics type 3.
 * setCardNo and setCardPwd must be called before the request is built, because buildRequestJson
 * reads the fields only at that point. A successful reply yields a CardPayResult holding the
 * required CashOrderSerial.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.cardpay.CardPayOptions;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道卡支付编码器
 *
 */
public class ChannelCardPayCoder extends BasePayRequest<CardPayResult> {

    /**
     * Set by create from CardPayOptions.getLabel() and sent as BankId.
     */
    public String bankId;
    public String cardNo;
    public String cardPwd;

    public ChannelCardPayCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    public static ChannelCardPayCoder create(final Context context,
            final ChannelOption<CardPayOptions> channel, final PayOrder order) {
        ChannelCardPayCoder ret = new ChannelCardPayCoder(context, channel, order);

        ret.setAction((short) 361);
        ret.setEncryptType(ENCRYPT_AES);

        ret.bankId = channel.getExtra().getLabel();
        ret.setAnalyticsType(3);

        return ret;
    }

    public void setCardPwd(String pwd) {
        cardPwd = pwd;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {

        JSONObject request = super.buildRequestJson(session);

        // All three fields are put without empty checks, unlike the optional fields in
        // BankCardPayCoder.
        request.put("BankId", bankId);
        request.put("CardNo", cardNo);
        request.put("CardPwd", cardPwd);

        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
                                      Pair2<String, CardPayResult> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(result, "CashOrderSerial");
        // A missing or empty serial fails with absentError, and newErr.second stays unset.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            newErr.first = absentError("CashOrderSerial");
            return false;
        }
        CardPayResult cashOrderCoder = new CardPayResult();
        cashOrderCoder.setCashOrderSerial(cashOrderSerial);
        newErr.second = cashOrderCoder;

        return true;
    }


}
