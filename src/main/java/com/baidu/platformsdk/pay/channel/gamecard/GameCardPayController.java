/*
 * Presents game-card payment options for one order, filtered against the balance, and passes the
 * user's chosen card, amount, card number and password to a GameCardPayMoneySelectListener.
 * bindData copies the channel's items and builds payItems and the parallel amountLists using the
 * balance already set, so setBalance has to come before bindData. GameCardPayPanel, created for
 * either orientation, reads counts, titles, amount texts and default indexes through the public
 * getters. A selection goes straight to the listener, or in money unit mode first through an
 * option or confirm dialog whose accept button forwards it.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.dialog.ExtendPayDialog;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class GameCardPayController extends PayCenterController {

    /**
     * Holds only items whose maximum amount, scaled by the card rate, reaches balance; position i
     * matches position i of amountLists.
     */
    public List<ChannelOption<?>> payItems;
    public List<List<Long>> amountLists; // 每个支付项展示的面额
    public List<ChannelOption<?>> sourceItems;
    public PayErrorInfo payInfo;
    public PayOrder rateInfo;
    public GameCardPayMoneySelectListener selectListener;
    public boolean moneyUnitMode;
    /**
     * Read by the filters in buildPayItems, by isAmountEnough and by the dialogs, where it is
     * compared against card amounts.
     */
    public long balance;
    /**
     * Target amount for findDefaultIndex, compared directly with the listed amounts.
     */
    public static final int EXCHANGE_UNIT = 5000;

    public GameCardPayController(ViewControllerManager mgr) {
        super(mgr);
    }

    public void setOnGameCardPayMoneySelectListener(GameCardPayMoneySelectListener listener) {
        selectListener = listener;
    }

    /**
     * Without a listener the selection is dropped; an out-of-range moneyIndex passes 0 as the
     * amount via getAmountAt.
     */
    private void notifyPaySelected(final int index, final int moneyIndex, String cardNum, String cardPwd) {
        if (selectListener != null) {
            selectListener.onMoneySelected(getPayItem(index), getAmountAt(index, moneyIndex), cardNum, cardPwd);
        }
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        GameCardPayPanel controller = new GameCardPayPanel(manager, this);
        controller.setLandscape(true);
        // Both orientations share the content layout and differ only in the extra layout and the
        // landscape flag.
        int layoutId = ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card_land");
        controller.setExtraLayoutId(layoutId);
        controller.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return controller;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        GameCardPayPanel controller = new GameCardPayPanel(manager, this);
        controller.setLandscape(false);
        int layoutId = ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card");
        controller.setExtraLayoutId(layoutId);
        controller.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return controller;
    }

    /**
     * 是否为金额单位模式
     */
    public boolean initHandler(){
        // Returns the flag set by setMoneyUnitMode; every mode-dependent branch in this class
        // reads it through this method.
        return moneyUnitMode;
    }

    public void setMoneyUnitMode(boolean mode) {
        moneyUnitMode = mode;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    @Override
    public void onResume(boolean rotate, Bundle bundle) {
        super.onResume(rotate, bundle);

        // Only a rotation rebuilds the content; a plain resume leaves it as it is.
        if (rotate) {
            refreshContent();
        }
    }

    private boolean isReady() {
        return payItems != null && rateInfo != null;
    }

    @Override
    public void refreshContent() {
        // Needs both results of bindData; without them an error tip is shown and the page is
        // closed by a back press.
        if (isReady()) {
            refreshData(null);
        } else {
            PayTips.showPayChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public void bindData(PayChannel channel, PayOrder rateInfo) {
        this.rateInfo = rateInfo;
        sourceItems = channel.getItems();
        // Filtering reads the current balance, so setBalance must run before this call.
        buildPayItems();
    }

    private void buildPayItems() {
        payItems = new ArrayList<ChannelOption<?>>();
        // With no source items payItems stays empty and amountLists keeps whatever it held before.
        if (sourceItems == null) {
            return;
        }
        amountLists = new ArrayList<List<Long>>();
        for (ChannelOption<?> item : sourceItems) {
            GameCardInfo tag = (GameCardInfo) item.getExtra();
            double rate = tag.getRate();
            // Example: maxAmount 10000 at rate 0.8 gives 8000, so the item is kept while balance
            // is at most 8000.
            double maxMoney = item.getMaxAmount() * rate;
            if (maxMoney >= balance) {
                payItems.add(item);
                // Item and amount list are added together so both lists stay aligned by position.
                amountLists.add(filterAmounts(item));
            }
        }
    }

    private List<Long> filterAmounts(ChannelOption<?> source) {
        ArrayList<Long> targetAmounts = new ArrayList<Long>();
        double rate;
        GameCardInfo tag = (GameCardInfo) source.getExtra();
        List<Long> amounts = tag.getAmounts();
        for (int i = 0; i < amounts.size(); i++) {
            // Example: rate 0.9 and balance 4000 over amounts 3000 and 5000 give 2700 (dropped)
            // and 4500 (kept).
            rate = ((Long)amounts.get(i)).doubleValue() * tag.getRate();
            if (rate >= balance) {
                targetAmounts.add(amounts.get(i));
            }
        }
        return targetAmounts;
    }

    private long[] toLongArray(List<Long> list) {
        if (list == null) {
            // A null list becomes an empty array, for which findDefaultIndex returns -1.
            return new long[0];
        }

        long[] array = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Get default selected amount index of the item.
     *
     * Picks the amount nearest to EXCHANGE_UNIT (the larger one on a tie),
     * or the largest amount when all amounts are smaller.
     *
     * @param index item's location in list
     * @return choose index
     */
    public int findDefaultIndex(final int index) {
        long[] amounts = toLongArray(amountLists.get(index));
        for (int i = 0; i < amounts.length; i++) {
            // In money unit mode the first amount is picked whenever the list is non-empty.
            if (initHandler()) {
                return 0;
            }
            if (amounts[i] == EXCHANGE_UNIT) {
                return i;
            } else if (amounts[i] > EXCHANGE_UNIT) {
                long greater = amounts[i] - EXCHANGE_UNIT;
                if (i > 0) {
                    // Example: amounts 3000 and 6000 give 1000 above against 2000 below, so index
                    // 1; 4500 and 8000 give 3000 against 500, so index 0.
                    return (greater > EXCHANGE_UNIT - amounts[i-1]) ? (i-1) : i;
                }
                // The first amount already exceeds the target, so there is no smaller neighbour to
                // compare with.
                return 0;
            }
        }
        // No amount reached the target, so the last index is returned; an empty list yields -1.
        return amounts.length - 1;
    }

    public int getItemCount() {
        return payItems.size();
    }

    public String getPayItemKey(final int index) {
        return getPayItem(index).getTips();
    }

    public String getPayItemTitle(final int index) {
        return getPayItem(index).getChannelName();
    }

    /**
     * Returns the card password lengths from the item's GameCardInfo.
     */
    public List<Integer> getPresetAmounts(final int index) {
        GameCardInfo extra = (GameCardInfo) getPayItem(index).getExtra();
        return extra.getCardPwdLengths();
    }

    /**
     * Returns the card number lengths from the item's GameCardInfo.
     */
    public List<Integer> getCardAmounts(final int index) {
        GameCardInfo extra = (GameCardInfo) getPayItem(index).getExtra();
        return extra.getCardNumberLengths();
    }

    public void selectPayItem(final int index, final int amountIndex, String cardNum, String cardPwd) {
        // Money unit mode asks for confirmation in a dialog first; otherwise the listener is told
        // at once.
        if (initHandler()) {
            showGameCardPayDialog(index, amountIndex, cardNum, cardPwd);
        } else {
            notifyPaySelected(index, amountIndex, cardNum, cardPwd);
        }
    }

    private void showGameCardPayDialog(final int index,
                               final int amountIndex, final String cardNum, final String cardPwd) {
        final long amount = getAmountAt(index, amountIndex); // 面额
        // 去支付
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                notifyPaySelected(index, amountIndex, cardNum, cardPwd);
            }
        };

        // 取消
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        };

        String tips = buildExchangeTip(index);
        // The cast truncates toward zero; example: amount 10000 at rate 0.8 gives 8000.
        long userNeedCost = (long) (amount * getExchangeRate(index));

        // When the cost reaches the balance the option dialog shows the shortfall; example: cost
        // 8000 and balance 5000 show 3000 still to pay.
        if (userNeedCost >= balance) {
            String needPay = PayAmountUtils.formatCentDisplay(userNeedCost - (long) balance);
            showOptionDialog(ExtendPayDialog.CardType.GameCard, PayAmountUtils.formatCentDisplay(amount),
                PayAmountUtils.formatCentDisplay(balance), needPay, tips, listener, cancelListener);
        } else {
            // Same value as userNeedCost, shown as the total cost when the balance covers it.
            String totalCost = PayAmountUtils.formatCentDisplay((long)(amount * getExchangeRate(index)));
            showConfirmDialog(ExtendPayDialog.CardType.GameCard, PayAmountUtils.formatCentDisplay(amount),
                PayAmountUtils.formatCentDisplay(balance), totalCost, tips, listener, cancelListener);
        }
    }

    private String buildExchangeTip(int index) {
        double rate = getExchangeRate(index);
        // Example: rate 0.85 gives 15 here and 85 below; intValue drops any fraction.
        int payingRate = PayAmountUtils.multiplyPrecise(PayAmountUtils.subtractPrecise(1.0, rate).doubleValue(), 100d)
            .intValue();
        int ratePercent = PayAmountUtils.multiplyPrecise(rate, 100d).intValue();
        return String.format(ResourceUtils.getString(getContext(),
            "bdp_paycenter_tip_pay_dialog_exchange_tips"), payingRate + "%", ratePercent + "%");
    }

    public String buildMoneyUnitText(int index) {
        String balanceString = PayAmountUtils.formatCentDisplay(balance);
        String unitString = String.format(ResourceUtils.getString(getContext(),
                "bdp_paycenter_pay_money_unit"), balanceString);
        String ratioString = String.format(ResourceUtils.getString(getContext(),
            "bdp_paycenter_exchange_ratio"), rateInfo.getRatio(), rateInfo.getProductName());
        // Both strings are built on every call and the mode picks which one is returned.
        return initHandler() ? unitString : ratioString;
    }

    public String buildSelectCardTip(int index) {
        String unitString = ResourceUtils.getString(getContext(), "bdp_paycenter_current_consume_pay");
        String ratioString = String.format(ResourceUtils.getString(getContext(),
            "bdp_paycenter_pay_select_card_amount_tips"), getPayItemTitle(index));
        return initHandler() ? unitString : ratioString;
    }

    /**
     * Get money amount for certain item and amount select index.
     */
    private long getAmountAt(int index, int moneyIndex) {
        List<Long> amounts = amountLists.get(index);
        // Only the upper bound is checked; a moneyIndex at or past the end of the list yields 0.
        if (amounts != null && moneyIndex < amounts.size()) {
            return amounts.get(moneyIndex);
        }
        return 0;
    }

    public String[] getAmountTexts(int index) {
        return PayAmountUtils.formatCentArray(amountLists.get(index));
    }

    private ChannelOption<GameCardInfo> getPayItem(final int index) {
        // The cast is unchecked; buildPayItems has already cast every item's extra to
        // GameCardInfo.
        return (ChannelOption<GameCardInfo>) payItems.get(index);
    }

    private double getExchangeRate(final int index) {
        GameCardInfo tag = getPayItem(index).getExtra();
        return tag.getRate();
    }

    /**
     * 比较出选项当前（item index && amount select index）是否超出余额支付
     * @return has enough money
     */
    public boolean isAmountEnough(int index, int amountIndex) {
        // Compares the raw card amount, not the rate-scaled cost the dialog uses, with balance; an
        // out-of-range amountIndex gives 0 and so false for any positive balance.
        return getAmountAt(index, amountIndex) >= balance;
    }

    public void setPayInfo(PayErrorInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayErrorInfo getPayInfo() {
        return payInfo;
    }
}
