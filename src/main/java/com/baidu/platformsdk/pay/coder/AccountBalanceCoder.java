/*
 * Requests an account's balance and payment options and turns the reply into a PayMethodConfig. A
 * factory fixes the balance type and creates an anonymous subclass whose configureRequest stamps
 * ratio 1.0 and a type code onto the parsed config. buildRequestJson sends token, type and money;
 * tryResolveError parses AccountMoney, the voucher and kudian lists and two float flags. It
 * reduces the money to an amount and a level, and the balance type then decides whether the caller
 * gets the bare config, a PaymentInfo or a PayResult. Any missing or malformed required field puts
 * an error in result.first and returns false.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceCoder extends ProtocolRequest<Object> {

	/**
	 * Default action code; the password factory swaps it for 401 while SdkConstants.loggedOut is
	 * set.
	 */
	public static final short requestCode = 301;

	/**
	 * Reply key read by the password and float branches, and the field name used in their format
	 * errors.
	 */
	public final String apiName = "PayPasswordSet";

	/** 含支付密码 */
	public static final int TYPE_PASSWORD = 0;

	/** 不含支付密码 */
	public static final int TYPE_PLAIN = 1;

	/**
	 * Float variant; its parsed config is wrapped in a PayResult whose success depends on the
	 * PayPasswordSet value.
	 */
	public static final int TYPE_FLOAT = 2;

	/**
	 * These three values are sent as they are in the request body; balanceType also picks the
	 * result wrapper in tryResolveError.
	 */
	public String accessToken;
	public int balanceType;
	public long money;

	/**
	 * Uses action 401 instead of requestCode when SdkConstants.loggedOut is true; as in the other
	 * factories, SdkConstants.token is passed as the url argument.
	 */
	public static AccountBalanceCoder createPasswordBalance(Context context,
			String accessToken, long money) {
		AccountBalanceCoder coder = new AccountBalanceCoder(context, SdkConstants.token,
				SessionContext.getInstance()) {
			@Override
			public void configureRequest(PayMethodConfig result) {
				result.setRatio(1.0F);
				result.setType(0);
			}
		};
		if (SdkConstants.loggedOut) {
			coder.setAction((short) 401);
		} else {
			coder.setAction(requestCode);
		}
		coder.setEncryptType(ENCRYPT_AES);
		coder.accessToken = accessToken;
		coder.balanceType = TYPE_PASSWORD;
		coder.money = money;
		return coder;
	}

	/**
	 * Same setup as the plain variant but with type 2 and TYPE_FLOAT, so the parsed config comes
	 * back inside a PayResult.
	 */
	public static AccountBalanceCoder createFloatBalance(Context context,
			String accessToken, long money) {
		AccountBalanceCoder coder = new AccountBalanceCoder(context, SdkConstants.token,
				SessionContext.getInstance()) {
			@Override
			public void configureRequest(PayMethodConfig result) {
				result.setRatio(1.0F);
				result.setType(2);
			}
		};
		coder.setAction(requestCode);
		coder.setEncryptType(ENCRYPT_AES);
		coder.accessToken = accessToken;
		coder.balanceType = TYPE_FLOAT;
		coder.money = money;
		return coder;
	}

	/**
	 * Plain variant with type 1 and TYPE_PLAIN, so tryResolveError returns the bare config through
	 * the default branch.
	 */
	public static AccountBalanceCoder createPlainBalance(Context context,
			String accessToken, long money) {
		AccountBalanceCoder coder = new AccountBalanceCoder(context, SdkConstants.token,
				SessionContext.getInstance()) {
			@Override
			public void configureRequest(PayMethodConfig result) {
				result.setRatio(1.0F);
				result.setType(1);
			}
		};
		coder.setAction(requestCode);
		coder.setEncryptType(ENCRYPT_AES);
		coder.accessToken = accessToken;
		coder.balanceType = TYPE_PLAIN;
		coder.money = money;
		return coder;
	}

	private AccountBalanceCoder(Context context, String url,
			SessionContext session) {
		super(context, url, session);
	}

	/**
	 * Hook run on the parsed config after both lists are read and before the amount is set; the
	 * base does nothing and each factory overrides it.
	 */
	public void configureRequest(PayMethodConfig result) {
	}

	/**
	 * 得到请求数据
	 * 
	 * @throws JSONException
	 */
	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject result = new JSONObject();

		result.put("AccessToken", accessToken);
		// Both numbers travel as strings; for example, money 1500 becomes "1500".
		result.put("BalanceType", String.valueOf(balanceType));
		result.put("Money", String.valueOf(money));

		return result;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int flag,
			Pair2<String, Object> result, JSONObject data) {
		// A nonzero flag skips all parsing and leaves result untouched.
		if (flag != 0)
			return true;

		// AccountMoney
		String money = JsonUtils.getString(data, "AccountMoney");

		if (TextUtils.isEmpty(money)) {
			result.first = absentError("AccountMoney");
			return false;
		} else
			money = money.trim();

		PayMethodConfig value = new PayMethodConfig();

		// VouchersList
		JSONArray jsonarray = JsonUtils.getJSONArray(data, "VouchersList");
		// Channels are set only for a non-empty array, so a missing or empty VouchersList leaves
		// the config's default.
		if (null != jsonarray && jsonarray.length() > 0) {
			final List<Voucher> vList = new ArrayList<Voucher>();
			value.setChannels(vList);
			for (int i = 0; i < jsonarray.length(); ++i) {
				JSONObject item = jsonarray.optJSONObject(i);
				// A single non-object entry aborts the whole parse and discards any vouchers
				// already read.
				if (null == item) {
					result.first = absentError("VouchersList");
					return false;
				}

				// VouchersMoney
				Number num = JsonUtils.getNumber(item, "VouchersMoney");
				if (null == num) {
					result.first = absentError("VouchersMoney");
					return false;
				}
				double faceValue = num.doubleValue();

				// ExpireTime
				String expireTime = JsonUtils.getString(item, "ExpireTime");
				if (TextUtils.isEmpty(expireTime)) {
					result.first = absentError("ExpireTime");
					return false;
				}

				// ActionInfo
				String actionInfo = JsonUtils.getString(item, "ActionInfo");
				if (TextUtils.isEmpty(actionInfo)) {
					result.first = absentError("ActionInfo");
					return false;
				}

				// VoucherType
				Voucher.VoucherType type = null;
				num = JsonUtils.getNumber(item, "VoucherType");
				// Codes 1, 2, 4 and 5 map to enum values; any other code, or a missing field,
				// leaves the type null, and Baidu_coin_Voucher is never produced here.
				if (num != null) {
					int number = num.intValue();
					if (number == 1)
						type = Voucher.VoucherType.Original_Voucher;
					else if (number == 2)
						type = Voucher.VoucherType.Balance_Voucher;
					else if (number == 4)
						type = Voucher.VoucherType.Rebate_Voucher;
					else if (number == 5)
						type = Voucher.VoucherType.Discount_Voucher;
				}

				// These descriptive fields are optional and are stored as returned, possibly null.
				String conditionDesc = JsonUtils.getString(item,"conditionAvalibleDesc");
				String AboutToExpire = JsonUtils.getString(item,"AboutToExpire");
				String UseType = JsonUtils.getString(item,"UseType");
				String VoucherName = JsonUtils.getString(item,"VoucherName");
				String AbleUser = JsonUtils.getString(item,"AbleUser");
				String DiffConditionMoneyDecimal = JsonUtils.getString(item,"DiffConditionMoneyDecimal");

				Voucher v = new Voucher();
				v.setFaceValue(faceValue);
				v.setExpireTime(expireTime);
				v.setVoucherType(type);
				// Voucher actions are built with withSecondAction, while the kudian entries below
				// use withThirdAction.
				v.setActionInfo(PayActionInfo.withSecondAction(actionInfo));
				v.setConditionDesc(conditionDesc);
				v.setAboutToExpire(AboutToExpire);
				v.setUseType(UseType);
				v.setVoucherName(VoucherName);
				v.setAbleUser(AbleUser);
				v.setDiffConditionMoneyDecimal(DiffConditionMoneyDecimal);
				String title = JsonUtils.getString(item, "voucherTitle");
                num = JsonUtils.getNumber(item,"RebateType");
                v.setTitle(title);
                v.setRebateType(num.intValue());
				vList.add(v);
			}
		}

		// VoucherIsSupFloat
		Number value_num = JsonUtils.getNumber(data,"VoucherIsSupFloat");
		// Only an explicit 0 enables the float option; any other number, or an absent field,
		// disables it.
		if(value_num != null){
			if(value_num.intValue() == 0){
				value.setEnabled(true);
			}else{
				value.setEnabled(false);
			}
		}else{
				value.setEnabled(false);
		}

		// KudianSupFloat
		value_num = JsonUtils.getNumber(data,"KudianSupFloat");
		// Visibility follows the same rule: 0 shows the option, and any other value or an absent
		// field hides it.
		if(value_num != null){
			if(value_num.intValue() == 0){
				value.setVisible(true);
			}else{
				value.setVisible(false);
			}
		}else{
			value.setVisible(false);
		}


		// KudianList
		jsonarray = JsonUtils.getJSONArray(data, "KudianList");
		if (null != jsonarray && jsonarray.length() > 0) {
			final List<PayAmountInfo> kudianList = new ArrayList<PayAmountInfo>();
			value.setDiscounts(kudianList);
			for (int i = 0; i < jsonarray.length(); ++i) {

				JSONObject item = jsonarray.optJSONObject(i);
				if (null == item) {
					result.first = absentError("KudianList");
					return false;
				}

				// KudianMoney
				Number num = JsonUtils.getNumber(item, "KudianMoney");
				if (null == num) {
					result.first = absentError("KudianMoney");
					return false;
				}

				double faceValue = num.doubleValue();

				// ExpireTime
				String kudianDesc = JsonUtils.getString(item, "ExpireTime");
				if (TextUtils.isEmpty(kudianDesc)) {
					result.first = absentError("ExpireTime");
					return false;
				}

				// ActionInfo
				String actionInfo = JsonUtils.getString(item, "ActionInfo");
				if (TextUtils.isEmpty(actionInfo)) {
					result.first = absentError("ActionInfo");
					return false;
				}

				// KudianType
				PayAmountInfo.KudianType kudianType = null;
				num = JsonUtils.getNumber(item, "KudianType");
				// Only codes 1 and 2 are recognized; anything else leaves the kudian type null.
				if (num != null) {
					int number = num.intValue();
					if (number == 1)
						kudianType = PayAmountInfo.KudianType.Original_Kudian;
					else if (number == 2)
						kudianType = PayAmountInfo.KudianType.Balance_Kudian;
				}

				PayAmountInfo ki = new PayAmountInfo();
				ki.setAmount(faceValue);
				ki.setMemo(kudianDesc);
				ki.setKudianType(kudianType);
				ki.setChannel(PayActionInfo.withThirdAction(actionInfo));

				kudianList.add(ki);
			}

		}

		configureRequest(value);
		// strip trailing zeros of the cent amount, at most two digits
		int level = 100;
		// Double.parseDouble throws on non-numeric AccountMoney, and the catch reports that as a
		// format error on the field.
		try {
			long m = PayAmountUtils.toCent(Double.parseDouble(money));
			// While m ends in zero, each pass divides both m and level by 10, stopping at level 1,
			// so m / level keeps the cent value divided by 100. For example, 1230 becomes 123 with
			// level 10, 1200 becomes 12 with level 1, 1235 stays at level 100, and 0 stays 0 at
			// level 100.
			for (;;) {
				if (m == 0 || m % 10 != 0)
					break;
				m /= 10;
				level /= 10;
				if (level == 1)
					break;
			}

			value.setAmount(m);
			value.setLevel(level);

		} catch (Exception e) {
			result.first = formatError("AccountMoney");
			return false;
		}

		// TYPE_PLAIN and any unrecognized balanceType fall to the default branch and return the
		// bare config.
		switch (balanceType) {
			case TYPE_PASSWORD: {
				PaymentInfo rst = new PaymentInfo();
				rst.setModel(value);

				String setted = JsonUtils.getString(data, apiName);

				// PayPasswordSet
                try {
                    // An empty or non-numeric PayPasswordSet makes parseInt throw, which is caught
                    // below as a format error; the values 0, 1 and 2 pass through to setMode
                    // unchanged.
                    int attr = Integer.parseInt(setted);
                    if (attr == 0)
                        rst.setMode(0);
                    else if (attr == 1)
                        rst.setMode(1);
                    else if (attr == 2)
                        rst.setMode(2);
                    else {
                        result.first = formatError(apiName);
                        return false;
                    }
                } catch (Exception nx) {
                    result.first = formatError(apiName);
                    return false;
                }

				result.second = rst;

			}
			break;
			case TYPE_FLOAT: {
				PayResult rst = new PayResult();
				rst.setResult(value);

				String setted = JsonUtils.getString(data, apiName);

				//PayPasswordSet
                try {
                    // Only 0 and 2 are accepted here: 0 marks the result unsuccessful, 2 marks it
                    // successful, and 1 is rejected as a format error.
                    int attr = Integer.parseInt(setted);
                    if (attr == 0)
                        rst.setSuccess(false);
                    else if (attr == 2)
                        rst.setSuccess(true);
                    else {
                        result.first = formatError(apiName);
                        return false;
                    }
                } catch (Exception nx) {
                    result.first = formatError(apiName);
                    return false;
                }

                result.second = rst;
			}
			break;
			default:
				result.second = value;
				break;
		}

		return true;
	}

	@Override
	public String getUrl() {
		// A non-empty SdkConstants.secret replaces the URL from the base class; each coder here
		// that overrides getUrl does the same.
		if (!TextUtils.isEmpty(SdkConstants.secret)) {
			return SdkConstants.secret;
		}
		return super.getUrl();
	}

}
