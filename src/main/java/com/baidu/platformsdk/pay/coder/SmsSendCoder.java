/*
 * Asks for the card payment SMS to be sent. Both factories store the channel, the CardPayConfirm
 * and an access token; create uses action 363 and createResend uses 382. Like BankCardListCoder,
 * it extends ProtocolRequest directly and builds its JSON from scratch: AccessToken, the
 * confirmation's BankOrderSerial and the channel icon as PayID. The reply is not parsed.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送银行卡支付短信编码器
 *
 */
public class SmsSendCoder extends ProtocolRequest<Void> {

    public CardPayConfirm confirm;
    public String accessToken;
    /**
     * Only getIcon() is read from the channel, and it is sent as PayID.
     */
    public ChannelOption<?> channel;


    public static SmsSendCoder create(Context context, ChannelOption<?> channel, CardPayConfirm confirm, String accessToken) {
        SmsSendCoder ret = new SmsSendCoder(context);

        ret.setAction((short) 363);
        ret.setEncryptType(ENCRYPT_AES);
        ret.channel = channel;
        ret.accessToken = accessToken;
        ret.confirm = confirm;

        return ret;
    }

    public static SmsSendCoder createResend(Context context, ChannelOption<?> channel, CardPayConfirm confirm, String accessToken) {
        SmsSendCoder ret = new SmsSendCoder(context);

        ret.setAction((short) 382);
        ret.setEncryptType(ENCRYPT_AES);
        ret.channel = channel;
        ret.accessToken = accessToken;
        ret.confirm = confirm;

        return ret;
    }

    /**
     * SdkConstants.token is passed to the base request; a non-empty SdkConstants.secret overrides the URL below.
     */
    public SmsSendCoder(Context context) {
        super(context, SdkConstants.token, SessionContext.getInstance());
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        // A fresh object with no base order fields, so BankOrderSerial is the only value here that
        // ties the request to a payment.
        JSONObject request = new JSONObject();

        request.put("AccessToken", accessToken);
        // confirm and channel must both be non-null at this point, because they are dereferenced
        // without checks.
        request.put("BankOrderSerial", confirm.getBankOrderSerial());
        request.put("PayID", channel.getIcon());

        return request;
    }

    @Override
    public String getUrl() {
        // A null secret counts as empty here, as does "".
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        }

        return super.getUrl();
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status, Pair2<String, Void> newErr, JSONObject result) {
        // Every reply is accepted; newErr is not touched, and the Void result stays unset.
        return true;
    }

}
