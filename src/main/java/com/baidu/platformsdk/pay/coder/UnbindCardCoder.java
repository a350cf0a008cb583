/*
 * Removes a bound card from a pay channel. create uses action 364 and createResend uses 383; both
 * store the channel, card and token. buildRequestJson sends AccessToken, the channel icon as PayID
 * and the card's BindId, without any base pay order fields. The reply is not parsed.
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
 * 解除绑定卡编码器. <br />
 */
public class UnbindCardCoder extends ProtocolRequest<Void>{

    /**
     * Only its BindId is sent; unlike BindCardPayCoder, there is no null check, so the card must
     * be set before the request is built.
     */
    public BankCard bindCard;
    public String accessToken;
    public ChannelOption<?> channel;

    public static UnbindCardCoder create(
            final Context context, final ChannelOption<?> channel, final BankCard bindCard, final String accessToken) {
        UnbindCardCoder ret = new UnbindCardCoder(context);

        ret.setAction((short) 364);
        ret.setEncryptType(ENCRYPT_AES);
        ret.channel = channel;
        ret.accessToken = accessToken;
        ret.bindCard = bindCard;
        return ret;
    }

    public static UnbindCardCoder createResend(
            final Context context, final ChannelOption<?> channel, final BankCard bindCard, final String accessToken) {
        UnbindCardCoder ret = new UnbindCardCoder(context);

        ret.setAction((short) 383);
        ret.setEncryptType(ENCRYPT_AES);
        ret.channel = channel;
        ret.accessToken = accessToken;
        ret.bindCard = bindCard;
        return ret;
    }

    /**
     * SdkConstants.token is given to the base request; SdkConstants.secret overrides the URL when it is
     * non-empty.
     */
    public UnbindCardCoder(Context context) {
        super(context, SdkConstants.token, SessionContext.getInstance());
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        JSONObject request = new JSONObject();

        // 访问令牌
        request.put("AccessToken", accessToken);

        // 支付通道标识
        request.put("PayID", channel.getIcon());

        // The card is dereferenced directly, so a null bindCard throws here rather than being
        // logged.
        request.put("BindId", bindCard.getBindId());
        return request;
    }

    @Override
    public String getUrl() {
        // A null secret counts as empty and falls back to the base URL.
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        }
        return super.getUrl();
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status, Pair2<String, Void> newErr, JSONObject result) {
        // Every status is accepted, and newErr is left untouched.
        return true;
    }

}
