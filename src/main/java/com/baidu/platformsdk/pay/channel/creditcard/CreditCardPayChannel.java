/*
 * Holds the state of the credit-card payment step and acts as presenter for
 * CreditCardChooseController: callers set the amounts, the card list and the listeners, and the
 * controllers read them back. Card changes reach the screen by posting MSG_REFRESH_CARDS through
 * onPartOperation, while an empty list goes to CardListEmptyListener instead. The remove-bind and
 * card-choose dialogs are built on first use and cached. A picked card or a cancel goes to
 * OnCreditChooseListener before the step closes with onBackPressed.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.dialog.BankCardManageDialog;
import com.baidu.platformsdk.pay.channel.dialog.CardChooseDialog;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditCardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditChooseListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayTips;

import java.util.List;

public class CreditCardPayChannel extends PayCenterController {
    
    public long amount;
    public long convertedAmount;
    public List<BankCard> cards;
	/**
	 * Carries the selected card position across a rotation: the outgoing controller writes it and
	 * the new one reads it through initHandler.
	 */
	public int selectedIndex = 0;
    public BankCardManageDialog removeBindDialog;
    public CardChooseDialog cardChooseDialog;
    public OnCreditCardRemoveBindListener removeBindListener;
    public OnCreditChooseListener cardChooseListener;

    public CardListEmptyListener removeAllCardsListener;

    /**
     * Shows the failure tip, then reopens the cached dialog, or builds a new one if refreshCards
     * has cleared it.
     */
    public void showRemoveBindFailure() {
        PayTips.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (removeBindDialog != null) {
            removeBindDialog.show();
        } else {
            showRemoveBindDialog();
        }
    }
    
    /**
     * Works on the list already stored by setCards. A null or empty list ends in onNoCardsLeft;
     * otherwise the cached dialog is dropped, so the next showRemoveBindDialog builds one with the
     * current list, and the controllers reload their cards.
     */
    public void refreshCards() {
        if (cards == null || cards.size() == 0) {
            if (removeAllCardsListener != null) {
                removeAllCardsListener.onNoCardsLeft();
            }
        } else {
            removeBindDialog = null;
            onPartOperation(MSG_REFRESH_CARDS);
        }
    }
	
	public List<BankCard> getCards() {
		return cards;
	}
	
	public long getConvertedAmount() {
		return convertedAmount;
	}
	
	public int initHandler() {
		return selectedIndex;
	}
	
	public String getFormattedAmount() {
	    return PayAmountUtils.formatCentDisplay(amount);
	}
	
	/**
	 * Without a choose listener nothing happens, not even the back navigation.
	 */
	public void finishCardChoose() {
		if (cardChooseListener != null) {
			cardChooseListener.onCancel();
			onBackPressed();
		}
	}
	
	public void onCardSelected(BankCard picked) {
		if (cardChooseListener != null) {
			cardChooseListener.onCardPicked(picked);
			onBackPressed();
		}
	}

    public OnCreditCardRemoveBindListener getRemoveBindListener() {
        return removeBindListener;
    }

    /**
     * The dialog takes the card list and remove-bind listener that are current when it is first
     * built; after that it is reused as is unless refreshCards clears it or onResume resets its
     * cards.
     */
    public void showRemoveBindDialog() {
        if (removeBindDialog == null) {
            removeBindDialog = new BankCardManageDialog(getActivity(), CardType.creditCard);
            removeBindDialog.setCards(getCards());
            removeBindDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        removeBindDialog.show();
    }
    
    /**
     * The type given when the dialog is first built stays with the cached dialog; later calls only
     * show it again. Controllers pass 1 in landscape and 0 in portrait.
     */
    public void showCardChooseDialog(int type){
    	if (cardChooseDialog == null) {
    		cardChooseDialog = new CardChooseDialog(getActivity(), CardType.creditCard, type);
    	}
    	cardChooseDialog.show();
    }

    @Override
    public void refreshContent() {
        // Passes null to the base class's refreshData.
        refreshData(null);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager mgr) {
        CreditCardChooseController controller = new CreditCardChooseController(mgr, this);
        // Landscape controller: type 1 and the landscape extra layout that holds the separate
        // card-manage button.
        controller.setSelectedIndex(1);
        controller.setLandscape(true);
        controller.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
        return controller;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager mgr) {
        CreditCardChooseController controller = new CreditCardChooseController(mgr, this);
        controller.setSelectedIndex(0);
        controller.setLandscape(false);
        controller.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
        return controller;
    }

    @Override
    public void onResume(boolean rearrange, Bundle userParams) {
        super.onResume(rearrange, userParams);
        // A rearranged resume refreshes through refreshContent and skips the card checks below.
        if (rearrange) {
            refreshContent();
            return;
        }
        // Unlike refreshCards, an empty list here calls onNoCardsOnResume, and an existing dialog
        // keeps its instance with its cards reset instead of being dropped.
        if (cards == null || cards.size() == 0) {
            if (removeAllCardsListener != null) {
                removeAllCardsListener.onNoCardsOnResume();
            }
        } else {
            if (removeBindDialog != null) {
                removeBindDialog.resetCards(getCards());
            }
            onPartOperation(MSG_REFRESH_CARDS);
        }
    }

    @Override
    public void onScreenOrientationChanged() {
    	super.onScreenOrientationChanged();
    	// Only dialogs that are currently showing are laid out again for the new orientation.
    	if(cardChooseDialog != null && cardChooseDialog.isShowing()){
	        cardChooseDialog.refreshLayout();
    	}
        if (removeBindDialog != null && removeBindDialog.isShowing()) {
            removeBindDialog.adjustLayoutSize();
        }
    }
    
    public void setConvertedAmount(long convertedAmount) {
    	// The converted amount is stored only after PayAmountUtils.clampAmount; setAmount stores
    	// the plain amount as given.
    	this.convertedAmount = PayAmountUtils.clampAmount(convertedAmount);
    }

    public void setAmount(long amount) {
    	this.amount = amount;
    }
    
    public void setCards(final List<BankCard> cards) {
    	// Keeps the caller's list object itself, so later changes to that list appear at the next
    	// refresh.
    	this.cards = cards;
    }
    
    public void setSelectedIndex(int selectIndex) {
        selectedIndex = selectIndex;
    }

    public void setOnCreditCardRemoveBindListener(OnCreditCardRemoveBindListener removeBindListener) {
        this.removeBindListener = removeBindListener;
    }
    
    public void setOnCreditChooseListener(OnCreditChooseListener cardChooseListener) {
    	this.cardChooseListener = cardChooseListener;
    }

    public void setOnRemoveBindedAllCard(CardListEmptyListener removeAllCardsListener) {
        this.removeAllCardsListener = removeAllCardsListener;
    }

    /**
     * Lets the caller react when no cards remain, telling apart an empty list found on resume from
     * one found in refreshCards.
     */
    public interface CardListEmptyListener {
        public void onNoCardsOnResume();
        public void onNoCardsLeft();
    }

    /**
     * Message code that CreditCardChooseController.onPartOperation handles by reloading its card
     * list.
     */
    public static final int MSG_REFRESH_CARDS = 888;
    public static final int MSG_RELOAD_BANKS = 889;

    public CreditCardPayChannel(ViewControllerManager manager) {
        super(manager);
    }

}
