/*
 * Asks for a payment jump URL for a channel and an order, using action 355, AES and analytics type
 * 6, and leaves the request body to the BasePayRequest base. A successful reply must carry both
 * CashOrderSerial and JumpURL, which are copied into a JumpUrlResult.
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

public class JumpUrlCoder extends BasePayRequest<JumpUrlResult> {

	public JumpUrlCoder(Context context, ChannelOption<?> channel,
			PayOrder order) {
		super(context, channel, order);
	}

	public static JumpUrlCoder createJumpUrlQuery(Context context,
			ChannelOption<?> channel, PayOrder order) {

		JumpUrlCoder coder = new JumpUrlCoder(context, channel, order);
		coder.setAction((short) 355);
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAnalyticsType(6);
		return coder;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int flag,
			Pair2<String, JumpUrlResult> result, JSONObject data) {
		// A nonzero flag returns true without parsing; otherwise the first missing field sets an
		// absent error and returns false.
		if (flag != 0) {
			return true;
		}

		String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
		if (TextUtils.isEmpty(cashOrderSerial)) {
			result.first = absentError("CashOrderSerial");
			return false;
		}

		String jumpUrl = JsonUtils.getString(data, "JumpURL");
		if (TextUtils.isEmpty(jumpUrl)) {
			result.first = absentError("JumpURL");
			return false;
		}

		JumpUrlResult rst = new JumpUrlResult();
		rst.setCashOrderSerial(cashOrderSerial);
		rst.setJumpUrl(jumpUrl);

		result.second = rst;
		return true;
	}
}
