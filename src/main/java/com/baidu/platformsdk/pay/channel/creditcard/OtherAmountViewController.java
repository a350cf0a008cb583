/*
 * Shows the preset amount buttons and a free-text amount field for a credit card payment. On pay,
 * it sends either the highlighted preset or the typed amount to OtherAmountController. A text
 * watcher keeps the highlighted preset in step with the field, and clicking a preset rewrites the
 * field when it is not empty. The preset strings are taken from the controller in onPrepareContent
 * and used to build the buttons in onBindContentView. Across an orientation switch, the
 * highlighted index and the field text are saved into the controller and restored on the new
 * layout.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * 信用卡其他金额支付
 */
public class OtherAmountViewController extends PayCenterContentController {

    public OtherAmountController amountController;

    public OtherAmountViewController(ViewControllerManager manager, OtherAmountController controller) {
        super(manager, controller);
        this.amountController = controller;
    }

    public BDPFlowLayout amountLayout;
    public TextView portraitOutMoneyTip, outMoneyTip;
    public EditText otherAmountEdit;
    public Button supportBankButton, payButton;
    public LinearLayout outMoneyLayout;

    /**
     * Set to 0 for portrait and 1 for landscape, and passed to showAmountDialog as its mode.
     */
    public int selectedIndex;
    public String amounts[];

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // The field is restored before the highlight, because setting the text runs the watcher,
        // which changes the highlight; the saved index then has the last word.
        otherAmountEdit.setText(amountController.getLabel());
        amountLayout.setViewClickBg(amountController.getIndex());
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Saves the raw, untrimmed text together with the highlighted index.
        amountController.setSelection(amountLayout.getSelectIndex(), otherAmountEdit.getText().toString());
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    public void onPrepareContent() {
        // Cached here because onBindContentView reads amounts.length and would fail if it were
        // null.
        amounts = amountController.getAmounts();
    }

    public String getUpperLimitText() {
        return amountController.getUpperLimitText();
    }

    @Override
    public void onContentAttached() {
        //支持银行
        supportBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                amountController.showAmountDialog(selectedIndex);
            }
        });
        //支付按钮
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                String txt = otherAmountEdit.getText().toString().trim();
                // An empty field means a preset is paid: its value is read by the highlighted
                // index.
                if (TextUtils.isEmpty(txt)) {
                    amountController.notifySelect(amountController.getAmountValue(amountLayout.getSelectIndex()));
                    return;
                }

                try {
                    // Non-numeric text throws and ends up in the catch, which clears the field and
                    // shows the numbers-only tip.
                    float amount = Float.parseFloat(txt);

                    //检查金额上下限
                    if (checkAmount(amount)) {
                        // Reached only when every limit check passes; otherwise checkAmount has
                        // already shown its own message.
                        amountController.setAmount(amount);
                    }

                } catch (Exception e) {
                    otherAmountEdit.setText("");
                    PayTips.showOnlyNumberTip(activity);
                }
            }
        });
    }

    @Override
    public void onBindLayoutContent(ViewGroup layout, LinearLayout extraView) {
        supportBankButton = (Button) layout.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
    }

    @Override
    public void onBindContentView(ViewGroup contentView) {

        otherAmountEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_othermoney"));
        amountLayout = (BDPFlowLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_pay"));

        final TextView exchangeTip = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        exchangeTip.setText(amountController.getExchangeRateText());

        otherAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field highlights the first preset.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountLayout.setViewClickBg(0);
                } else if (s.toString().startsWith("0")) {
                    otherAmountEdit.setText(s.toString().subSequence(1, s.toString().length()));
                } else {
                    try {
                        float num = Float.parseFloat(s.toString());
                        // Highlights the preset equal to the typed amount, or passes -1 when none
                        // matches.
                        amountLayout.setViewClickBg(amountController.indexOfAmount(num));
                    } catch (Exception e) {
                        // Clearing the field runs the watcher again, which then highlights the
                        // first preset.
                        otherAmountEdit.setText("");
                        PayTips.showOnlyNumberTip(activity);
                    }
                }
            }
        });

        // 添加充值档位
        if (amounts.length > 0) {
            // Adds one button per preset string, in the order of amounts.
            for (int i = 0; i < amounts.length; i++) {

                final View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
                TextView amountText = (TextView) view;
                amountText.setText(String.format(ResourceUtils.getString(activity, "bdp_paycenter_pay_money_unit"),
                        amounts[i]));
                amountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        amountLayout.setViewClickBg(v);
                        // An empty field is left empty so that pay uses this preset; a filled
                        // field is replaced with the preset text, which the watcher then matches
                        // back to a preset.
                        if (!TextUtils.isEmpty(otherAmountEdit.getText().toString()))
                            otherAmountEdit.setText(amounts[amountLayout.getSelectIndex()]);
                    }
                });

                amountLayout.addView(amountText);
            }
            // The first preset starts out highlighted.
            amountLayout.setViewClickBg(0);
        } else {
            // With no presets, the preset row is hidden.
            amountLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindExtraView(ViewGroup extraView) {
        if (isLandscape()) {
            outMoneyTip = (TextView) extraView.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
            outMoneyLayout = (LinearLayout) extraView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_out_money"));

            outMoneyTip.setText(activity.getString(ResourceUtil.getStringId(activity,
                    "bdp_paycenter_pay_big_tips"), getUpperLimitText()));

            // In landscape the tip, its layout and the card manage button are all hidden; the tip
            // text is still set first.
            outMoneyTip.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);

            extraView.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage")).setVisibility(View.GONE);
        } else {
            portraitOutMoneyTip = (TextView) extraView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
            portraitOutMoneyTip.setText(activity.getString(ResourceUtil.getStringId(activity,
                    "bdp_paycenter_pay_big_tips"), getUpperLimitText()));

            portraitOutMoneyTip.setVisibility(View.GONE);
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    private boolean checkAmount(float amount) {
        // The checks run in the order global cap, upper limit, lower limit, and the first one that
        // fails shows its message and stops.
        if (PayAmountUtils.exceedsLimit(amount)) {
            PayTips.showTip(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }

        if (amountController.isAboveUpperLimit(amount)) {
            // Shown through getUpperLimitText, which formats the upper limit as clamped in
            // setAmountConfig.
            String upperLimit = amountController.getUpperLimitText();
            Toast.makeText(activity, String.format(ResourceUtils.getString(activity,
                    "bdp_paycenter_pay_upper_limit_tips1"), upperLimit), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (amountController.isBelowLowerLimit(amount)) {
            String lowerLimit = amountController.getLowerLimitText();
            Toast.makeText(activity, String.format(ResourceUtils.getString(activity,
                    "bdp_paycenter_pay_lower_limit_tips1"), lowerLimit), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
