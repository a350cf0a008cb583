/*
 * A horizontal row with the channel's icon on the left and a vertical pair of texts: its name and
 * its status. The constructor builds the views and ends with refresh, which can be called again
 * later to re-read the channel.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * One channel row: icon, name and status line.
 */
public class PayChannelItem extends LinearLayout {

    private final PayChannel channel;
    private final TextView nameText;
    private final TextView statusText;

    public PayChannelItem(Context context, PayChannel channel) {
        super(context);
        this.channel = channel;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        // The drawable name comes from the channel name; for "AliQrPay" it is
        // "bdp_paycenter_icon_aliqrpay". A 0 id is taken as no such drawable, and the common
        // channel icon is used instead.
        int iconId = ResourceUtil.getDrawableId(context, PayChannelUtils.getIconName(channel.getChannelName()));
        icon.setImageResource(iconId != 0 ? iconId : ResourceUtil.getDrawableId(context, "bdp_paycenter_icon_channel"));
        addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameText = new TextView(context);
        statusText = new TextView(context);
        texts.addView(nameText);
        texts.addView(statusText);
        addView(texts);
        // Must run after both TextViews are created, because refresh writes into them.
        refresh();
    }

    public PayChannel getChannel() {
        return channel;
    }

    public void refresh() {
        // The name line shows the channel code.
        nameText.setText(channel.getChannelCode());
        setStatusText(PayChannelUtils.getStatusText(getContext(), channel));
    }

    public void setStatusText(CharSequence text) {
        statusText.setText(text);
    }
}
