/*
 * Holds the data for choosing an already-bound cash card: the card list, amount, fee, selected
 * index and caller listeners. It also builds a CashCardChooseController for each orientation. The
 * controller reads cards and amount from here and reports a pick or a cancel back. onCardSelected
 * and onCardChooseCancel notify the caller's listener and then go back. When the list is found
 * empty, after unbinding or on resume, RemoveAllCardListener is notified instead of the choose
 * page being reloaded. Both dialogs are created on first use and kept, so later calls reuse the
 * same instance.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.dialog.BankCardManageDialog;
import com.baidu.platformsdk.pay.channel.dialog.CardChooseDialog;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditCardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditChooseListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;

import java.util.List;

public class CashCardChooseChannel extends PayCenterController {

    /**
     * Page code passed to onPartOperation; CashCardChooseController reloads its card list only for
     * this value.
     */
    public static final int CASH_CARD_CHOOSE_PAGE = 888;
    public static final int CASH_CARD_REMOVE_PAGE = 889;

    public List<BankCard> bankCards;
    public long amount;
    public long fee;
    public OnCreditChooseListener cardChooseListener;
    public OnCreditCardRemoveBindListener removeBindListener;
    public RemoveAllCardListener removeAllCardListener;

    public CardChooseDialog cardManageDialog;


    public BankCardManageDialog bankCardDialog;
    /**
     * Survives rotation: the outgoing controller writes the selected position here and the
     * incoming one reads it back.
     */
    public int selectIndex = 0;

    public CashCardChooseChannel(ViewControllerManager mViewManger) {
        super(mViewManger);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager vcm) {

        CashCardChooseController viewCtrl = new CashCardChooseController(vcm, this);
        // 1 marks landscape and 0 marks portrait; the value reaches the add-card dialog through
        // the controller.
        viewCtrl.setOrientation(1);
        viewCtrl.setLandscape(true);
        viewCtrl.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        return viewCtrl;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager vcm) {
        CashCardChooseController viewCtrl = new CashCardChooseController(vcm, this);
        viewCtrl.setOrientation(0);
        viewCtrl.setLandscape(false);
        viewCtrl.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        return viewCtrl;
    }

    @Override
    public void onResume(boolean isBackHome, Bundle bundle) {
        super.onResume(isBackHome, bundle);
        // Returning home triggers a full refreshData(null). Any other resume rebuilds the page
        // from the card list already held.
        if (isBackHome) {
            refreshContent();
        } else {
            // With cards present, an existing management dialog gets the current list and the
            // choose page reloads. With a null or empty list, only onNoCardOnResume is fired, and
            // only if a listener is set.
            if (bankCards != null && bankCards.size() != 0) {
                if (bankCardDialog != null) {
                    bankCardDialog.resetCards(getBankCards());
                }
                onPartOperation(CASH_CARD_CHOOSE_PAGE);
            } else {
                if (removeAllCardListener != null) {
                    removeAllCardListener.onNoCardOnResume();
                }
            }
        }
    }

    @Override
    public void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Only dialogs that are currently showing are told about the new orientation.
        if (cardManageDialog != null && cardManageDialog.isShowing()) {
            cardManageDialog.onOrientationChanged();
        }
        if (bankCardDialog != null && bankCardDialog.isShowing()) {
            bankCardDialog.adjustLayoutSize();
        }
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public void refreshContent() {
        refreshData(null);
    }

    /**
     * After the failure tip, the management dialog is shown again, or created first if it does not
     * exist yet.
     */
    public void showRemoveFailTip() {

        PayTips.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");

        if (bankCardDialog != null) {
            bankCardDialog.show();
        } else {
            showBankCardDialog();
        }
    }

    /**
     * A null or empty list reports onAllCardRemoved. Otherwise the cached dialog is dropped so the
     * next showBankCardDialog rebuilds it from the current list, and the choose page reloads.
     */
    public void onCardsEmptyCheck() {
        if (bankCards == null || bankCards.size() == 0) {
            if (removeAllCardListener != null) {
                removeAllCardListener.onAllCardRemoved();
            }
        } else {
            bankCardDialog = null;
            onPartOperation(CASH_CARD_CHOOSE_PAGE);
        }
    }

    public List<BankCard> getBankCards() {
        return bankCards;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getAmountText() {
        return PayAmountUtils.formatCentDisplay(this.amount);
    }

    public long getFee() {
        return fee;
    }

    public OnCreditCardRemoveBindListener getRemoveBindListener() {
        return removeBindListener;
    }

    public void onCardSelected(BankCard card) {
        // Without a listener both callbacks do nothing, not even the back navigation.
        if (cardChooseListener != null) {
            cardChooseListener.onCardPicked(card);
            onBackPressed();
        }
    }

    public void onCardChooseCancel() {
        if (cardChooseListener != null) {
            cardChooseListener.onCancel();
            onBackPressed();
        }
    }

    public void showBankCardDialog() {
        // Cards and listener are set only when the dialog is created. Later list changes reach it
        // only through resetCards in onResume, or by clearing bankCardDialog as onCardsEmptyCheck
        // does.
        if (bankCardDialog == null) {
            bankCardDialog = new BankCardManageDialog(getActivity(), CardType.cashCard);
            bankCardDialog.setCards(getBankCards());
            bankCardDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        bankCardDialog.show();
    }


    public void setOnCardChooseListener(OnCreditChooseListener cardChooseListener) {
        this.cardChooseListener = cardChooseListener;
    }

    public void setOnCardRemoveBindListener(OnCreditCardRemoveBindListener removeBindListener) {
        this.removeBindListener = removeBindListener;
    }


    public void setOnRemoveBindedAllCard(RemoveAllCardListener removeAllCardListener) {
        this.removeAllCardListener = removeAllCardListener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setFee(long fee) {
        // The fee is passed through PayAmountUtils.clampAmount before storing, while setAmount
        // stores its value as given.
        this.fee = PayAmountUtils.clampAmount(fee);
    }

    public void setBankCards(List<BankCard> bankCards) {
        this.bankCards = bankCards;
    }

    public void showAddCardDialog(int orientation) {
        // The dialog keeps the orientation from its first call; later calls reuse it, and rotation
        // reaches it through onScreenOrientationChanged instead.
        if (cardManageDialog == null) {
            cardManageDialog = new CardChooseDialog(getActivity(), CardType.cashCard, orientation);
        }
        cardManageDialog.show();
    }

    public interface RemoveAllCardListener {
        // card list became empty after a card was unbound
        void onAllCardRemoved();

        // card list is empty when the page resumes
        void onNoCardOnResume();
    }
}
