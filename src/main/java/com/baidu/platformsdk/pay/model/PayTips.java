/*
 * Shows short toasts whose text comes from string resources looked up by name. It also sets styled
 * text on a TextView by applying spans to a character range. showTip is the shared path for the
 * named tip methods: it resolves the name through ResourceUtil, loads the string and shows it for
 * Toast.LENGTH_SHORT. logRequestOrder writes an order's channel and total cents to the log.
 */
package com.baidu.platformsdk.pay.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;

public class PayTips {

    public static void showUnorderTip(Context context) {
        showTip(context, "bdp_paycenter_tips_un_order");
    }

    public static void showRequestFailTip(Context context) {
        showTip(context, "bdp_paycenter_tips_request_fali");
    }

    public static void showPayChannelErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tips_paychannel_error");
    }

    public static void showOnlyNumberTip(Context context) {
        showTip(context, "bdp_paycenter_pay_money_only_number");
    }

    public static void showInputNullTip(Context context) {
        showTip(context, "bdp_paycenter_tip_input_null");
    }

    public static void showInputAmountErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tip_input_error_amount");
    }

    public static void showNetworkErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tip_payment_network_error");
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showTip(Context context, String name) {
        String message = context.getString(ResourceUtil.getString(context, name));
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * startIndex is inclusive and endIndex exclusive. A range outside the text makes setSpan
     * throw. The new text replaces whatever the view showed. EXCLUSIVE_INCLUSIVE extends the color
     * to text inserted at the span's end.
     */
    public static void applyColorSpan(TextView targetView, String text, int color, int startIndex, int endIndex) {
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        targetView.setText(span);
    }

    /**
     * Same as applyColorSpan, except INCLUSIVE_EXCLUSIVE extends the color to text inserted at the
     * span's start instead.
     */
    public static void applyColorSpanInclusive(TextView targetView, String text, int color, int startIndex, int endIndex) {
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        targetView.setText(span);
    }

    /**
     * The size span scales the text by the factor scale; a null scale throws when unboxed.
     */
    public static void applyColorAndSizeSpan(TextView targetView, String text, int color, int startIndex, int endIndex, Float scale) {
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(scale), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetView.setText(span);
    }

    /**
     * Makes the range bold, colored and 1.2 times the normal size.
     */
    public static void applyBoldColorSpan(TextView targetView, String text, int color, int startIndex, int endIndex) {
        Spannable span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.2f), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetView.setText(span);
    }

    /**
     * Uses the class's simple name as the log tag.
     */
    public static void logRequestOrder(Class<?> clazz, PayOrder payOrder) {
        Logger.log(clazz.getSimpleName(), "requestOrder .. ");
        Logger.log(clazz.getSimpleName(), "ChannelPayCent :" + payOrder.getPayChannelCent());
        Logger.log(clazz.getSimpleName(), "TotalPriceCent :" + payOrder.getTotalPriceCent());
    }

}
