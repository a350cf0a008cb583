/*
 * Holds the cash-card payment channel's state and builds its form for each orientation.
 * setAmountConfig and setPayInfo load the preset amounts, limits and order that the body
 * controllers read for labels, validation and matching. Amounts are compared after conversion with
 * PayAmountUtils.floatToCent. A chosen amount leaves only through notifyAmountSelected to the
 * registered listener. The last highlight and typed text are kept here so they survive an
 * orientation switch.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.dialog.CardChooseDialog;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.channel.kubi.KuCoinConfirmListener;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public class CashCardPayController extends PayCenterController
{
    public CardChooseDialog cashCardDialog;
    /**
     * Selection written by the body controller leaving an orientation and read back by the one
     * entering the new orientation.
     */
    public int selectIndex;
    public String selectedText;
    public String[] presetAmounts;
    /**
     * Stored preset values; presetAmounts is built from this list, and an index taken from the
     * form's highlight is used to read both.
     */
    public List<Long> amountValues;
    /**
     * Both limits are compared against floatToCent results; maxLimit is clamped when set.
     */
    public long maxLimit;
    public long minLimit;
    public PayOrder payInfo;

    /**
     * Receives the final amount; while it is null, a chosen amount is dropped without notice.
     */
    public KuCoinConfirmListener payMoneyListener;

    public CashCardPayController(ViewControllerManager controllerManager)
    {
        super(controllerManager);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager controllerManager)
    {
        CashCardPayBodyController paycontent = new CashCardPayBodyController(controllerManager, this);
        // Both orientations share the content layout and differ in extra layout and orientation
        // code.
        paycontent.setOrientation(1);
        paycontent.setLandscape(true);
        paycontent.setExtraLayoutId(ResourceUtil.getLayoutId(this.context, "bdp_paycenter_layout_paymode_cashcard_land"));
        paycontent.setContentLayoutId(ResourceUtil.getLayoutId(this.context, "bdp_paycenter_paycontent_card_other"));
        return paycontent;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(
            ViewControllerManager controllerManager)
    {
        CashCardPayBodyController paycontent = new CashCardPayBodyController(controllerManager, this);
        paycontent.setOrientation(0);
        paycontent.setLandscape(false);
        paycontent.setExtraLayoutId(ResourceUtil.getLayoutId(this.context, "bdp_paycenter_layout_paymode_cashcard"));
        paycontent.setContentLayoutId(ResourceUtil.getLayoutId(this.context, "bdp_paycenter_paycontent_card_other"));
        return paycontent;
    }


    @Override
    public void onResume(boolean hasIntent, Bundle savedInstanceState)
    {
        super.onResume(hasIntent, savedInstanceState);
        // Content is only refreshed when resumed with an intent.
        if (hasIntent)
        {
            refreshContent();
        }
    }

    @Override
    public void onScreenOrientationChanged()
    {
        //在横竖屏切换的时候当前对话框未消失则进行重加载
        super.onScreenOrientationChanged();
        // Only a dialog that is currently showing is reloaded for the new orientation.
        if (cashCardDialog != null && cashCardDialog.isShowing())
        {
            cashCardDialog.reload();
        }
    }

    @Override
    public void refreshContent()
    {
        refreshData(null);
    }

    public void setOnPayMoneySelectCompleteListener(KuCoinConfirmListener listener)
    {
        payMoneyListener = listener;
    }

    public String getExchangeRatioText()
    {
        String ratioTemp = ResourceUtils.getString(getContext(), "bdp_paycenter_exchange_ratio");
        // Uses payInfo, so setPayInfo must have been called first.
        return String.format(ratioTemp, payInfo.getRatio(), payInfo.getProductName());
    }

    public boolean exceedsLimit(float productMoney)
    {
        return PayAmountUtils.floatToCent(productMoney) > maxLimit;
    }

    public boolean isBelowMin(float productMoney)
    {
        return PayAmountUtils.floatToCent(productMoney) < minLimit;
    }

    public String getMinAmountText()
    {
        return PayAmountUtils.formatCentDisplay(minLimit);
    }

    public String getMaxAmountText()
    {
        return PayAmountUtils.formatCentDisplay(maxLimit);
    }

    /**
     * Linear search for the preset equal to the amount once converted by floatToCent; -1 when
     * there is no list or no match.
     */
    public int indexOfAmount(float productMoney)
    {
        if (amountValues == null)
            return -1;

        for (int i = 0; i < amountValues.size(); i++)
        {
            if (PayAmountUtils.floatToCent(productMoney) == amountValues.get(i))
                return i;
        }
        return -1;
    }

    public String[] getPresetAmounts()
    {
        return presetAmounts;
    }

    public void saveSelection(int selectIndex, String selectedText)
    {
        this.selectIndex = selectIndex;
        this.selectedText = selectedText;
    }

    public String getSelectedText()
    {
        return selectedText;
    }

    public int getSelectIndex()
    {
        return selectIndex;
    }

    public void showCashCardDialog(int orientation)
    {
        if (cashCardDialog == null)
        {
            // Created once with the orientation of the first call; later calls reuse that dialog.
            cashCardDialog = new CardChooseDialog(getActivity(), CardType.cashCard, orientation);
        }
        cashCardDialog.show();
    }

    public void selectAmount(float productMoney)
    {
        notifyAmountSelected(PayAmountUtils.floatToCent(productMoney));
    }

    public void notifyAmountSelected(long amountInCent)
    {
        if (payMoneyListener != null)
        {
            payMoneyListener.onPayMoney(amountInCent);
        }
    }

    public void setPayInfo(PayOrder payInfo)
    {
        this.payInfo = payInfo;
    }

    public void setAmountConfig(List<Long> amountValues, long minLimit, long maxLimit)
    {
        this.amountValues = amountValues;
        this.presetAmounts = PayAmountUtils.formatCentArray(amountValues);
        this.minLimit = minLimit;
        // Only the maximum is clamped; the minimum is stored as given.
        this.maxLimit = PayAmountUtils.clampAmount(maxLimit);
    }

    public long getAmountValue(int index)
    {
        // Returns 0 when no amount list has been configured.
        return amountValues == null ? 0L : amountValues.get(index);
    }
}
