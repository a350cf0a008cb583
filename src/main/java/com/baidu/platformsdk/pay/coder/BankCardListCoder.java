/*
 * Requests the list of bound bank cards for one pay channel and turns the reply into BankCard
 * objects. create and createResend build the same request and differ only in the action code; both
 * take PayID from the channel's icon value and keep the caller's access token. buildRequestJson
 * sends just those two fields, and getUrl picks the endpoint. tryResolveError parses the CardList
 * array and fails the whole parse on the first bad entry.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.channel.ChannelOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表编码器. <br />
 */
public class BankCardListCoder extends ProtocolRequest<List<BankCard>>{

    /**
     * Copied from channel.getIcon() by both factories and sent as PayID.
     */
    public String payId;
    public String accessToken;

    /**
     * Action 357 with AES; the returned coder needs no further setters before it is sent.
     */
    public static BankCardListCoder create(Context context, ChannelOption<?> channel, String accessToken) {

        BankCardListCoder ret = new BankCardListCoder(context);

        ret.setAction((short) 357);
        ret.setEncryptType(ENCRYPT_AES);
        ret.payId = channel.getIcon();
        ret.accessToken = accessToken;

        return ret;
    }

    /**
     * Identical to create except for action 378.
     */
    public static BankCardListCoder createResend(Context context, ChannelOption<?> channel, String accessToken) {

        BankCardListCoder ret = new BankCardListCoder(context);

        ret.setAction((short) 378);
        ret.setEncryptType(ENCRYPT_AES);
        ret.payId = channel.getIcon();
        ret.accessToken = accessToken;

        return ret;
    }

    public BankCardListCoder(Context context) {
        // Uses the shared SdkConstants.token and the SessionContext singleton instead of a channel
        // and order, unlike the BasePayRequest coders.
        super(context, SdkConstants.token, SessionContext.getInstance());
    }

    @Override
    public boolean tryResolveError(SessionContext session, int status, Pair2<String, List<BankCard>> newErr, JSONObject result) {
        // Only status 0 is parsed; any other status returns true at once and leaves newErr
        // untouched.
        if (status != 0) {
            return true;
        }

        List<BankCard> ret = new ArrayList<BankCard>();

        JSONArray cards;
        cards = result.optJSONArray("CardList");
        // A reply without a CardList array still succeeds and yields an empty list, not null.
        if (cards == null) {
            /* 没有卡列表时返回空列表 */
        } else {
            for (int i = 0; i < cards.length(); ++i) {
                JSONObject card = null;
                try {
                    card = cards.getJSONObject(i);
                } catch (JSONException e) {
                    // A non-object entry fails the whole parse; the cards collected so far are
                    // dropped because newErr.second is never set.
                    newErr.first = formatError("CardList");
                    return false;
                }

                // 绑定卡标识
                String bindId = card.optString("BindId");
                // optString gives "" for a missing key, so absent and empty values both fail.
                // Example:
                // [{BindId:"a",CardLast:"1234",CardName:"X"},{BindId:"b",CardLast:"5678"}] fails
                // on the second entry with absentError("CardName") and returns no list.
                if (TextUtils.isEmpty(bindId)) {
                    newErr.first = absentError("BindId");
                    return false;
                }

                // 卡尾号
                String lastNo = card.optString("CardLast");
                if (TextUtils.isEmpty(lastNo)) {
                    newErr.first = absentError("CardLast");
                    return false;
                }

                // 银行名称
                String bankName = card.optString("CardName");
                if (TextUtils.isEmpty(bankName)) {
                    newErr.first = absentError("CardName");
                    return false;
                }

                BankCard bankCard = new BankCard();
                bankCard.setBindId(bindId);
                bankCard.setCardLast(lastNo);
                bankCard.setCardName(bankName);

                ret.add(bankCard);
            }
        }

        // Reached only when every entry had all three fields.
        newErr.second = ret;
        return true;
    }

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        // Built from a fresh object, so none of the base pay order fields are sent.
        JSONObject request = new JSONObject();

        request.put("AccessToken", accessToken);
        request.put("PayID", payId);

        return request;
    }

    @Override
    public String getUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the base URL.
        if (!TextUtils.isEmpty(SdkConstants.secret)) {
            return SdkConstants.secret;
        }
        return super.getUrl();
    }

}
