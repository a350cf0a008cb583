/*
 * Holds the data behind the card-pay form and turns the user's choice into a callback. init stores
 * the order, then buildChannelList keeps the channels whose maximum amount reaches minAmount. For
 * each channel it keeps that channel's amounts at or above minAmount, in amountOptions at the same
 * index as filteredChannels. The landscape and portrait view controllers read labels, amounts,
 * length lists and titles by that index. selectCard either shows a confirm dialog first (simple
 * mode) or calls the listener at once. setMinAmount and setSimpleMode have to be called before
 * init, because the filtering reads minAmount.
 */
package com.baidu.platformsdk.pay.channel.cardpay;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.dialog.ExtendPayDialog.CardType;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class CardPayScreen extends PayCenterController {

    public List<ChannelOption<?>> channels;
    /**
     * The index into this list is the channel index used everywhere else, including as the view id
     * of each card item.
     */
    public List<ChannelOption<?>> filteredChannels;
    public PayOrder priceInfo;
    /**
     * Runs parallel to filteredChannels: entry i holds the permitted amounts in cents for channel
     * i.
     */
    public List<List<Long>> amountOptions;
    public CardPaySelectListener selectListener;
    /**
     * Minimum amount in cents; channels and amounts below it are dropped, and dialogs and titles
     * display it.
     */
    public long minAmount;
    /**
     * Holds form state across an orientation change, set and read by CardPayViewController.
     */
    public PayErrorInfo selectedCard;
    public boolean simpleMode = false;

    /**
     * Amount in cents that getSelectedAmountIndex tries to preselect when not in simple mode.
     */
    public static final int AMOUNT_LIMIT = 5000;

    public CardPayScreen(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager controllerManager) {
        CardPayViewController controller = new CardPayViewController(controllerManager, this);
        controller.setLandscape(true);
        controller.setExtraLayoutId(ResourceUtil.getLayoutId(context,"bdp_paycenter_layout_paymode_czcard_land"));
        controller.setContentLayoutId(ResourceUtil.getLayoutId(context,"bdp_paycenter_paycontent_card_chongzhi"));
        return controller;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(
            ViewControllerManager controllerManager) {
        CardPayViewController controller = new CardPayViewController(controllerManager, this);
        controller.setLandscape(false);
        controller.setExtraLayoutId(ResourceUtil.getLayoutId(context,"bdp_paycenter_layout_paymode_czcard"));
        controller.setContentLayoutId(ResourceUtil.getLayoutId(context,"bdp_paycenter_paycontent_card_chongzhi"));
        return controller;
    }

    @Override
    public void onResume(boolean isReload, Bundle keyParams) {
        super.onResume(isReload, keyParams);
        // Content is rebuilt only on a reload; a first resume leaves the views as they were built.
        if (isReload) {
            refreshContent();
        }
    }

    @Override
    public void refreshContent() {
        // hasChannels is true only once init has set both the filtered list and the order; without
        // them a channel error tip is shown and the screen is closed.
        if (hasChannels()) {
            refreshData(null);
        } else {
            PayTips.showPayChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public void setOnCardPayMoneySelectCompleteListener(CardPaySelectListener listener) {
        this.selectListener = listener;
    }

    public void selectCard(int channelItem, int amountItem, String cardNum, String cardPwd) {
        if (initHandler()) {
            this.showAmountDialog(channelItem, amountItem, cardNum, cardPwd);
        } else {
            this.notifyCardSelected(channelItem, amountItem, cardNum, cardPwd);
        }
    }

    private void showAmountDialog(final int channelItem, final int amountItem, final String cardNum,
                                  final String cardPwd) {
        // getAmountAt yields 0 for an amount index outside the list.
        long fullCentPrice = getAmountAt(channelItem, amountItem);
        View.OnClickListener okClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                notifyCardSelected(channelItem, amountItem, cardNum, cardPwd);
            }
        };
        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        };
        // A card covering the minimum shows an option dialog with the leftover balance, e.g. card
        // 10000 and minimum 6000 display a balance of 4000 cents formatted. A smaller card shows a
        // confirm dialog instead. In both cases the listener runs only on OK.
        if (fullCentPrice >= minAmount) {
            String balanceShow = PayAmountUtils.formatCentDisplay(fullCentPrice - minAmount);
            showOptionDialog(CardType.MobileCard, PayAmountUtils.formatCentDisplay(fullCentPrice),
                    PayAmountUtils.formatCentDisplay(minAmount), balanceShow, null, okClick, cancelClick);
        } else {
            String priceShow = PayAmountUtils.formatCentDisplay(fullCentPrice);
            showConfirmDialog(CardType.MobileCard, PayAmountUtils.formatCentDisplay(fullCentPrice),
                    PayAmountUtils.formatCentDisplay(minAmount), priceShow, null, okClick, cancelClick);
        }
    }

    private void notifyCardSelected(int channelItem, int amountItem, String cardNum, String cardPwd) {
        // Without a listener, a confirmed selection is dropped without any feedback.
        if (this.selectListener != null) {
            this.selectListener.onSelectComplete(getChannel(channelItem),
                    getAmountAt(channelItem, amountItem), cardNum, cardPwd);
        }
    }

    private ChannelOption<CardPayOptions> getChannel(int channelItem) {
        // Unchecked cast: the entry is assumed to carry CardPayOptions. The index refers to
        // filteredChannels, not channels.
        return (ChannelOption<CardPayOptions>) this.filteredChannels.get(channelItem);
    }

    private List<Long> filterAmounts(int index) {
        List<Long> filtered = new ArrayList<Long>();
        // The cast of getExtra throws if the extra is not CardPayOptions; buildChannelList catches
        // that and stores an empty list.
        List<Long> orged = ((CardPayOptions) getChannel(index).getExtra()).getAmounts();
        for (int i = 0; i < orged.size(); i++) {
            if (orged.get(i) >= minAmount) {
                filtered.add(orged.get(i));
            }
        }
        return filtered;
    }

    public String getChannelLabel(int index) {
        return getChannel(index).getChannelName();
    }

    /**
     * Returns the channel's tips text, which the view shows as card information after a title.
     */
    public String getChannelName(int index) {
        return getChannel(index).getTips();
    }

    public List<Integer> getCardNumberLengths(int index) {
        return ((CardPayOptions) getChannel(index).getExtra()).getCardNumberLengths();
    }

    public List<Integer> getCardPwdLengths(int index) {
        return ((CardPayOptions) getChannel(index).getExtra()).getCardPwdLengths();
    }

    public int getChannelCount() {
        return this.filteredChannels.size();
    }

    /**
     * In simple mode returns 0 for any non-empty list. Otherwise it returns the first amount equal
     * to AMOUNT_LIMIT, or the closer of the two amounts on either side of it, with a tie going to
     * the higher one. For 3000 and 10000 the gaps are 2000 and 5000, giving index 0; for 3000 and
     * 7000 both gaps are 2000, giving index 1. If all amounts are lower it returns the last index,
     * and an empty list yields -1.
     */
    public int getSelectedAmountIndex(final int channelItem) {
        long[] options = toLongArray(amountOptions.get(channelItem));
        for (int i = 0; i < options.length; i++) {
            if (initHandler()) {
                return 0;
            }
            if (options[i] == AMOUNT_LIMIT) {
                return i;
            } else if (options[i] > AMOUNT_LIMIT) {
                long improvedGap = options[i] - AMOUNT_LIMIT;
                if (i > 0) {
                    long spareGap = AMOUNT_LIMIT - options[i - 1];
                    return improvedGap > spareGap ? i - 1 : i;
                } else {
                    return 0;
                }
            }
        }
        return options.length - 1;
    }

    private long[] toLongArray(List<Long> options) {
        if (options == null) {
            // A null list becomes an empty array, so the loop above does not run.
            return new long[]{};
        }
        long[] array = new long[options.size()];
        for (int i = 0; i < options.size(); i++) {
            array[i] = options.get(i);
        }
        return array;
    }

    public String[] getAmountStrings(int index) {
        return PayAmountUtils.formatCentArray(this.amountOptions.get(index));
    }

    /**
     * Both strings are built on every call, so priceInfo must be set even in simple mode. Simple
     * mode shows the amount to pay (minAmount); otherwise it shows the exchange ratio and product
     * name.
     */
    public String getAmountTitle(int index) {
        String buyCent = String.format(ResourceUtils.getString(getContext(), "bdp_paycenter_pay_money_unit"),
                PayAmountUtils.formatCentDisplay(this.minAmount));
        String factor = String.format(ResourceUtils.getString(getContext(),
                        "bdp_paycenter_exchange_ratio"), priceInfo.getRatio(),
                priceInfo.getProductName());
        return !initHandler() ? factor : buyCent;
    }

    public String getSelectCardTip(int index) {
        String challenge = ResourceUtils.getString(getContext(),
                "bdp_paycenter_current_consume_pay");
        // Simple mode shows the fixed consume text; otherwise the tip names the selected channel's
        // label.
        String tip = String.format(
                ResourceUtils.getString(getContext(), "bdp_paycenter_pay_select_card_amount_tips"),
                getChannelLabel(index));
        return !initHandler() ? tip : challenge;
    }

    private boolean hasChannels() {
        return filteredChannels != null && priceInfo != null;
    }

    private long getAmountAt(int channelItem, int amountItem) {
        List<Long> amounts = amountOptions.get(channelItem);
        // Returns 0 when the channel has no amount list or the index is past its end.
        if (amounts != null && amountItem < amounts.size()) {
            return amounts.get(amountItem);
        }
        return 0;
    }

    public boolean isAmountEnough(int channelItem, int amountItem) {
        // Because a missing amount counts as 0, it is only enough when minAmount is 0.
        return getAmountAt(channelItem, amountItem) >= this.minAmount;
    }

    public void init(PayChannel channelList, PayOrder priceInfo) {
        this.priceInfo = priceInfo;
        this.channels = channelList.getItems();
        this.buildChannelList();
    }

    private void buildChannelList() {
        this.filteredChannels = new ArrayList<ChannelOption<?>>();
        // With no channel list the filtered list is left empty and amountOptions is not rebuilt,
        // so the views draw no channels.
        if (channels == null) {
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            // A channel is kept when its maximum amount reaches the minimum, e.g. maximum 5000
            // with minimum 6000 drops it.
            if (channels.get(i).getMaxAmount() >= minAmount) {
                filteredChannels.add(channels.get(i));
            }
        }
        this.amountOptions = new ArrayList<List<Long>>();
        for (int j = 0; j < filteredChannels.size(); j++) {
            // On failure an empty list is still added, so amountOptions stays index-aligned with
            // filteredChannels.
            try {
                this.amountOptions.add(filterAmounts(j));
            } catch (Exception e) {
                this.amountOptions.add(new ArrayList<Long>());
                e.printStackTrace();
            }
        }
    }

    public void setMinAmount(long payAmount) {
        this.minAmount = payAmount;
    }

    /**
     * Returns the simple-mode flag; when it is true, confirmation dialogs and the fixed-amount
     * titles are used.
     */
    public boolean initHandler() {
        return simpleMode;
    }

    public PayErrorInfo getSelectedCard() {
        return this.selectedCard;
    }

    public void setSelectedCard(PayErrorInfo selectedCard) {
        this.selectedCard = selectedCard;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

}
