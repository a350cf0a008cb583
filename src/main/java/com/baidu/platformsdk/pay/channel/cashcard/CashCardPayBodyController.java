/*
 * Builds and runs the cash-card payment form: a row of preset amount items, a free "other amount"
 * field, a pay button and a button that opens the cash-card dialog. onPrepareContent copies the
 * preset labels from the channel, onBindContentView builds one item per label and hooks the
 * field's watcher, and onContentAttached wires the two buttons, so each step relies on the fields
 * set by the one before. Typing an amount highlights the matching preset, and tapping a preset
 * rewrites a non-empty field. On pay, the highlighted preset's stored value or the typed,
 * limit-checked amount is handed to the channel. Across orientation switches, the typed text and
 * highlight are saved into the channel and restored there.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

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

public class CashCardPayBodyController extends PayCenterContentController
{
    public Button supportBankButton;
    public BDPFlowLayout amountLayout;
    public Button payButton;
    public EditText otherMoneyEdit;
    /**
     * Preset labels read from the channel in onPrepareContent; onBindContentView adds one item per
     * entry, and an item's selected index is also used as an index into this array.
     */
    public String[] presetAmounts;
    public CashCardPayController channel;

    /**
     * 0 for portrait, 1 for landscape, as set by CashCardPayController; it is only passed on to
     * showCashCardDialog.
     */
    public int orientation;
    // 横屏模式下的大额充值提示控件
    public TextView landOutMoneyTip;
    public LinearLayout outMoneyLayout;
    public TextView outMoneyTip;

    public CashCardPayBodyController(ViewControllerManager controllerManager, CashCardPayController channel)
    {
        super(controllerManager, channel);
        this.channel = channel;
    }

    @Override
    public int getPortraitContentLayoutId()
    {
        return ResourceUtil.getLayoutId(this.activity, "bdp_paycenter_pay_body");
    }

    @Override
    public int getLandscapeContentLayoutId()
    {
        return ResourceUtil.getLayoutId(this.activity, "bdp_paycenter_pay_body_landscape");
    }

    /**
     * Supplies the channel's maximum-limit text, which onBindExtraView puts into the large-amount
     * tip for either orientation.
     */
    public String rebuildContent()
    {
        return channel.getMaxAmountText();
    }

    @Override
    public void onContentAttached()
    {
        // supportBankButton is assigned in onBindLayoutContent, so that binding must already have
        // run when this is called.
        this.supportBankButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doMoreClickLimit(view);
                CashCardPayBodyController.this.channel.showCashCardDialog(CashCardPayBodyController.this.orientation);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doMoreClickLimit(v);
                //1，其他金额为空，那么取出预设金额中的选定金额
                //2，其他金额有内容，则解析该金额并校验限额
                String otherStr = otherMoneyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(otherStr))
                {
                    // With an empty field, the highlighted preset is sent as the channel's stored
                    // value for that index, not parsed from its label, and it does not go through
                    // isAmountValid.
                    channel.notifyAmountSelected(channel.getAmountValue(amountLayout.getSelectIndex()));
                } else
                {
                    try
                    {
                        float productMoney = Float.parseFloat(otherStr);
                        // A typed amount reaches the channel only if it passes every limit check;
                        // on failure isAmountValid has already shown a message and nothing is
                        // sent.
                        if (isAmountValid(productMoney))
                        {
                            channel.selectAmount(productMoney);
                        }
                    } catch (Exception e)
                    {
                        // Any parse failure clears the field and shows the digits-only tip instead
                        // of paying.
                        otherMoneyEdit.setText("");
                        PayTips.showOnlyNumberTip(activity);
                    }
                }
            }
        });
    }

    @Override
    public void onBindContentView(ViewGroup contentView)
    {
        this.otherMoneyEdit = ((EditText) contentView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_et_othermoney")));
        this.amountLayout = ((BDPFlowLayout) contentView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_layout_line_feed_panel")));
        this.payButton = ((Button) contentView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_btn_pay")));

        // Shows the channel's exchange-ratio line, which needs the pay order to be set on the
        // channel beforehand.
        TextView ratioTip = (TextView) contentView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_tv_tip_select_content"));
        ratioTip.setText(channel.getExchangeRatioText());

        otherMoneyEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString().trim()))
                {
                    // Clearing the field moves the highlight back to the first preset item.
                    amountLayout.setViewClickBg(0);
                } else
                {
                    if (s.toString().startsWith("0"))
                    {
                        // Drops one leading character; setText runs this watcher again, so "007"
                        // becomes "07" and then "7" over two passes.
                        otherMoneyEdit.setText(s.toString().subSequence(1, s.toString().length()));
                    } else
                    {
                        try
                        {
                            //选择预设金额中的
                            float productMoney = Float.parseFloat(s.toString());
                            // Highlights the preset whose value equals the typed amount;
                            // indexOfAmount returns -1 when no preset matches.
                            amountLayout.setViewClickBg(channel.indexOfAmount(productMoney));
                        } catch (Exception e)
                        {
                            otherMoneyEdit.setText("");
                            PayTips.showOnlyNumberTip(activity);
                        }
                    }
                }
            }
        });

        // presetAmounts comes from onPrepareContent, which must run before this binding.
        if (presetAmounts.length > 0)
        {
            for (int i = 0; i < presetAmounts.length; i++)
            {
                TextView moneyTxt = (TextView) inflater.inflate(ResourceUtil.getLayoutId(this.activity, "bdp_paycenter_item_game_amount"), null);
                String strUnit = ResourceUtils.getString(this.activity, "bdp_paycenter_pay_money_unit");
                // Each label is formatted into the money-unit string from resources.
                moneyTxt.setText(String.format(strUnit, presetAmounts[i]));

                //为特定按钮添加点击事件
                moneyTxt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        amountLayout.setViewClickBg(v);
                        // The field is overwritten with the tapped label only when it already has
                        // text, which lets the watcher re-highlight that same preset; an empty
                        // field stays empty, so the pay button uses the highlighted index.
                        if (!TextUtils.isEmpty(otherMoneyEdit.getText().toString()))
                        {
                            otherMoneyEdit.setText(presetAmounts[amountLayout.getSelectIndex()]);
                        }
                    }
                });
                this.amountLayout.addView(moneyTxt);
            }
            // The first preset starts out highlighted.
            this.amountLayout.setViewClickBg(0);
        } else
        {
            // With no presets, the item row is hidden and only the typed amount can be used.
            this.amountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindLayoutContent(ViewGroup layoutContent, LinearLayout layoutExtra)
    {
        // The support button comes from the outer layout content, not from the content view bound
        // in onBindContentView.
        supportBankButton = (Button) layoutContent.findViewById(ResourceUtil.getId(this.activity, "btn_support_bank"));
    }

    @Override
    public void onBindExtraView(ViewGroup extraView)
    {
        // 横屏
        if (this.isLandscape())
        {
            landOutMoneyTip = ((TextView) extraView.findViewById(ResourceUtil.getId(this.activity, "txt_layout_land_out_money_tip")));
            outMoneyLayout = ((LinearLayout) extraView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_layout_out_money")));
            // Fills the large-amount tip with the maximum limit text, then hides it along with the
            // landscape-only views.
            landOutMoneyTip.setText(this.activity.getString(ResourceUtil.getStringId(this.activity, "bdp_paycenter_pay_big_tips"), rebuildContent()));
            landOutMoneyTip.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);
            extraView.findViewById(ResourceUtil.getId(this.activity, "btn_layout_land_card_manage")).setVisibility(View.GONE);
        }
        // 竖屏
        else
        {
            outMoneyTip = ((TextView) extraView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_tv_out_money_tip")));
            // Portrait has only the single tip view, which gets the same text and also starts
            // hidden.
            outMoneyTip.setText(this.activity.getString(ResourceUtil.getStringId(this.activity, "bdp_paycenter_pay_big_tips"), rebuildContent()));
            outMoneyTip.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPrepareContent()
    {
        presetAmounts = channel.getPresetAmounts();
    }

    @Override
    public void onEnterNewScreenOrientation()
    {
        super.onEnterNewScreenOrientation();
        // Each orientation has its own body controller, so the text and highlight saved by the old
        // one are restored here; setText fires the watcher first, and the saved index is then
        // applied explicitly.
        otherMoneyEdit.setText(channel.getSelectedText());
        amountLayout.setViewClickBg(channel.getSelectIndex());
    }

    @Override
    public void onExitOldScreenOrientation()
    {
        super.onExitOldScreenOrientation();
        // Stores the current highlight and text on the shared channel before this orientation's
        // views go away.
        channel.saveSelection(amountLayout.getSelectIndex(), otherMoneyEdit.getText().toString());
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    /**
     * Checks in order the shared upper bound from PayAmountUtils, then the channel's maximum, then
     * its minimum; the first failure shows its own message and returns false, and only an amount
     * passing all three returns true.
     */
    private boolean isAmountValid(float productMoney)
    {
        if (PayAmountUtils.exceedsLimit(productMoney))
        {
            PayTips.showTip(this.activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }
        if (channel.exceedsLimit(productMoney))
        {
            // 限制最大金额
            String maxPrise = channel.getMaxAmountText();
            String str = ResourceUtils.getString(this.activity, "bdp_paycenter_pay_upper_limit_tips1");
            // The channel's maximum text is formatted into the upper-limit message template.
            Toast.makeText(this.activity, String.format(str, maxPrise), Toast.LENGTH_SHORT).show();
        } else
        {
            if (channel.isBelowMin(productMoney))
            {
                // 限制最小金额
                String minPrise = channel.getMinAmountText();
                String str = ResourceUtils.getString(this.activity, "bdp_paycenter_pay_lower_limit_tips1");
                Toast.makeText(this.activity, String.format(str, minPrise), Toast.LENGTH_SHORT).show();
            } else
            {
                return true;
            }
        }
        return false;
    }
}
