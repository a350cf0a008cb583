/*
 * Keeps the preset amounts and the lower and upper limits for a custom credit card amount, and
 * reports the chosen amount as a long through the KuCoinConfirmListener set on it. setAmountConfig
 * fills both the raw values and their display strings, and the view reads both by the same index.
 * Before an orientation change the view saves its highlighted index and typed text with
 * setSelection, then restores them from getIndex and getLabel. Typed amounts go through
 * floatToCent before being compared with the limits or the presets.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.channel.dialog.CardChooseDialog;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

/**
 * 信用卡其他金额支付控制器
 */
public class OtherAmountController extends PayCenterController {

    /**
     * index and label hold the selection across an orientation switch; only setSelection writes
     * them.
     */
    public int index;
    /**
     * Display strings built from amountValues; the view indexes this array and the values with the
     * same selection.
     */
    public String amounts[];

    public CardChooseDialog amountDialog;

    public List<Long> amountValues;
    public String label;
    /**
     * upperLimit is clamped in setAmountConfig, while lowerLimit is stored as given.
     */
    public long upperLimit;
    public long lowerLimit;

    public KuCoinConfirmListener selectListener;

    public PayOrder payModel;

    public OtherAmountController(ViewControllerManager manager) {
        super(manager);
    }

    public void setSelection(int index, String label) {
        this.index = index;
        this.label = label;
    }

    @Override
    public void refreshContent() {
        refreshData(null);
    }

    public boolean isBelowLowerLimit(float amount) {
        // The comparison is strict, so an amount equal to the lower limit passes.
        return PayAmountUtils.floatToCent(amount) < lowerLimit;
    }

    public String getLabel() {
        return label;
    }

    public String getExchangeRateText() {
        return String.format(ResourceUtils.getString(getContext(),
                "bdp_paycenter_exchange_ratio"), payModel.getRatio(), payModel.getProductName());
    }

    public String[] getAmounts() {
        return amounts;
    }

    public String getUpperLimitText() {
        return PayAmountUtils.formatCentDisplay(upperLimit);
    }

    public String getLowerLimitText() {
        return PayAmountUtils.formatCentDisplay(lowerLimit);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        OtherAmountViewController viewController = new OtherAmountViewController(manager, this);
        viewController.setSelectedIndex(1);
        viewController.setLandscape(true);
        viewController.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
        viewController.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return viewController;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        OtherAmountViewController viewController = new OtherAmountViewController(manager, this);
        viewController.setSelectedIndex(0);
        viewController.setLandscape(false);
        viewController.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
        viewController.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return viewController;
    }

    @Override
    public void onResume(boolean isResumeWindow, Bundle transferData) {
        super.onResume(isResumeWindow, transferData);
        if (isResumeWindow) {
            this.refreshContent();
        }
    }

    @Override
    public void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (amountDialog != null && amountDialog.isShowing())
            amountDialog.onOrientationChanged();
    }

    public void setOnPayMoneySelectCompleteListener(KuCoinConfirmListener listener) {
        this.selectListener = listener;
    }

    public boolean isAboveUpperLimit(float amount) {
        // The comparison is strict, so an amount equal to the upper limit is allowed.
        return PayAmountUtils.floatToCent(amount) > upperLimit;
    }

    /**
     * Returns the position of the preset equal to the typed amount, or -1 when nothing matches or
     * no presets are set; for example, with presets [a, b], typing b's value gives 1.
     */
    public int indexOfAmount(float amount) {
        if (amountValues == null)
            return -1;

        for (int i = 0; i < amountValues.size(); i++) {
            if (PayAmountUtils.floatToCent(amount) == amountValues.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public int getIndex() {
        return index;
    }

    public void showAmountDialog(int mode) {
        // The dialog is built once with the mode of the first call; later calls reuse it and their
        // mode is ignored.
        if (amountDialog == null)
            amountDialog = new CardChooseDialog(getActivity(),
                    CardType.creditCard,mode);
        amountDialog.show();
    }

    public void notifySelect(long amount) {
        if (selectListener != null) {
            selectListener.onPayMoney(amount);
        }
    }

    public void setAmount(float amount) {
        // Converted through floatToCent, so the listener gets the same unit as the preset values
        // passed by notifySelect.
        notifySelect(PayAmountUtils.floatToCent(amount));
    }

    public void setPayModel(PayOrder model) {
        this.payModel = model;
    }

    public long getAmountValue(int index) {
        // Returns 0 when no presets are configured.
        return amountValues == null ? 0 : amountValues.get(index);
    }

    public void setAmountConfig(List<Long> amounts, long lowerLimit, long upperLimit) {
        this.amountValues = amounts;
        this.amounts = PayAmountUtils.formatCentArray(amountValues);
        this.lowerLimit = lowerLimit;
        this.upperLimit = PayAmountUtils.clampAmount(upperLimit);

    }
}
