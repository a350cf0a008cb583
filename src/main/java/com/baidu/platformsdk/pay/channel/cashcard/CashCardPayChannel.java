/*
 * Backs the cash-card binding page: it holds amount, fee, card list, saved form text and
 * listeners, and creates a CashCardBindController per orientation with its own extra and content
 * layouts. The controller validates input through isValidCardNumber, which needs setCardValidator
 * to have been called first. Submission goes through submitCardBind, which forwards to the
 * OnCardInfoCallback if one is set. Card number and phone text are parked here by setPayer across
 * rotation and read back by the new controller. The management and add-card dialogs are created on
 * first use and reused.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.dialog.BankCardManageDialog;
import com.baidu.platformsdk.pay.channel.dialog.CardChooseDialog;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardIndexGroups;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCardInfoCallback;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditCardRemoveBindListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;

import java.util.List;

public class CashCardPayChannel extends PayCenterController {

    public List<BankCard> bankCards;

    public long amount;
    public long fee;

    public String payerName;
    public String payerPhone;

    public OnCardInfoCallback bindListener;
    public OnCreditCardRemoveBindListener removeBindListener;

    public BankCardManageDialog bankCardDialog;

    public CardChooseDialog cardManageDialog;

    public CardIndexGroups cardValidator;

    /**
     * Stays false until setBindDone(true); the bind controller reads it in shouldShowGiveUpDialog.
     */
    public boolean bindDone = false;

    public CashCardPayChannel(ViewControllerManager mViewManger) {
        super(mViewManger);
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager vcm) {

        CashCardBindController viewCtrl = new CashCardBindController(vcm, this);
        viewCtrl.setOrientation(1);
        viewCtrl.setLandscape(true);
        viewCtrl.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        // Unlike the choose page, the content layout is picked here per orientation, along with
        // the extra layout.
        viewCtrl.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_cashcard_bind_land"));

        return viewCtrl;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager vcm) {
        CashCardBindController viewCtrl = new CashCardBindController(vcm, this);
        viewCtrl.setOrientation(0);
        viewCtrl.setLandscape(false);
        viewCtrl.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        viewCtrl.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_cashcard_bind"));
        return viewCtrl;
    }

    @Override
    public void onResume(boolean isBackHome, Bundle bundle) {
        super.onResume(isBackHome, bundle);
        // Only a return home refreshes data; other resumes keep the current state and form text.
        if (isBackHome) {
            refreshContent();
        }
    }

    @Override
    public void refreshContent() {
        refreshData(null);
    }

    /**
     * After the failure tip, the management dialog is shown again, or created first if absent.
     */
    public void showRemoveFailTip() {

        PayTips.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");

        if (bankCardDialog != null) {
            bankCardDialog.show();
        } else {
            showBankCardDialog();
        }
    }


    @Override
    public void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (cardManageDialog != null && cardManageDialog.isShowing()) {
            cardManageDialog.onOrientationChanged();
        }
        if (bankCardDialog != null && bankCardDialog.isShowing()) {
            bankCardDialog.adjustLayoutSize();
        }
    }

    /**
     * The next showBankCardDialog then builds a new dialog with the current card list and
     * remove-bind listener.
     */
    public void clearBankCardDialog() {
        bankCardDialog = null;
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

    public long getAmount() {
        return fee;
    }

    public OnCreditCardRemoveBindListener getRemoveBindListener() {
        return removeBindListener;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getPayerPhone() {
        return payerPhone;
    }

    /**
     * The card list and listener are set only when the dialog is created, so clearBankCardDialog
     * is the way to make it pick up a changed list.
     */
    public void showBankCardDialog() {
        if (bankCardDialog == null) {
            bankCardDialog = new BankCardManageDialog(getActivity(), CardType.cashCard);
            bankCardDialog.setCards(getBankCards());
            bankCardDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        bankCardDialog.show();
    }

    public boolean isBindDone() {
        return bindDone;
    }

    public void setOnBankCardBindListener(OnCardInfoCallback bindListener) {
        this.bindListener = bindListener;
    }

    public void setOnCardRemoveBindListener(OnCreditCardRemoveBindListener removeBindListener) {
        this.removeBindListener = removeBindListener;
    }

    public void setFee(long fee) {
        // The fee is clamped by PayAmountUtils.clampAmount; setAmount stores its value unchanged.
        this.fee = PayAmountUtils.clampAmount(fee);
    }

    public void setBankCards(List<BankCard> bankCards) {
        this.bankCards = bankCards;
    }

    /**
     * The callback receives the values in a different order: card number, the third form value,
     * card name, then phone. Without a listener the values are dropped.
     */
    public void submitCardBind(String cardNumber, String phone, String cvv, String cardName) {
        if (bindListener != null) {
            bindListener.onCardInfo(cardNumber, cvv, cardName, phone);
        }
    }

    public void setCardValidator(CardIndexGroups validator) {
        this.cardValidator = validator;
    }

    public boolean isValidCardNumber(String cardNumberText) {
        // Only the length of the number is tested. It is passed with cardValidator.getCardIds() to
        // PayCodeUtils.isCodeInList, so setCardValidator must be called before the first check.
        return PayCodeUtils.isCodeInList(cardNumberText.length(), cardValidator.getCardIds());
    }

    /**
     * payerName receives the card number field's text from CashCardBindController, and payerPhone
     * receives the phone text.
     */
    public void setPayer(String payerName, String payerPhone) {
        this.payerName = payerName;
        this.payerPhone = payerPhone;
    }

    public void showAddCardDialog(int orientation) {
        // Created once with the orientation of the first call; rotation reaches it later through
        // onScreenOrientationChanged.
        if (cardManageDialog == null) {
            cardManageDialog = new CardChooseDialog(getActivity(), CardType.cashCard, orientation);
        }

        cardManageDialog.show();
    }

    public void setBindDone(boolean bindDone) {
        this.bindDone = bindDone;
    }
}
