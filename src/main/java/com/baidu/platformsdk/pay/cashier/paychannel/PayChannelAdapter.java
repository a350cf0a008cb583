/*
 * Wraps a channel list for PayChannelListLayout. getCount and createItem let the layout build one
 * PayChannelItem per position. onItemClicked, which the layout calls on a tap, passes the channel
 * to the provider to select it and start its pay. ChannelPage overrides that click.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;

import java.util.List;

/**
 * The channels a PayChannelListLayout shows, each as a PayChannelItem; a tapped one is handed to
 * the provider, which starts its pay.
 */
public class PayChannelAdapter {

    private final Context context;
    private final List<PayChannel> channels;
    /**
     * Kept and returned by getLimit only; getCount is not capped by it.
     */
    private final int limit;
    private final PayChannelProvider provider;

    public PayChannelAdapter(Context context, List<PayChannel> channels, int limit, PayChannelProvider provider) {
        this.context = context;
        this.channels = channels;
        this.limit = limit;
        this.provider = provider;
    }

    public int getCount() {
        // Counts every channel; the list must not be null.
        return channels.size();
    }

    public PayChannel getItem(int position) {
        return channels.get(position);
    }

    public int getLimit() {
        return limit;
    }

    public PayChannelItem createItem(int position) {
        return new PayChannelItem(context, channels.get(position));
    }

    public void onItemClicked(PayChannel channel) {
        if (provider != null) {
            provider.onChannelClicked(channel);
        }
    }
}
