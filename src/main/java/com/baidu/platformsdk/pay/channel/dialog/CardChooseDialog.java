/*
 * A dialog whose content is inflated from a layout resource. createContentView finds the title,
 * the bank-list text and the close button, then reload fills in the credit or cash strings for
 * cardType. Any click routed to the dialog dismisses it. The orientation and refresh calls only
 * re-run the base class's adjustLayoutSize.
 */
package com.baidu.platformsdk.pay.channel.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.dialog.PayCenterBaseDialog;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Lists the banks whose cards of one kind (credit or debit) the card channels take, with a close
 * button; shown from the card pages' "supported banks" link.
 */
public class CardChooseDialog extends PayCenterBaseDialog {

    public final CardType cardType;
    public final int mode;
    public TextView titleText;
    public TextView banksText;

    public CardChooseDialog(Activity activity, CardType cardType, int mode) {
        super(activity);
        this.cardType = cardType;
        this.mode = mode;
    }

    @Override
    public boolean isFullWidth() {
        // Only mode 0 gives a full-width dialog; any other value does not.
        return mode == 0;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View content = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_dialog_card_choose"), null);
        titleText = (TextView) content.findViewById(ResourceUtil.getId(context, "bdp_paycenter_card_choose_title"));
        banksText = (TextView) content.findViewById(ResourceUtil.getId(context, "bdp_paycenter_card_choose_banks"));
        // The dialog itself is the close button's listener, so its onClick dismisses it.
        content.findViewById(ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_close")).setOnClickListener(this);
        reload();
        return content;
    }

    /** Fills the title and bank list for the card kind. */
    public void reload() {
        // Before createContentView has looked up the views, reload does nothing.
        if (titleText == null) {
            return;
        }
        // Any card type other than creditCard gets the cash (debit) title and bank list.
        boolean credit = cardType == CardType.creditCard;
        titleText.setText(ResourceUtils.getString(context, credit
                ? "bdp_paycenter_card_choose_credit_title" : "bdp_paycenter_card_choose_cash_title"));
        banksText.setText(ResourceUtils.getString(context, credit
                ? "bdp_paycenter_card_choose_credit_banks" : "bdp_paycenter_card_choose_cash_banks"));
    }

    @Override
    public void onClick(View view) {
        // Closes on every click that reaches here, whatever view sent it.
        dismiss();
    }

    public void onOrientationChanged() {
        adjustLayoutSize();
    }

    public void refreshLayout() {
        adjustLayoutSize();
    }
}
