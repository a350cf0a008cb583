/*
 * Builds the body of the Mo9 payment screen: one selectable item per amount option, the
 * exchange-ratio line, a maximum-amount tip and a pay button. Setup runs in stages.
 * onPrepareContent copies the formatted options from the screen, onBindContentView and
 * onBindExtraView look up views and add the amount items, and onContentAttached wires the pay
 * button and fills the tip. The selection lives in the BDPFlowLayout while shown and is parked in
 * the Mo9PaymentScreen across an orientation change, since the screen builds a separate controller
 * for each orientation.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

public class Mo9PayBodyController extends PayCenterContentController {
    public Mo9PaymentScreen payScreen;
    public TextView bigTipsView;
    public TextView paymodeNameView;
    public Button payButton;
    public BDPFlowLayout amountLayout;
    /**
     * Items are added in this array's order, and the pay click looks up the amount in the screen's
     * cent list by the same index.
     */
    public String[] amountOptions;

    public Mo9PayBodyController(ViewControllerManager controllerManager,
                                Mo9PaymentScreen payController) {
        super(controllerManager, payController);
        this.payScreen = payController;
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayout(activity,
                "bdp_paycenter_pay_body_landscape");
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayout(activity, "bdp_paycenter_pay_body");
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores the index saved by onExitOldScreenOrientation; the screen's selectedIndex
        // starts at 0 if nothing was saved.
        amountLayout.setViewClickBg(payScreen.getSelectedIndex());
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Saves the index before the old views go away, so the controller for the new orientation
        // can restore it.
        payScreen.setSelectedIndex(amountLayout.getSelectIndex());
    }

    @Override
    public void onContentAttached() {
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                // The selected index reads the screen's cent list: an index past its end throws,
                // and a missing list gives 0.
                payScreen.notifyPayMoney(
                        payScreen.getAmountValue(
                                amountLayout.getSelectIndex()));
            }
        });

        // Needs bigTipsView from onBindExtraView, so that binding must have run first.
        this.bigTipsView.setText(String.format(ResourceUtils.getString(activity,
                "bdp_paycenter_pay_big_tips"), payScreen.getMaxAmountText()));
    }

    @Override
    public void onBindLayoutContent(ViewGroup parentView,
                                    LinearLayout portraitLayout) {
        this.paymodeNameView = (TextView) parentView
                .findViewById(ResourceUtil.getId(activity,
                        "bdp_paycenter_tv_paymode_name"));
        paymodeNameView.setText(ResourceUtils.getString(activity, "bdp_paycenter_mo9_card"));
    }

    @Override
    public void onBindContentView(ViewGroup rootView) {
        this.payButton = (Button) rootView.findViewById(ResourceUtil.getId(
                activity, "bdp_paycenter_btn_pay"));
        this.amountLayout = (BDPFlowLayout) rootView
                .findViewById(ResourceUtil.getId(activity,
                        "bdp_paycenter_layout_line_feed_panel"));

        // 是否可输入金额
        rootView.findViewById(
                ResourceUtil.getId(activity, "bdp_paycenter_layout_othermoney"))
                .setVisibility(View.GONE);
        // Shows the maximum-amount area that bigTipsView writes into.
        rootView.findViewById(
                ResourceUtil.getId(activity, "bdp_paycenter_layout_out_money"))
                .setVisibility(View.VISIBLE);

        TextView exchangeView = (TextView) rootView
                .findViewById(ResourceUtil.getId(activity,
                        "bdp_paycenter_tv_tip_select_content"));
        exchangeView.setText(payScreen.getExchangeRatioText());

        // amountOptions must already be filled by onPrepareContent; a null array throws here.
        for (int i = 0; i < amountOptions.length; i++) {

            TextView textView = (TextView) inflater.inflate(ResourceUtil
                    .getLayout(activity, "bdp_paycenter_item_game_amount"),
                    null);
            textView.setText(String.format(ResourceUtils.getString(activity,
                    "bdp_paycenter_pay_money_unit"), amountOptions[i]));
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking an item only moves the highlight; payment starts from the pay
                    // button.
                    amountLayout.setViewClickBg(v);
                }
            });
            amountLayout.addView(textView);
        }

        // Starts with the first option highlighted; onEnterNewScreenOrientation may replace this
        // with the saved index.
        amountLayout.setViewClickBg(0);
    }

    @Override
    public void onBindExtraView(ViewGroup contentView) {
        // In landscape the tip goes into the extra layout's view and the content's tip view is
        // hidden; in portrait the content's own tip view is used.
        if (isLandscape()) {
            this.bigTipsView = (TextView) contentView.findViewById(
                    ResourceUtil.getId(activity,
                            "bdp_paycenter_paymode_tv_out_money_tip"));

            // 在横屏状态隐藏最大支付金额限制提示
            TextView tipsView = (TextView) contentView.findViewById(ResourceUtil
                    .getId(activity, "bdp_paycenter_tv_out_money_tip"));
            tipsView.setVisibility(View.GONE);

        } else {
            this.bigTipsView = (TextView) contentView.findViewById(ResourceUtil
                    .getId(activity, "bdp_paycenter_tv_out_money_tip"));
        }
    }

    @Override
    public void onPrepareContent() {
        // Takes the array the screen got from setAmountRange; it is null if that was never called.
        this.amountOptions = payScreen.getAmountOptions();
    }
}
