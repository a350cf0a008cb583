/*
 * Looks up one cash order, either by its cash serial or by the cooperator serial, and parses the
 * reply into a PayOrderInfo2. The two factories differ only in action code and in which key
 * carries the order id; buildRequestJson sends that pair plus the access token. The reply's fields
 * are checked in a fixed order, and the first one that is missing or malformed ends parsing with
 * an error in result.first.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderCoder extends ProtocolRequest<PayOrderInfo2> {

	public CashOrderCoder(Context context, String url,
			SessionContext session) {
		super(context, url, session);
	}

	/**
	 * Key and value of the single serial entry in the request; each factory sets the two together.
	 */
	public String serialKey;
	public String serialValue;

	public static CashOrderCoder createCashOrderQuery(Context context,
			String accessToken, String orderId) {
		CashOrderCoder coder = new CashOrderCoder(context, SdkConstants.token,
				SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		// Action 304 pairs with the CashOrderSerial key, and 305 below pairs with
		// CooperatorOrderSerial.
		coder.setAction((short) 304);
        coder.serialKey = "CashOrderSerial";
        coder.serialValue = orderId;
		coder.accessToken = accessToken;
		return coder;
	}

	public static CashOrderCoder createCooperatorOrderQuery(Context context, String accessToken, String orderId) {
		CashOrderCoder coder = new CashOrderCoder(context, SdkConstants.token,
				SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction((short) 305);
		coder.serialKey = "CooperatorOrderSerial";
		coder.serialValue = orderId;
		coder.accessToken = accessToken;
		return coder;
	}

    public String accessToken;

	@Override
	public boolean tryResolveError(SessionContext session, int flag,
			Pair2<String, PayOrderInfo2> result, JSONObject data) {

        // A nonzero flag returns at once without filling result.
        if(flag != 0)
            return true;

		PayOrderInfo2 value = new PayOrderInfo2();
		String temps;

        // CashOrderSerial
        temps = JsonUtils.getString(data, "CashOrderSerial");
        if (TextUtils.isEmpty(temps)) {
            result.first = absentError("CashOrderSerial");
            return false;
        }
        value.setOrderId(temps);

        // CooperatorOrderSerial
        temps = JsonUtils.getString(data, "CooperatorOrderSerial");
        if (TextUtils.isEmpty(temps)) {
            result.first = absentError("CooperatorOrderSerial");
            return false;
        }
        // The cooperator serial is kept through setPayName.
        value.setPayName(temps);

		// OrderMoney, converted to cents
		temps = JsonUtils.getString(data, "OrderMoney");
		if (TextUtils.isEmpty(temps)) {
			result.first = absentError("OrderMoney");
			return false;
		} else
			temps = temps.trim();

		// OrderMoney is converted to whole cents, rounded to the nearest cent. The result is
		// stored through setOrderTime.
		try {

			double orderMoney = Double.parseDouble(temps);

			// Rounding matters here: "19.99" times 100 is 1998.9999999999998 in double arithmetic,
			// which Math.round turns into 1999 where a plain cast would give 1998.
			value.setOrderTime(Math.round(orderMoney * 100));
		} catch (Exception nx) {
			result.first = formatError("OrderMoney");
			return false;
		}

        // OrderStatus
        temps = JsonUtils.getString(data, "OrderStatus");
        if (TextUtils.isEmpty(temps)) {
            result.first = absentError("OrderStatus");
            return false;
        } else
            temps = temps.trim();

        try {
            int orderStatus = Integer.parseInt(temps);
            // Only statuses 0, 1 and 2 are accepted; other integers and non-numeric text both
            // produce a format error.
            if (orderStatus == 0 || orderStatus == 1 || orderStatus == 2) {

                value.setStatus(orderStatus);
            } else {
                result.first = formatError("OrderStatus");
                return false;
            }
        } catch (Exception e) {
            result.first = formatError("OrderStatus");
            return false;
        }

        // StatusMsg
		temps = JsonUtils.getString(data, "StatusMsg");
		if (TextUtils.isEmpty(temps)) {
			result.first = absentError("StatusMsg");
			return false;
		}

		value.setStatusMsg(temps);

		// ActivityInfo, optional
		temps = JsonUtils.getString(data, "ActivityInfo");
		// When ActivityInfo is empty or missing, the extra data is simply left unset.
		if (!TextUtils.isEmpty(temps))
			value.setExtraData(temps);

		result.second = value;

		return true;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put(serialKey, serialValue);
		jo.put("AccessToken", accessToken);

		return jo;
	}

	@Override
	public String getUrl() {
		if (!TextUtils.isEmpty(SdkConstants.secret)) {
			return SdkConstants.secret;
		}
		return super.getUrl();
	}
}
