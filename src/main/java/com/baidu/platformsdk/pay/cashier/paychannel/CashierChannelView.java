/*
 * Builds the cashier's channel picker from an inflated layout. The layout has an optional
 * recommended-channel panel, a pay-mode channel list, and a tips row that can fold the pay-mode
 * list away. The constructor inflates the layout and binds its views. bindConfig must then be
 * called with a PayChannelProvider: it fills both sections with PayChannelListLayout lists backed
 * by PayChannelAdapter and decides whether folding is enabled. refresh and updateChannelItem work
 * on the lists built there. The unfolded flag is shared by the tips click handler, expand and
 * collapse.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CashierChannelView extends LinearLayout {

    /**
     * Set by bindConfig. refresh reaches refreshTipsState, which dereferences this field, so
     * refresh must not run before bindConfig.
     */
    public PayChannelProvider channelConfig;
    public LinearLayout recommendContainer;
    public PayChannelListLayout recommendList;
    public PayChannelListLayout payModeList;
    public LinearLayout payModeContainer;
    public View tipsPanel;
    public TextView tipsText;
    public ImageView tipsArrow;
    /**
     * True while the pay-mode container is visible. The tips click handler reads it to choose
     * between expand and collapse.
     */
    public boolean unfolded = false;
    public View recommendPanel;
    public View payModePanel;
    /**
     * Passed unchanged to every PayChannelAdapter this view creates; bindConfig overwrites the
     * default of 2.
     */
    public int channelLimit = 2;
    /**
     * Starts from the provider's isFoldable answer. refreshTipsState can only force it to false,
     * never back to true, so once cleared it stays false until bindConfig runs again.
     */
    public boolean hasMoreChannels;

    public CashierChannelView(Context context) {
        super(context);
        setContentView(context);
    }

    /**
     * Order matters here. The recommended section sets the tips text first, then the pay-mode
     * section fills payModeContainer, and only then does refreshTipsState collapse or expand that
     * container.
     */
    public void bindConfig(PayChannelProvider paymentChannelConfig, int channelCount) {
        this.channelConfig = paymentChannelConfig;
        this.channelLimit = channelCount;
        hasMoreChannels = paymentChannelConfig.isFoldable();
        showRecommendChannels();
        showPayModeChannels();
        refreshTipsState();
    }

    /**
     * Re-renders whichever lists exist and then re-applies the fold state. A foldable view
     * therefore returns to collapsed on every refresh, even if the user had expanded it.
     */
    public void refresh() {
        if (recommendList != null) {
            recommendList.refresh();
        }
        if (payModeList != null) {
            payModeList.refresh();
        }
        refreshTipsState();
    }

    /**
     * Searches the recommended list first and falls back to the pay-mode list, so a channel found
     * in both gets only its recommended row updated. A null channel, or one found in neither list,
     * is ignored.
     */
    public void updateChannelItem(PayChannel paymentChannel) {
        if (paymentChannel == null) {
            return;
        }
        PayChannelItem targetItem = null;
        if (recommendList != null) {
            targetItem = recommendList.findItem(paymentChannel);
        }
        if (targetItem == null && payModeList != null) {
            targetItem = payModeList.findItem(paymentChannel);
        }
        if (targetItem != null) {
            CharSequence statusText = PayChannelUtils.getStatusText(getContext(), paymentChannel);
            targetItem.setStatusText(statusText);
        }
    }

    /**
     * Inflates with a null root, which per Android inflation rules drops the layout's own root
     * params. The view is then added full width with wrap-content height. bindViews has to come
     * after addView, because findViewById only searches views already attached to this layout.
     */
    private void setContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_channel"),
                null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews();
    }

    /**
     * Looks up child views by resource name through ResourceUtil; every later method uses these
     * fields without null checks.
     */
    private void bindViews() {
        recommendPanel = findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_layout_recommend_payment"));
        recommendContainer = (LinearLayout) findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_layout_recommend_content"));
        payModePanel = findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_layout_paymode"));
        tipsPanel = findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_channel_tip_layout"));
        tipsText = (TextView) findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_channel_select_tips"));
        tipsArrow = (ImageView) findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_channel_select_image"));
        payModeContainer = (LinearLayout) findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_channel_adapter_layout"));
    }

    /**
     * With a recommended channel, wraps it in a one-element list, shows the recommended panel and
     * sets the tips row to the other-mode prompt. Without one, the panel is hidden, recommendList
     * stays null and the tips row gets the plain pay-mode prompt.
     */
    private void showRecommendChannels() {
        if (channelConfig.getRecommendChannel() != null) {
            recommendList = new PayChannelListLayout(getContext());
            List<PayChannel> recommendChannels = new ArrayList<PayChannel>();
            recommendChannels.add(channelConfig.getRecommendChannel());
            PayChannelAdapter adapter = new PayChannelAdapter(getContext(), recommendChannels,
                    channelLimit, channelConfig);
            recommendList.setAdapter(adapter);
            recommendContainer.addView(recommendList, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            recommendPanel.setVisibility(View.VISIBLE);
            String recommendTitle = ResourceUtils.getString(getContext(),
                    "bdp_paycenter_recommend_pay_other_mode_select");
            tipsText.setText(recommendTitle);
        } else {
            String modeTitle = ResourceUtils.getString(getContext(), "bdp_paycenter_pay_mode_select");
            tipsText.setText(modeTitle);
            recommendPanel.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty pay-mode list hides the whole pay-mode panel and leaves payModeList null,
     * which refresh and updateChannelItem check for.
     */
    private void showPayModeChannels() {
        List<PayChannel> payModeChannels = channelConfig.getPayModeChannels();
        if (payModeChannels == null || payModeChannels.isEmpty()) {
            payModePanel.setVisibility(View.GONE);
        } else {
            payModeList = new PayChannelListLayout(getContext());
            PayChannelAdapter modeAdapter = new PayChannelAdapter(getContext(),
                    channelConfig.getPayModeChannels(), channelLimit, channelConfig);
            payModeList.setAdapter(modeAdapter);
            payModeContainer.addView(payModeList, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            payModePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When enabled, installs a listener that flips between expand and collapse based on unfolded.
     */
    private void setTipsClickListener(boolean enabled) {
        tipsPanel.setClickable(enabled);
        if (enabled) {
            tipsPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!unfolded) {
                        expand();
                    } else {
                        collapse();
                    }
                }
            });
        }
    }

    /**
     * Example: if isFoldable is true and isChannelAvailable accepts the recommended channel, the
     * pay-mode list starts collapsed and the tips row becomes clickable. If the recommended
     * channel is missing or rejected, the list is shown expanded, the row is made unclickable and
     * the arrow is hidden.
     */
    private void refreshTipsState() {
        // Folding only applies when a usable recommended channel exists.
        if (channelConfig.getRecommendChannel() == null
                || !channelConfig.isChannelAvailable(channelConfig.getRecommendChannel())) {
            hasMoreChannels = false;
        }
        if (hasMoreChannels) {
            collapse();
            setTipsClickListener(true);
            tipsArrow.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_account_icon_unfold_selector"));
        } else {
            expand();
            setTipsClickListener(false);
            tipsArrow.setVisibility(View.GONE);
        }
    }

    /**
     * expand and collapse are the only writers of unfolded, keeping it in step with the
     * container's visibility and the arrow icon.
     */
    private void expand() {
        payModeContainer.setVisibility(View.VISIBLE);
        tipsArrow.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_account_icon_fold_selector"));
        unfolded = true;
    }

    private void collapse() {
        payModeContainer.setVisibility(View.GONE);
        tipsArrow.setImageResource(ResourceUtil
                .getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));
        unfolded = false;
    }
}
