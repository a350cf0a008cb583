/*
 * Builds the request for paying with a prepaid phone card. create() fills in the card number and
 * password kept by ChannelCardPayCoder, plus the phone number. buildRequestJson() then adds that
 * number to the JSON the parent builds from the session.
 */
package com.baidu.platformsdk.pay.channel.mobile;

import android.content.Context;

import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.coder.ChannelCardPayCoder;
import com.baidu.platformsdk.pay.model.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone top-up card pay (action 367): the channel card request, with no bank and with the phone
 * number the card is charged for; status 0 carries the cashier order serial.
 */
public class MobilePayRequest extends ChannelCardPayCoder {

    public String phoneNumber;

    public MobilePayRequest(Context context, ChannelOption<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    public static MobilePayRequest create(Context context, ChannelOption<?> channel, PayOrder order,
                                          String cardNo, String cardPwd, String phoneNumber) {
        MobilePayRequest request = new MobilePayRequest(context, channel, order);
        // The constructor alone sets no action, encryption type, analytics type or card fields, so
        // create() is the way to get a request that is ready to send.
        request.setAction((short) 367);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(3);
        request.cardNo = cardNo;
        request.cardPwd = cardPwd;
        request.phoneNumber = phoneNumber;
        return request;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        // The parent writes its fields first. JSONObject.put replaces an existing key, so
        // "PhoneNumber" here overrides any value the parent wrote under that name.
        JSONObject request = super.buildRequestJson(session);
        request.put("PhoneNumber", phoneNumber);
        return request;
    }
}
