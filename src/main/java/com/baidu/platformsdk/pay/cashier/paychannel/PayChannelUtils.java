package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceUtil;

import java.util.Locale;

/**
 * How a channel shows in the lists: its icon (named after the channel), its offer mark and the
 * status line under its name (the server's extra info).
 */
public final class PayChannelUtils {

    private PayChannelUtils() {
    }

    /** Drawable name of a channel's icon; channels without their own icon get the common one. */
    public static String getIconName(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return "bdp_paycenter_icon_channel";
        }
        // Locale.US keeps the lower-casing the same whatever the device locale. For example,
        // "AliQrPay" gives "bdp_paycenter_icon_aliqrpay".
        return "bdp_paycenter_icon_" + channelName.toLowerCase(Locale.US);
    }

    /** The mark shown on a channel with an offer (priority above 0). */
    public static int getMarkIcon(Context context, PayChannel channel) {
        // Every channel gets the same mark drawable.
        return ResourceUtil.getDrawableId(context, "bdp_paycenter_icon_mark");
    }

    public static CharSequence getStatusText(Context context, PayChannel channel) {
        // Null extra info shows as an empty line.
        return channel.getExtraInfo() == null ? "" : channel.getExtraInfo();
    }
}
