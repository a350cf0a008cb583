/*
 * Holds the state behind the Mo9 amount picker and builds its body controllers. setAmountRange
 * stores the cent amounts, their display strings and the min and max bounds. The body controller
 * draws options from the strings and passes the chosen index to getAmountValue; notifyPayMoney
 * forwards the resulting cent value to the registered listener. selectedIndex carries the
 * highlighted option across orientation changes, and refreshContent backs out with an error tip
 * when no options were supplied.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public class Mo9PaymentScreen extends PayCenterController {
    public KuCoinConfirmListener payMoneyListener;
    /**
     * Amounts in cents, in the order used to build amountOptions.
     */
    public List<Long> amountValues;
    public String[] amountOptions;
    public PayOrder orderInfo;

    public long maxAmount;

    public long minAmount;
    /**
     * Starts at 0, the first option, until a controller saves another index.
     */
    public int selectedIndex;

    public Mo9PaymentScreen(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void refreshContent() {
        // amountOptions is null until setAmountRange runs, so a screen shown without a range
        // leaves with a channel-error tip.
        if (amountOptions != null) {
            refreshData(null);
        } else {
            PayTips.showPayChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    /**
     * Converts the value to cents and returns the index of the first match, or -1 when the list is
     * missing or nothing matches.
     */
    public int findAmountIndex(float value) {
        if (amountValues == null) {
            return -1;
        }
        for (int i = 0; i < amountValues.size(); i++) {
            // The Long from the list is unboxed, so this compares numeric values rather than
            // object references.
            if (PayAmountUtils.floatToCent(value) == amountValues.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public String getExchangeRatioText() {
        // orderInfo must be set through setOrderInfo first, or this throws.
        return String.format(ResourceUtils.getString(getContext(),
                "bdp_paycenter_exchange_ratio"), orderInfo.getRatio(),
                orderInfo.getProductName());
    }

    public String[] getAmountOptions() {
        return amountOptions;
    }

    public String getMaxAmountText() {
        return PayAmountUtils.formatCentDisplay(maxAmount);
    }

    public String getMinAmountText() {
        return PayAmountUtils.formatCentDisplay(minAmount);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager contentController) {
        // Both orientations share one content layout and differ only in the extra layout and the
        // landscape flag, which decides where the maximum-amount tip goes.
        Mo9PayBodyController doneHandler = new Mo9PayBodyController(contentController, this);
        doneHandler.setLandscape(true);
        doneHandler.setExtraLayoutId(ResourceUtil.getLayout(context,
                "bdp_paycenter_layout_paymode_name_other_land"));
        doneHandler.setContentLayoutId(ResourceUtil.getLayout(context,
                "bdp_paycenter_paycontent_card_other"));
        return doneHandler;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(
            ViewControllerManager contentController) {
        Mo9PayBodyController checkerHandler = new Mo9PayBodyController(contentController, this);
        checkerHandler.setLandscape(false);
        checkerHandler.setExtraLayoutId(ResourceUtil.getLayout(context,
                "bdp_paycenter_layout_paymode_name_other"));
        checkerHandler.setContentLayoutId(ResourceUtil.getLayout(context,
                "bdp_paycenter_paycontent_card_other"));
        return checkerHandler;
    }

    @Override
    public void onResume(boolean hideAnim, Bundle bundle) {
        super.onResume(hideAnim, bundle);
        // Resuming with hideAnim false keeps the current content without a refresh.
        if (hideAnim) {
            refreshContent();
        }
    }

    public void setOnPayMoneyListener(KuCoinConfirmListener listener) {
        this.payMoneyListener = listener;
    }

    public void setSelectedIndex(int newIndex) {selectedIndex = newIndex;}

    /**
     * With no listener set, the amount is dropped silently.
     */
    public void notifyPayMoney(long amount) {if (payMoneyListener != null) {payMoneyListener.onPayMoney(amount); } }
    public void setOrderInfo(PayOrder info) { this.orderInfo = info; }
    /**
     * Both checks compare in cents and are strict, so an amount equal to minAmount or maxAmount is
     * within range.
     */
    public boolean isBelowMin(float value) { return PayAmountUtils.floatToCent(value) < minAmount; }
    public boolean isAboveMax(float value) { return PayAmountUtils.floatToCent(value) > maxAmount; }
    /**
     * Returns 0 when no range was set; an index outside the list throws IndexOutOfBoundsException.
     */
    public long getAmountValue(int index) { if (amountValues == null) { return 0; } return amountValues.get(index); }

    public void setAmountRange(List<Long> amountsList, long minValue, long maxValue) { this.amountValues = amountsList; this.amountOptions = PayAmountUtils.formatCentArray(amountsList);
        // The max passes through clampAmount, while the min is stored as given.
        this.minAmount = minValue; this.maxAmount = PayAmountUtils.clampAmount(maxValue); }

}
