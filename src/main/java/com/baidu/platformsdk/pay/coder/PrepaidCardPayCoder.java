/*
 * Pays with a prepaid game card by sending the card number and password together with a bank id.
 * create takes bankId from GameCardInfo's name and sets action 362 and analytics type 2. The card
 * number and password come through the setters and must be set before buildRequestJson runs. A
 * successful reply must carry CashOrderSerial, which is wrapped in a CardPayResult.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡支付编码器
 *
 */
public class PrepaidCardPayCoder extends BasePayRequest<CardPayResult> {

    public String bankId;
    public String cardNo;
    public String cardPwd;


    public PrepaidCardPayCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    public static PrepaidCardPayCoder create(final Context context, final ChannelOption<GameCardInfo> channel,
            final PayOrder order) {
        PrepaidCardPayCoder ret = new PrepaidCardPayCoder(context, channel, order);

        ret.setAction((short) 362);
        ret.setEncryptType(ENCRYPT_AES);

        // Uses getName(), whereas ChannelCardPayCoder takes its value from the options' label.
        ret.bankId = channel.getExtra().getName();
        ret.setAnalyticsType(2);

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

        // No empty checks: whatever the setters stored, including null, is put as is.
        request.put("BankId", bankId);
        request.put("CardNo", cardNo);
        request.put("CardPwd", cardPwd);

        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status, Pair2<String, CardPayResult> newErr, JSONObject result) {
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
