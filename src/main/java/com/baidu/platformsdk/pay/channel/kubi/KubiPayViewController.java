/*
 * Binds and drives the Kubi pay screen for KubiPayController. The layout hooks look up views by
 * resource id and pick a different set depending on rebuildContent, which mirrors the controller's
 * positive-amount flag; onContentAttached then wires the pay button and fills in the texts. For
 * positive-amount orders, the screen shows the fixed amount and the balance left after paying, and
 * the button confirms zero, leaving the amount to the channel. Otherwise the user types an amount,
 * which is checked against the balance before it is confirmed. The typed text is saved into the
 * controller's hint when leaving an orientation and restored when entering the new one.
 */
package com.baidu.platformsdk.pay.channel.kubi;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public class KubiPayViewController extends PayCenterContentController {

    public KubiPayController kubiPayController;

    public TextView currentAccountView;
    public TextView kubiBalanceView;
    public TextView coinNameView;

    public EditText moneyEditText; // 充值

    public TextView tipContentView;
    public TextView payAfterBalanceView;
    public TextView needPayNumberView;
    public ActivityNoticesView noticesView;
    public Button payButton;

    public KubiPayViewController(ViewControllerManager viewControllerManager, KubiPayController payCtrl) {
        super(viewControllerManager, payCtrl);
        kubiPayController = payCtrl;
    }

    /**
     * Pay button handler. Fixed-amount orders confirm 0, because KubiChannel then pays the order
     * total. An entered amount must be non-empty, must parse as a number and must not be above the
     * balance.
     */
    private void bindViews() {
        if (rebuildContent()) {
            kubiPayController.notifyAmountConfirmed(0);
        } else {
            String inputMoney = moneyEditText.getText().toString().trim();
            if (TextUtils.isEmpty(inputMoney)) {
                PayTips.showInputAmountErrorTip(activity);
                return;
            }

            try {
                // If parsing fails, the field is cleared and the numbers-only tip is shown; any
                // exception thrown by the check or the confirm call below is handled the same way.
                float money = Float.parseFloat(inputMoney);
                if (kubiPayController.isAmountExceedingBalance(money)) {
                    PayTips.showTip(activity, "bdp_paycenter_tip_balance_unenough");
                    return;
                }

                kubiPayController.notifyAmountConfirmed(money);
            } catch (Exception e) {
                moneyEditText.setText("");
                PayTips.showOnlyNumberTip(activity);
            }

        }
    }

    private void updateTitle() {
        currentAccountView.setText(kubiPayController.getBalanceText());
        kubiPayController.showBalanceText(kubiBalanceView);
    }

    private void addContentView() {
        if (rebuildContent()) {
            needPayNumberView.setText(String.format(ResourceUtils.getString(activity, "bdp_paycenter_pay_need_pay_number"), kubiPayController.getOrderAmount(), kubiPayController
                    .getPayTypeName()));

            // When the balance does not cover the order, the button is disabled and its listener
            // removed, so bindViews cannot run.
            if (kubiPayController.isBalanceEnough()) {
                String content = String.format(ResourceUtils.getString(activity, "bdp_paycenter_pay_pay_after_balance"), kubiPayController.getPayTypeName(), kubiPayController
                        .getBalanceRemaining());
                // Styles the part of the text from a point past the pay type name to the end,
                // which holds the remaining amount.
                PayTips.applyBoldColorSpan(payAfterBalanceView, content, -719255, 6 + kubiPayController.getPayTypeName().length(), content.length());
            } else {
                String content = ResourceUtils.getString(activity, "bdp_paycenter_unenough_pay");
                PayTips.applyBoldColorSpan(payAfterBalanceView, content, -719255, 0, content.length());
                payButton.setOnClickListener(null);
                payButton.setEnabled(false);
            }

        } else {

            // 设置文案
            String content = kubiPayController.buildExchangeRateText();
            // Shows the exchange-ratio text built by the controller from the pay type, the order
            // ratio and the product name.
            tipContentView.setText(content);

            // 输入监听
            moneyEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String money = s.toString().trim();
                    if (TextUtils.isEmpty(money)) {
                        return;
                    }

                    // Removes one leading zero per edit; setText fires this watcher again, so
                    // "007" becomes "07" and then "7".
                    if (money.startsWith("0")) {
                        moneyEditText.setText(money.subSequence(1, money.length()));
                    }
                }
            });
        }
    }

    /**
     * Delegates to initHandler, so the order must already be set on the controller.
     */
    public boolean rebuildContent() {
        return kubiPayController.initHandler();
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        if (!rebuildContent()) {
            // Restores the amount typed before the orientation change, which
            // onExitOldScreenOrientation saved as the hint.
            moneyEditText.setText(kubiPayController.getHint());
        }
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        if (!rebuildContent()) {
            kubiPayController.setHint(moneyEditText.getText().toString());
        }
    }

    @Override
    public void onPartOperation(int part) {
        super.onPartOperation(part);
        if (noticesView == null) {
        }
    }

    @Override
    public void onPartOperationUnCurrShowViewCtrl(int part) {
        super.onPartOperationUnCurrShowViewCtrl(part);
        // Runs the same handling as for the view controller that is currently shown.
        onPartOperation(part);
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape_kucoin");
    }

    @Override
    public int getPortraitContentLayoutId() {
        // The portrait layout depends on the kind of order; landscape uses one layout for both
        // kinds.
        String layoutName = (rebuildContent() ? "bdp_paycenter_pay_body_bean_fix"
                : "bdp_paycenter_pay_body_bean_nofix");
        return ResourceUtil.getLayoutId(activity, layoutName);
    }

    @Override
    public void onBindLayoutContent(ViewGroup contentView, LinearLayout others) {
        currentAccountView = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_current_account"));
        kubiBalanceView = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_kubi_balance"));
        coinNameView = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_coin_name"));
        coinNameView.setText(ResourceUtils.getString(activity, "bdp_paycenter_kucoin_balance"));

        if (rebuildContent()) {
            TextView tv_goods_namenumber = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_goods_namenumber"));
            TextView tv_pay_money = (TextView) contentView.findViewById(ResourceUtil
                    .getId(activity, "bdp_paycenter_tv_pay_money"));
            tv_goods_namenumber.setText(kubiPayController.getCoinDescription());
            tv_pay_money.setText(String.format(ResourceUtils.getString(activity, "bdp_paycenter_order_list_recharge_money"),
                    kubiPayController.getOrderAmount()));

            View mergePayLayout = contentView.findViewById(ResourceUtil.getId(activity, "bdp_merge_pay_layout"));
            if (mergePayLayout != null) {
                mergePayLayout.setVisibility(View.GONE);
            }
            // payAfterBalanceView and the notices view are bound here only when the orientation
            // code is 1; when the code is 0, onBindContentView binds payAfterBalanceView instead.
            if (DeviceUtils.getScreenOrientation(getContext()) == 1) {
                payAfterBalanceView = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_pay_after_balance"));
                LinearLayout layout = (LinearLayout) others.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_layout_notice_area"));
                noticesView = new ActivityNoticesView(activity);
                if (layout != null && noticesView != null) {
                    layout.addView(noticesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    public void onBindContentView(ViewGroup contentView) {
        payButton = (Button) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_btn_pay"));

        // Fixed-amount orders bind the summary views and other orders bind the tip text and the
        // amount input, so the fields of the unused mode stay null.
        if (rebuildContent()) {
            needPayNumberView = (TextView) contentView.findViewById(ResourceUtil
                    .getId(activity, "bdp_paycenter_tv_need_pay_number"));
            if (DeviceUtils.getScreenOrientation(getContext()) == 0) {
                payAfterBalanceView = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_pay_after_balance"));
            }
        } else {
            tipContentView = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_tip_select_content"));
            moneyEditText = (EditText) contentView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_et_money"));
        }
    }

    @Override
    public void onBindExtraView(ViewGroup extraView) {
    }

    @Override
    public void onPrepareContent() {
    }

    @Override
    public void onContentAttached() {
        // addContentView, called after this, may clear this listener again when the balance is
        // short, so the order of these calls matters.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                bindViews();
            }
        });

        updateTitle();
        addContentView();

        // After every layout pass, the content scroll view is invalidated so that it redraws with
        // its new content.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int svContetId = ResourceUtil.getId(activity, "bdp_paycenter_sv_content");
                ScrollView sv = (ScrollView) rootView.findViewById(svContetId);
                sv.invalidate();
            }
        });
    }
}
