/*
 * Builds a pay confirmation dialog with three text lines: the total with card name and number, the
 * product price, and either a bean-saving amount or a failed-payment bean notice. Each line is
 * formatted from a string resource, and the inserted value is colored by a span at a fixed
 * character offset. Each setter stores its formatted text and raw value in fields and applies the
 * span at once if the content view already exists. init replays every stored text when
 * createContentView inflates the layout, so setters work before or after the view is created.
 * Listeners and exchange tips follow the same store-then-apply pattern, and Builder forwards to
 * one dialog instance.
 */
package com.baidu.platformsdk.pay.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Pay confirmation dialog showing the total amount, the product price and Baidu bean tips.
 */
public class ExtendPayDialog extends PayCenterBaseDialog {

    /**
     * Picks which card-name string resource setCardInfo puts into the total-amount line.
     */
    public enum CardType {
        GameCard, MobileCard;
    }

    /**
     * Stays null until setCardInfo resolves a card name; init treats a non-null value as the
     * signal to apply the total-amount span, which also reads cardTypeName and cardNumber.
     */
    public String allAmountText = null;
    public TextView allAmountView;
    public String goodPriceText;
    public TextView goodPriceView;
    public String baiduBeanText;
    public TextView baiduBeanView;

    public String cardTypeName = null;
    public String cardNumber;
    public String goodPrice;
    public String baiduBeanAmount;
    /**
     * Shares baiduBeanView with baiduBeanText, so whichever is applied last is shown; init applies
     * the failure text second, so it wins when both are set.
     */
    public String failBeanText;
    public String failBeanAmount;
    public String exchangeTips;

    /**
     * Set to GONE in init and revealed only once exchange tips are stored.
     */
    public LinearLayout exchangeTipsLayout;
    public TextView exchangeTipsView;

    public Button ensureButton;
    public Button cancelButton;

    public View.OnClickListener ensureListener;
    public View.OnClickListener cancelListener;

    public ExtendPayDialog(Context context) {
        super(context);

    }

    /**
     * Each setter forwards to the single dialog created in the constructor, so build returns that
     * same instance and repeated builds share it; the Context must already resolve resources
     * because the setters format strings immediately.
     */
    public static class Builder {
        public ExtendPayDialog dialog;

        public Builder(Context context) {
            dialog = new ExtendPayDialog(context);
        }

        public Builder setCardInfo(CardType cardType, String cardNumber) {
            dialog.setCardInfo(cardType, cardNumber);
            return this;
        }

        public Builder setBaiduBeanAmount(String price) {
            dialog.setBaiduBeanAmount(price);
            return this;
        }

        public Builder setGoodPrice(String price) {
            dialog.setGoodPrice(price);
            return this;
        }

        public Builder setCancelListener(View.OnClickListener l) {
            dialog.setCancelListener(l);
            return this;
        }

        public Builder setEnsureListener(View.OnClickListener l) {
            dialog.setEnsureListener(l);
            return this;
        }

        public ExtendPayDialog build() {
            return dialog;
        }
    }

    /**
     * Finds the views by resource name and replays state stored by setters called earlier, using
     * the same span offsets as the setters so the text looks the same whichever order the caller
     * used.
     */
    private void init(View view) {
        allAmountView = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_all_amount"));
        goodPriceView = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_good_price"));
        baiduBeanView = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_baidubean_save"));
        ensureButton = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        exchangeTipsLayout = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_layout_dialog_exchange_tips"));
        exchangeTipsView = view.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_exchange_tips"));

        // hidden until exchange tips are set
        exchangeTipsLayout.setVisibility(View.GONE);

        // allAmountText is only assigned when cardTypeName is non-null, so cardTypeName has a
        // value when its length is read here.
        if (allAmountText != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 3 + cardTypeName.length();
            int end = 3 + cardNumber.length() + cardTypeName.length();
            PayTips.applyColorSpan(allAmountView, allAmountText, color, start, end);
        }

        if (goodPriceText != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 5;
            int end = 5 + goodPrice.length();
            PayTips.applyColorSpan(goodPriceView, goodPriceText, color, start, end);
        }

        if (baiduBeanText != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 5;
            int end = start + baiduBeanAmount.length();
            PayTips.applyColorSpan(baiduBeanView, baiduBeanText, color, start, end);
        }

        // Runs after the bean-saving block and targets the same view, so a failure notice replaces
        // the saving text.
        if (failBeanText != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 13;
            int end = start + failBeanAmount.length();
            PayTips.applyColorSpan(baiduBeanView, failBeanText, color, start, end);
        }

        if (exchangeTips != null) {
            exchangeTipsLayout.setVisibility(View.VISIBLE);
            exchangeTipsView.setText(exchangeTips);
        }

        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }

        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * cardType must be non-null, since switching on a null enum throws NullPointerException; the
     * total text is rebuilt only when a card name is known.
     */
    public void setCardInfo(CardType cardType, String cardNumber) {
        this.cardNumber = cardNumber;
        switch (cardType) {
            case GameCard:
                cardTypeName = ResourceUtils.getString(context, "bdp_paycenter_game_card");
                break;
            case MobileCard:
                cardTypeName = ResourceUtils.getString(context, "bdp_paycenter_phone_card");
                break;
            default:
                break;
        }
        if (cardTypeName != null) {
            allAmountText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_all_amount"),
                    cardTypeName, this.cardNumber);
            if (allAmountView != null) {
                int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
                // The span skips three characters plus the card name and covers the card number: a
                // 4-character name and the number "5000" give start 7 and end 11.
                int start = 3 + cardTypeName.length();
                int end = 3 + this.cardNumber.length() + cardTypeName.length();
                PayTips.applyColorSpan(allAmountView, allAmountText, color, start, end);
            }
        }
    }

    /**
     * Colors the amount from character 5: "120" gives the span 5 to 8. On a shown dialog this
     * replaces any failure text in the view, though init would still prefer failBeanText.
     */
    public void setBaiduBeanAmount(String price) {
        baiduBeanText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_baiduben_save"), price);
        baiduBeanAmount = price;
        if (baiduBeanView != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 5;
            int end = start + baiduBeanAmount.length();
            PayTips.applyColorSpan(baiduBeanView, baiduBeanText, color, start, end);
        }
    }

    /**
     * Colors the amount from character 13 of the failure message: "50" gives the span 13 to 15,
     * written into the same view as the bean-saving line.
     */
    public void setFailBeanAmount(String price) {
        failBeanText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_failpay_baidubean"),
                price);
        failBeanAmount = price;
        if (baiduBeanView != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 13;
            int end = start + failBeanAmount.length();
            PayTips.applyColorSpan(baiduBeanView, failBeanText, color, start, end);
        }
    }

    /**
     * Once the layout exists the tips row is revealed immediately; before inflation, init reveals
     * it only when the tips are non-null.
     */
    public void setExchangeTips(String tips) {
        exchangeTips = tips;
        if (exchangeTipsLayout != null) {
            exchangeTipsLayout.setVisibility(View.VISIBLE);
            exchangeTipsView.setText(exchangeTips);
        }
    }

    /**
     * Stored so init can attach it after inflation, and applied now if the button already exists.
     */
    public void setCancelListener(View.OnClickListener l) {
        cancelListener = l;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(l);
        }
    }

    public void setEnsureListener(View.OnClickListener l) {
        ensureListener = l;
        if (ensureButton != null) {
            ensureButton.setOnClickListener(l);
        }
    }

    /**
     * The price is colored from character 5, so "9.99" gives the span 5 to 9.
     */
    public void setGoodPrice(String price) {
        goodPrice = price;
        goodPriceText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_good_price"),
                price);
        if (goodPriceView != null) {
            int color = ResourceUtils.getColor(context, "bdp_color_ff3300");
            int start = 5;
            int end = start + goodPrice.length();
            PayTips.applyColorSpan(goodPriceView, goodPriceText, color, start, end);
        }
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    /**
     * Inflated without a parent, then init wires the views and replays any state stored by setters
     * called before this point.
     */
    @Override
    public View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_dialog_extend"), null);
        init(contentView);
        return contentView;
    }

}
