/*
 * Builds the pay-mode page lazily. The first getContentView creates a ScrollView around a
 * PayChannelListLayout. Every call re-binds that list with a fresh PayChannelAdapter over the
 * provider's current channels, so channels loaded since the last call show up. A tapped row is
 * stored as the provider's selection and reported to the PayModeCallback twice: first as the
 * selected channel, then as confirmed with a null voucher.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.platformsdk.pay.cashier.PayModeController;
import com.baidu.platformsdk.pay.channel.PayChannel;

/**
 * The "choose a pay mode" page of the cashier: every channel that takes the order; the one tapped
 * becomes the chosen channel and the cashier goes back to its pay page with it.
 */
public class ChannelPage {

    private final PayModeController controller;
    private final PayChannelProvider provider;
    private final PayModeController.PayModeCallback callback;
    private ScrollView contentView;
    private PayChannelListLayout listLayout;

    public ChannelPage(PayModeController controller, PayChannelProvider provider,
                       PayModeController.PayModeCallback callback) {
        this.controller = controller;
        this.provider = provider;
        this.callback = callback;
    }

    public void setSelectedChannel(PayChannel channel) {
        provider.setSelectedChannel(channel);
    }

    public ScrollView getContentView() {
        if (contentView == null) {
            contentView = new ScrollView(controller.getContext());
            listLayout = new PayChannelListLayout(controller.getContext());
            contentView.addView(listLayout, new ScrollView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // The adapter is rebuilt on each call from provider.getChannels() at that moment, with
        // limit 0.
        listLayout.setAdapter(new PayChannelAdapter(controller.getContext(), provider.getChannels(), 0, provider) {
            @Override
            public void onItemClicked(PayChannel channel) {
                provider.setSelectedChannel(channel);
                callback.onChannelSelected(channel);
                callback.onVoucherConfirmed(null, channel);
            }
        });
        return contentView;
    }
}
