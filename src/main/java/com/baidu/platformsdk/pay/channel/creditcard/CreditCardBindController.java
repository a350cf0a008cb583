/*
 * Holds the state of a credit card bind payment and builds the view controllers that read and
 * write it, one for landscape and one for portrait. Both builders create a
 * CreditCardBindViewController over this same controller, so card fields, amounts and the two
 * lazily created dialogs survive an orientation switch. Before leaving an orientation, the view
 * saves the typed card details through setCardInfo, and it reads them back after entering the new
 * one. The bank cards and remove listener must be set before the card dialog is first built, and
 * the length rules must be set before checkLengths is called.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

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

/**
 * 信用卡绑卡支付控制器
 */
public class CreditCardBindController extends PayCenterController {
    /**
     * Receives card details from notifyBind; while it is null, a bind request is dropped without
     * notice.
     */
    public OnCardInfoCallback bindListener;
    public OnCreditCardRemoveBindListener removeListener;
    /**
     * Holds the allowed lengths for card number, valid date and security code; checkLengths reads
     * it without a null check, so setLengthRules must run first.
     */
    public CardIndexGroups lengthRules;

    public CardChooseDialog amountDialog;
    public BankCardManageDialog bankCardDialog;

    /**
     * selectedAmount is clamped when set and shown in the view's landscape tip; payAmount is
     * stored as given and shown in the content text.
     */
    public long selectedAmount;
    public long payAmount;

    public List<BankCard> bankCards;

    public boolean landscape = false;
    /**
     * Holds the card details across orientation changes, in the order setCardInfo takes them:
     * number, phone, date, code.
     */
    public String cardNumber, phone, validDate, securityCode;

    public CreditCardBindController(ViewControllerManager manager) {
        super(manager);
    }

    public void initHandler() {
        // Shows the remove-bind tip, then reopens the card dialog, reusing an existing dialog
        // rather than building a new one.
        PayTips.showTip(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");

        if (bankCardDialog != null) {
            bankCardDialog.show();
        }else {
            showBankCardDialog();
        }

    }

    @Override
    public void refreshContent() {
        refreshData(null);
    }

    /**
     * Dropping the cached dialog makes the next showBankCardDialog build a fresh one with the
     * current cards and remove listener.
     */
    public void resetBankCardDialog() {
        this.bankCardDialog = null;
    }

    public List<BankCard> getBankCards() {
        return bankCards;
    }

    public String getFormattedAmount() {
        return PayAmountUtils.formatCentDisplay(payAmount);
    }

    public long getSelectedAmount() {
        return selectedAmount;
    }

    public OnCreditCardRemoveBindListener getRemoveListener() {
        return removeListener;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * Cards and listener reach the dialog only when it is built; after a later setBankCards the
     * old dialog keeps what it was given until resetBankCardDialog is called.
     */
    public void showBankCardDialog() {
        if (bankCardDialog == null) {
            bankCardDialog = new BankCardManageDialog(getActivity(), CardType.creditCard);
            bankCardDialog.setCards(getBankCards());
            bankCardDialog.setOnBankCardRemoveBindListener(getRemoveListener());
        }
        bankCardDialog.show();
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // Mode 1 marks landscape; the view later passes it to showAmountDialog from its
        // support-bank button.
        CreditCardBindViewController viewController = new CreditCardBindViewController(manager, this);
        viewController.setMode(1);
        viewController.setLandscape(true);
        viewController.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
        viewController.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_credit_bind_land"));
        return viewController;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        CreditCardBindViewController viewController = new CreditCardBindViewController(manager, this);
        viewController.setMode(0);
        viewController.setLandscape(false);
        viewController.setExtraLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
        viewController.setContentLayoutId(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_credit_bind"));
        return viewController;
    }

    @Override
    public void onResume(boolean isResumeWindow, Bundle transferData) {
        super.onResume(isResumeWindow, transferData);
        // Content is refreshed only when the whole window resumes.
        if (isResumeWindow) {
            this.refreshContent();
        }
    }

    @Override
    public void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Only dialogs that are on screen are told about the new orientation; hidden ones are left
        // alone.
        if (amountDialog != null && amountDialog.isShowing())
            amountDialog.onOrientationChanged();
        if (bankCardDialog != null && bankCardDialog.isShowing())
            bankCardDialog.adjustLayoutSize();
    }

    /**
     * The dialog is built once with the mode of the first call; later calls reuse it and their
     * mode is ignored.
     */
    public void showAmountDialog(int mode){
        if (amountDialog == null) {
            amountDialog = new CardChooseDialog(getActivity(), CardType.creditCard, mode);
        }
        amountDialog.show();
    }

    public void setOnCreditBindListener(OnCardInfoCallback listener) {
        this.bindListener = listener;
    }

    public void setOnCreditCardRemoveBindListener(OnCreditCardRemoveBindListener listener) {
        this.removeListener = listener;
    }

    public void setSelectedAmount(long amount) {
        // Passed through clampAmount, so getSelectedAmount may return a different value than the
        // one given here.
        this.selectedAmount = PayAmountUtils.clampAmount(amount);
    }

    public void setCardInfo(String cardNumber, String phone, String validDate, String securityCode) {
        this.cardNumber = cardNumber;
        this.phone = phone;
        this.validDate = validDate;
        this.securityCode = securityCode;
    }

    public void setBankCards(List<BankCard> cards) {
        this.bankCards = cards;
    }

    public void setPayAmount(long amount) {
        this.payAmount = amount;
    }

    /**
     * The arguments come in the order number, date, code, phone, which differs from setCardInfo;
     * callers must keep the two orders apart.
     */
    public void notifyBind(String cardNumber, String validDate, String securityCode, String phone) {
        if (bindListener != null) {
            bindListener.onCardInfo(cardNumber, validDate, securityCode, phone);
        }
    }

    public void setLengthRules(CardIndexGroups groups) {
        this.lengthRules = groups;
    }

    /**
     * Each length must appear in its own list: the card number in getCardIds, the valid date in
     * getBankIds and the security code in getTypeIds. For example, a 16-character number passes
     * only if 16 is among the card ids. Null strings or unset rules throw.
     */
    public boolean checkLengths(String cardNumber, String validDate, String securityCode) {
        return PayCodeUtils.isCodeInList(cardNumber.length(), lengthRules.getCardIds())
                && PayCodeUtils.isCodeInList(validDate.length(), lengthRules.getBankIds())
                && PayCodeUtils.isCodeInList(securityCode.length(), lengthRules.getTypeIds());
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
