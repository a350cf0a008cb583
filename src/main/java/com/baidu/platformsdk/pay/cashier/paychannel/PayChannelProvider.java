package com.baidu.platformsdk.pay.cashier.paychannel;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelFilter;
import com.baidu.platformsdk.pay.channel.PayChannelSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's pay channels: loaded and filtered for this user (PayChannelFilter), the
 * recommended one first (last used), then the other picked one, then the rest; and the channel the
 * person has chosen (the first one until they choose).
 */
public class PayChannelProvider {

    private CashierController cashier;
    private PayChannelSelection selection;
    private PayChannel selected;
    private boolean loading;

    public PayChannelProvider(CashierController cashier) {
        this.cashier = cashier;
    }

    /** Loads the channels; the cashier's content is refreshed once they are in. */
    public void load() {
        if (cashier == null || loading) {
            return;
        }
        // Blocks a second request while one is out.
        loading = true;
        PayChannelFilter.loadFilteredChannels(cashier.getContext(), new ResultCallback<PayChannelSelection>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, PayChannelSelection data) {
                loading = false;
                // A failed reply keeps the earlier selection. After release the reply is dropped
                // and nothing is refreshed.
                if (resultCode != 0 || data == null || cashier == null) {
                    return;
                }
                selection = data;
                // A chosen channel that is no longer offered is cleared, so getSelectedChannel
                // falls back to the first one.
                if (selected != null && !getChannels().contains(selected)) {
                    selected = null;
                }
                // The lists were built from the old selection and must be redrawn.
                cashier.refreshContent();
            }
        });
    }

    public void release() {
        cashier = null;
    }

    /** Every channel, the recommended and the other picked one first. */
    public List<PayChannel> getChannels() {
        // A new list on every call, so changes to it do not reach the provider. It is empty until
        // the first load succeeds.
        List<PayChannel> channels = new ArrayList<PayChannel>();
        if (selection == null) {
            return channels;
        }
        if (selection.getRecommended() != null) {
            channels.add(selection.getRecommended());
        }
        channels.addAll(getPayModeChannels());
        return channels;
    }

    public PayChannel getRecommendChannel() {
        return selection == null ? null : selection.getRecommended();
    }

    /** The channels below the recommended one. */
    public List<PayChannel> getPayModeChannels() {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        if (selection == null) {
            return channels;
        }
        if (selection.getOther() != null) {
            channels.add(selection.getOther());
        }
        if (selection.getAllChannels() != null) {
            channels.addAll(selection.getAllChannels());
        }
        return channels;
    }

    public PayChannel getSelectedChannel() {
        if (selected == null) {
            List<PayChannel> channels = getChannels();
            // Until the person chooses, the first channel counts as chosen: the recommended one if
            // there is one. Null when nothing is loaded.
            return channels.isEmpty() ? null : channels.get(0);
        }
        return selected;
    }

    public void setSelectedChannel(PayChannel channel) {
        this.selected = channel;
    }

    /** The channel the list shows as chosen. */
    public PayChannel getChannelList() {
        return getSelectedChannel();
    }

    /** The list folds below a recommended channel when there are more. */
    public boolean isFoldable() {
        return getRecommendChannel() != null && !getPayModeChannels().isEmpty();
    }

    /** Whether the channel takes this order's amount. */
    public boolean isChannelAvailable(PayChannel channel) {
        // A channel without items, or a cashier that is released or has no pay params, counts as
        // unavailable.
        if (channel == null || channel.getItems() == null || cashier == null || cashier.getPayParams() == null) {
            return false;
        }
        return PayChannelFilter.isAmountInRange(cashier.getContext(), channel,
                cashier.getPayParams().getTotalPriceCent());
    }

    /** A channel tapped in a list: it becomes the chosen one and its pay starts. */
    public void onChannelClicked(PayChannel channel) {
        // The channel is chosen even when the cashier is released and no pay can start.
        selected = channel;
        if (cashier != null) {
            cashier.startChannel(channel);
        }
    }
}
