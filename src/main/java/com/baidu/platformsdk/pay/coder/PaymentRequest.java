/*
 * Builds one of several payment calls on the shared pay body and turns a zero-status response into
 * a PaymentResult. Each factory makes an anonymous subclass whose configure sets ratio 1.0 and a
 * type, and sets the action, AES encryption and analytics type. tryResolveError then reads
 * CashOrderSerial and AccountMoney, runs configure on a fresh PayMethodConfig and stores the
 * amount in a reduced cent form. Only createWithPassword adds a PayPassword field.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * request payment
 */
public class PaymentRequest extends BasePayRequest<PaymentResult> {

    /**
     * Set only by createWithPassword; when empty or null the PayPassword key is left out.
     */
    public String password;

    /**
     * Private so requests come only from the factories, which are where the action and the
     * configure override are set.
     */
    private PaymentRequest(Context context, ChannelOption<?> option, PayOrder order) {
        super(context, option, order);
    }

    public static PaymentRequest createBalancePay(Context context, ChannelOption<?> option,
                                                  PayOrder order) {
        PaymentRequest request = new PaymentRequest(context, option, order) {
            @Override
            public void configure(PayMethodConfig method) {
                method.setRatio(1.0F);
                method.setType(PaymentInfo.STATE_0);
            }
        };
        request.setAction((short) 376);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(11);
        return request;
    }

    public static PaymentRequest createCreditPay(Context context, ChannelOption<?> option,
                                                 PayOrder order) {
        PaymentRequest request = new PaymentRequest(context, option, order) {
            @Override
            public void configure(PayMethodConfig method) {
                method.setRatio(1.0F);
                method.setType(PaymentInfo.STATE_1);
            }
        };
        request.setAction((short) 366);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(1);
        return request;
    }

    public static PaymentRequest createQuickPay(Context context, ChannelOption<?> option,
                                                PayOrder order) {
        PaymentRequest request = new PaymentRequest(context, option, order) {
            @Override
            public void configure(PayMethodConfig method) {
                method.setRatio(1.0F);
                method.setType(PaymentInfo.STATE_2);
            }
        };
        request.setAction((short) 365);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(10);
        return request;
    }

    /**
     * Uses action 368 with the same type 2 and analytics type 10 as createQuickPay; the password
     * goes into the body as given.
     */
    public static PaymentRequest createWithPassword(Context context, String passText, ChannelOption<?> option,
                                                    PayOrder order) {
        PaymentRequest request = new PaymentRequest(context, option, order) {
            @Override
            public void configure(PayMethodConfig method) {
                method.setRatio(1.0F);
                method.setType(PaymentInfo.STATE_2);
            }
        };
        request.setAction((short) 368);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(10);
        request.password = passText;
        return request;
    }

    public static PaymentRequest createAccountPay(Context context, ChannelOption<?> option,
                                                  PayOrder order) {
        PaymentRequest request = new PaymentRequest(context, option, order) {
            @Override
            public void configure(PayMethodConfig method) {
                method.setRatio(1.0F);
                method.setType(PaymentInfo.STATE_0);
            }
        };
        request.setAction((short) 350);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(11);
        return request;
    }

    /**
     * Base no-op; without a factory override the PayMethodConfig keeps its defaults apart from
     * amount and level.
     */
    public void configure(PayMethodConfig config) {
    }

    @Override
    public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
        JSONObject result = super.buildRequestJson(sessionContext);
        if (!TextUtils.isEmpty(password)) {
            result.put("PayPassword", password);
        }
        return result;
    }

    @Override
    public boolean tryResolveError(SessionContext context, int status, Pair2<String, PaymentResult> pair, JSONObject json) {
        // Any status but 0 returns true with pair untouched.
        if (status != 0) {
            return true;
        }

        String cord = JsonUtils.getString(json, "CashOrderSerial");
        if (TextUtils.isEmpty(cord)) {
            pair.first = absentError("CashOrderSerial");
            return false;
        }

        String amount = JsonUtils.getString(json, "AccountMoney");
        if (TextUtils.isEmpty(amount)) {
            pair.first = absentError("AccountMoney");
            return false;
        }
        amount = amount.trim();

        PaymentResult result = new PaymentResult();
        result.setOrderSerial(cord);

        PayMethodConfig payAmount = new PayMethodConfig();
        // configure supplies the ratio and type chosen by the factory; amount and level are filled
        // in below.
        configure(payAmount);

        // A non-numeric AccountMoney makes parseDouble throw; that and any exception from the cent
        // conversion become a format error.
        try {
            double ret = Double.parseDouble(amount);
            long value = PayAmountUtils.toCent(ret);
            // level starts at 100 because value is in cents, and each dropped trailing zero
            // divides both by 10, so value divided by level stays equal to the cent value divided
            // by 100. For 1250 the loop ends with value 125 and level 10; for 1200 with 12 and
            // level 1, where it stops; for 1000 it also stops at level 1 with value 10; for 0 it
            // does not run and level stays 100.
            int level = 100;
            // drop trailing zeros of the cent value, lowering the level no further than 1
            while ((value != 0) && ((value % 10) == 0)) {
                value /= 10;
                level /= 10;
                if (level == 1) {
                    break;
                }
            }
            payAmount.setAmount(value);
            payAmount.setLevel(level);
        } catch (Exception exp) {
            pair.first = formatError("AccountMoney");
            return false;
        }

        result.setPayAmount(payAmount);
        pair.second = result;
        return true;
    }
}
