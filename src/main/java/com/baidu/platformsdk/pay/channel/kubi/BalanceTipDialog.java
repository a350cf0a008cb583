/*
 * Full-width dialog that shows a balance tip and closes from its close button. setTips may run
 * before or after the content view exists: the text is kept in a field that setupDialog applies
 * once the layout is inflated, and is written straight to the view when it already exists.
 */
package com.baidu.platformsdk.pay.channel.kubi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayCenterBaseDialog;

/**
 * 余额提示弹窗
 */
public class BalanceTipDialog extends PayCenterBaseDialog {

    public View closeButton;
    public TextView balanceTipView;
    public String balanceTitle;
    public String balanceTip;

    public BalanceTipDialog(Context context) {
        super(context);
    }

    private void init(View content) {
        closeButton = content.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_close"));
        balanceTipView = (TextView)content.findViewById(
            ResourceUtil.getId(context, "bdp_paycenter_layout_balance_tips"));
        // Runs after both views are looked up, since it attaches the click listener and applies
        // any tip stored earlier.
        setupDialog();
    }

    private void setupDialog() {
        closeButton.setOnClickListener(this);
        if (balanceTip != null) {
            balanceTipView.setText(balanceTip);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(context,
            "bdp_paycenter_layout_dialog_balance_can_pay"), null);
        init(contentView);
        return contentView;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The dialog is the close button's listener, so a click routed here dismisses it.
        dismiss();
    }

    public void setTips(String title, String tip) {
        this.balanceTip = tip;
        this.balanceTitle = title;
        if (this.balanceTipView != null) {
            this.balanceTipView.setText(tip);
        }
    }

}
