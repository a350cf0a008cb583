/*
 * Converts between yuan and cents and formats cent amounts for display. computePayCent derives a
 * cent amount from a PayMethodConfig's ratio, amount and level. formatRemaining, remainingCent,
 * isAmountSufficient and PayMethodConfig.getAmountCent all build on that value. The other helpers
 * round, compare, cap and format plain cent or yuan values.
 */
package com.baidu.platformsdk.pay.model;

import android.annotation.SuppressLint;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PayAmountUtils {

    public static final int CENTS_PER_YUAN = 100;

    public static String formatRemaining(PayMethodConfig payMethodConfig) {
        return formatCentDisplay(computePayCent(payMethodConfig));
    }

    /**
     * A negative result means payAmountCent is larger than the method's derived cents.
     */
    public static long remainingCent(PayMethodConfig payMethodConfig, long payAmountCent) {
        return computePayCent(payMethodConfig) - payAmountCent;
    }

    /**
     * True when the two are equal, since the difference is then zero.
     */
    public static boolean isAmountSufficient(PayMethodConfig payMethodConfig, long payAmountCent) {
        return computePayCent(payMethodConfig) - payAmountCent >= 0;
    }

    /**
     * Zero and negative amounts show the over-zero tip and return false.
     */
    public static boolean checkPositive(Context ctx, int amount) {
        if (amount > 0) {
            return true;
        }
        PayTips.showTip(ctx, "bdp_paycenter_tips_input_need_over_zero");
        return false;
    }

    /**
     * Computed in float as ratio × amount × 100 ÷ level, then truncated toward zero. Ratio 1.0,
     * amount 5, level 1 gives 500. A level of 0 gives Infinity, which the cast turns into
     * Long.MAX_VALUE, or NaN when the ratio is also 0, which casts to 0.
     */
    public static long computePayCent(PayMethodConfig config) {
        return (long) (config.getRatio() * (float) config.getAmount() * 100.0f / (float) config.getLevel());
    }

    public static long floatToCent(float amount) {
        // Rounds to the nearest cent, so float error (0.29f * 100 is 28.999…) drops none.
        return Math.round(amount * 100d);
    }

    public static String formatCentDisplay(long cent) {
        return formatCent(cent);
    }

    /**
     * Rounds any fraction of a yuan up: 150 cents gives "2" and 100 gives "1".
     */
    public static String formatYuanRoundUp(long cent) {
        return String.valueOf((int) Math.ceil(cent / 100.0));
    }

    /**
     * Integer division drops the fraction: 199 cents gives "1", and -199 gives "-1".
     */
    public static String formatYuanTruncated(long cent) {
        return String.valueOf(cent / (long)CENTS_PER_YUAN);
    }

    public static long toCent(double rmb) {
        // Rounds to the nearest cent, as floatToCent does.
        return Math.round(rmb * CENTS_PER_YUAN);
    }

    /**
     * Compares amount × 100 in float with no rounding, unlike floatToCent.
     */
    public static boolean isGreaterThanCent(float amount, long payAmountCent) {
        return amount * 100 > payAmountCent;
    }

    public static boolean isLessThanCent(float amount, long payAmountCent) {
        return amount * 100 < payAmountCent;
    }

    /**
     * The cap is 10000000 cents, the same bound clampAmount applies. The amount is rounded to
     * cents before the comparison.
     */
    public static boolean exceedsLimit(float amount) {
        return 10000000L < floatToCent(amount);
    }

    /**
     * Values at or above 10000000 return exactly 10000000; smaller and negative values pass
     * through.
     */
    public static long clampAmount(long payCent) {
        if (10000000L <= payCent) {
            return 10000000L;
        }
        return payCent;
    }

    /**
     * Formats the magnitude in yuan, so a negative cent gives the same text as its positive value.
     * String.format uses the default locale here, so the decimal separator follows it.
     */
    public static String formatCent(long cent) {
        String format;
        long c = Math.abs(cent);

        // Whole yuan print with no decimals: 300 gives "3".
        if (c % 100 != 0) {
            // One decimal when the last cent digit is zero: 150 gives "1.5", while 155 takes the
            // two-decimal branch and gives "1.55".
            if (cent % 10 == 0) {
                format = String.format("%.1f", c / 100F);
            } else {
                format = String.format("%.2f", c / 100F);
            }
        } else {
            format = String.format("%d", (int) (c / 100));
        }

        return format;
    }

    /**
     * A null list gives an empty array; a null element throws when unboxed.
     */
    public static int[] toIntArray(List<Integer> list) {
        if(list == null ){
            return new int[0];
        }
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i).intValue();
        }
        return ret;
    }

    /**
     * A null list gives an empty array; each element is formatted through formatCent.
     */
    public static String[] formatCentArray(List<Long> list) {
        if(list == null ){
            return new String[0];
        }
        String[] ret = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = formatCent(list.get(i).longValue());
        }
        return ret;
    }

    /**
     * Building each BigDecimal from Double.toString keeps the short decimal text, so 0.1 enters as
     * exactly 0.1 rather than its binary expansion. The result is converted back to double. The
     * add and subtract helpers below work the same way, and a null argument throws.
     */
    public static Double multiplyPrecise(Double oldValue, Double newValue) {
        BigDecimal value = new BigDecimal(oldValue.toString());
        BigDecimal value2 = new BigDecimal(newValue.toString());

        return value.multiply(value2).doubleValue();
    }

    public static Double subtractPrecise(Double oldValue, Double newValue) {
        BigDecimal value = new BigDecimal(oldValue.toString());
        BigDecimal value2 = new BigDecimal(newValue.toString());

        return value.subtract(value2).doubleValue();
    }

    public static Double addPrecise(Double oldValue, Double newValue) {
        BigDecimal value = new BigDecimal(oldValue.toString());
        BigDecimal value2 = new BigDecimal(newValue.toString());

        return value.add(value2).doubleValue();
    }
}
