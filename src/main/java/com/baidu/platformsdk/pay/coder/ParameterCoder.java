/*
 * Asks for channel payment parameters for an order, using action 367, AES and analytics type 5,
 * and leaves the request body to the BasePayRequest base. The reply must carry non-empty
 * CashOrderSerial and Parameter strings, which become a ParameterResult.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class ParameterCoder extends BasePayRequest<ParameterResult> {

	public ParameterCoder(Context context, ChannelOption<?> channel,
			PayOrder order) {
		super(context, channel, order);
	}

	public static ParameterCoder createParameterQuery(Context context,
			ChannelOption<?> channel, PayOrder order) {

		ParameterCoder coder = new ParameterCoder(context, channel, order);
		coder.setAction((short) 367);
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAnalyticsType(5);
		return coder;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int flag,
			Pair2<String, ParameterResult> result, JSONObject data) {
		// A nonzero flag skips parsing; the checks below run in order, so a reply missing both
		// fields reports CashOrderSerial.
		if (flag != 0) {
			return true;
		}

		String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
		if (TextUtils.isEmpty(cashOrderSerial)) {
			result.first = absentError("CashOrderSerial");
			return false;
		}

		String parameter = JsonUtils.getString(data, "Parameter");
		if (TextUtils.isEmpty(parameter)) {
			result.first = absentError("Parameter");
			return false;
		}

		ParameterResult rst = new ParameterResult();
		rst.setCashOrderSerial(cashOrderSerial);
		rst.setParameter(parameter);

		result.second = rst;
		return true;
	}
}
