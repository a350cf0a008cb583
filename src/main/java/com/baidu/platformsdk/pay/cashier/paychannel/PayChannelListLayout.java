/*
 * Builds its rows from an adapter. setAdapter clears the old rows and adds one PayChannelItem per
 * position, each passing its taps to the adapter's onItemClicked. refresh and findItem walk the
 * children and cast each one to PayChannelItem, which holds while every child comes from
 * setAdapter.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.pay.channel.PayChannel;

/**
 * A vertical list of channel rows built from a PayChannelAdapter.
 */
public class PayChannelListLayout extends LinearLayout {

    private PayChannelAdapter adapter;

    public PayChannelListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdapter(PayChannelAdapter adapter) {
        this.adapter = adapter;
        // Clearing first makes a repeated setAdapter replace the rows rather than add to them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final PayChannelItem item = adapter.createItem(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final item captured here makes each tap report its own row's channel.
                    PayChannelListLayout.this.adapter.onItemClicked(item.getChannel());
                }
            });
            addView(item);
        }
    }

    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((PayChannelItem) getChildAt(i)).refresh();
        }
    }

    public PayChannelItem findItem(PayChannel channel) {
        for (int i = 0; i < getChildCount(); i++) {
            PayChannelItem item = (PayChannelItem) getChildAt(i);
            // Matches by identity, so a distinct but equal channel object is not found and the
            // method returns null.
            if (item.getChannel() == channel) {
                return item;
            }
        }
        return null;
    }
}
