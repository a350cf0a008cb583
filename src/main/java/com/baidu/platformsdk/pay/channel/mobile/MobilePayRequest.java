package com.baidu.platformsdk.pay.channel.mobile;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.coder.BasePayRequest;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone top-up card pay (action 367): the card number and password with the phone number it is
 * charged for; status 0 carries the cashier order serial.
 */
public class MobilePayRequest extends BasePayRequest<CardPayResult> {

    public String cardNo;
    public String cardPwd;
    public String phoneNumber;

    public MobilePayRequest(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    public static MobilePayRequest create(Context context, ChannelOption<?> channel, PayOrder order,
                                          String cardNo, String cardPwd, String phoneNumber) {
        MobilePayRequest request = new MobilePayRequest(context, channel, order);
        request.setAction((short) 367);
        request.setEncryptType(4);
        request.setAnalyticsType(3);
        request.cardNo = cardNo;
        request.cardPwd = cardPwd;
        request.phoneNumber = phoneNumber;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject request = super.buildRequestJson(session);
        request.put("CardNo", cardNo);
        request.put("CardPwd", cardPwd);
        request.put("PhoneNumber", phoneNumber);
        return request;
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status,
                                   Pair2<String, CardPayResult> newErr, JSONObject result) {
        if (status != 0) {
            return true;
        }
        String cashOrderSerial = JsonUtils.getString(result, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            newErr.first = absentError("CashOrderSerial");
            return false;
        }
        CardPayResult ret = new CardPayResult();
        ret.setCashOrderSerial(cashOrderSerial);
        newErr.second = ret;
        return true;
    }
}
