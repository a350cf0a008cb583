/*
 * Submits a payment with a new bank card and parses the confirmation, which says whether an SMS
 * step follows. createCardPay sends the card number, expiry, CVV2 and phone under action 358.
 * createWithIdentity sends the card number, phone, ID card and real name under action 379.
 * buildRequestJson adds these to the base pay request and skips optional fields left empty, so
 * each factory's unused fields drop out. tryResolveError requires SmsConfirm, CashOrderSerial and
 * BankOrderSerial, and the resulting CardPayConfirm carries the serials that SmsSendCoder and
 * SmsConfirmCoder take.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡支付编码器
 *
 */
public class BankCardPayCoder extends BasePayRequest<CardPayConfirm> {

    /**
     * Filled by the factories and read only in buildRequestJson, so changes made after
     * construction still reach the request.
     */
    public String cardNo;
    public String validThru;
    public String cvv2;
    public String mobilePhone;
    public String idCard;
    public String realName;


    public static BankCardPayCoder createCardPay(Context context, String cardNo, String validThru, String cvv2,
                                                 String phone, ChannelOption<?> channel, PayOrder order) {
        BankCardPayCoder coder = new BankCardPayCoder(context, channel, order);

        coder.setAction((short) 358);
        coder.setEncryptType(ENCRYPT_AES);
        coder.cardNo = cardNo;
        coder.validThru = validThru;
        coder.cvv2 = cvv2;
        coder.mobilePhone = phone;
        // Analytics type 8 is set only on this path; createWithIdentity leaves it unset.
        coder.setAnalyticsType(8);

        return coder;
    }

    public static BankCardPayCoder createWithIdentity(Context context, String cardNo, String phone,
                                              String idCard, String realName,
                                              ChannelOption<?> channel, PayOrder order) {
        BankCardPayCoder coder = new BankCardPayCoder(context, channel, order);

        coder.setAction((short) 379);
        coder.setEncryptType(ENCRYPT_AES);
        coder.cardNo = cardNo;
        coder.mobilePhone = phone;
        coder.idCard = idCard;
        coder.realName = realName;

        return coder;
    }

    public BankCardPayCoder(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
                                      Pair2<String, CardPayConfirm> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true with newErr untouched.
        if (status != 0) {
            return true;
        }

        CardPayConfirm ret = new CardPayConfirm();

        /* 短信验证 */
        String smsConfirm = result.optString("SmsConfirm");
        // The checks run in the order SmsConfirm, CashOrderSerial, BankOrderSerial, and the first
        // missing one is the error reported.
        if (TextUtils.isEmpty(smsConfirm)) {
            newErr.first = absentError("SmsConfirm");
            return false;
        }

        try {
            // Any non-zero integer means an SMS step: "1" gives true, "0" gives false, and "yes"
            // throws NumberFormatException, which becomes formatError.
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

        // Set only after all three fields pass, so any earlier return leaves newErr.second unset.
        newErr.second = ret;
        return true;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject request = super.buildRequestJson(session);

        /* 银行卡号 */
        request.put("CardNo", cardNo);

        /* 银行卡有效时间 */
        if (!TextUtils.isEmpty(validThru)) {
            // createWithIdentity never sets validThru or cvv2, so identity requests carry neither
            // key.
            request.put("ValidThru", validThru);
        }

        /* Cvv2 */
        if (!TextUtils.isEmpty(cvv2)) {
            request.put("Cvv2", cvv2);
        }

        /* 手机号码 */
        request.put("MobilePhone", mobilePhone);

        /* 用户身份证 */
        if (!TextUtils.isEmpty(idCard)) {
            // createCardPay never sets idCard or realName, so card requests carry neither key.
            request.put("IdCard", idCard);
        }

        /* 真实性名 */
        if (!TextUtils.isEmpty(realName)) {
            request.put("RealName", realName);
        }

        return request;
    }
}
