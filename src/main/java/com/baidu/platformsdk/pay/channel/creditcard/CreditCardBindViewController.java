/*
 * Ties the credit card form to its CreditCardBindController: it validates the typed card details
 * and passes them on through notifyBind. When it leaves an orientation, it saves the four input
 * fields into the controller, and when it enters the new one it writes them back, so typed text
 * survives the layout rebuild. The support-bank button opens the amount dialog with this view's
 * mode, and the card-manage button in either layout opens the bank card dialog. The content text
 * shows the controller's payAmount, while the landscape tip shows selectedAmount.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 信用卡绑定支付
 */
public class CreditCardBindViewController extends PayCenterContentController {

    public CreditCardBindController bindController;
    /**
     * Set to 0 for portrait and 1 for landscape by the controller's builders, and forwarded to
     * showAmountDialog.
     */
    public int mode;

    public CreditCardBindViewController(ViewControllerManager manager, CreditCardBindController controller) {
        super(manager, controller);
        this.bindController = controller;
    }

    public TextView payMoneyText;
    public EditText cardNumberInput, phoneInput, validDateInput, securityCodeInput;
    public Button supportBankButton, payButton;
    public TextView outMoneyTip;
    public Button cardManageLandButton;
    public Button cardManageButton;

    /**
     * Formats selectedAmount, unlike the controller's getFormattedAmount, which formats payAmount.
     */
    public String getFormattedAmount() {
        return PayAmountUtils.formatCentDisplay(bindController.getSelectedAmount());
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Skipped before the views are bound, since the inputs would still be null.
        if (!isInitialized())
            return;
        cardNumberInput.setText(bindController.getCardNumber());
        phoneInput.setText(bindController.getPhone());
        validDateInput.setText(bindController.getValidDate());
        securityCodeInput.setText(bindController.getSecurityCode());
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // If no inputs are bound yet there is nothing to save; the text is saved untrimmed and is
        // trimmed only when the user pays.
        if (cardNumberInput == null)
            return;
        final String cardNumber = cardNumberInput.getText().toString();
        final String phone = phoneInput.getText().toString();
        final String validDate = validDateInput.getText().toString();
        final String securityCode = securityCodeInput.getText().toString();
        bindController.setCardInfo(cardNumber, phone, validDate, securityCode);
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    public boolean shouldShowGiveUpDialog() {
        // Follows the flag set by the controller's setLandscape, not this view's own setLandscape.
        return bindController.isLandscape();
    }

    @Override
    public void onPrepareContent() {
    }

    /**
     * Opens the bank card dialog, reusing the cached one if there is one.
     */
    public void rebuildContent() {
        bindController.showBankCardDialog();
    }

    @Override
    public void onContentAttached() {
        supportBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                bindController.showAmountDialog(mode);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                // Fields are trimmed before checking, so a field holding only spaces counts as
                // empty.
                String cardNumber = cardNumberInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                String validDate = validDateInput.getText().toString().trim();
                String securityCode = securityCodeInput.getText().toString().trim();
                // On failure, checkInputs has already shown a toast, so returning here is all that
                // is left to do.
                if (!checkInputs(cardNumber, phone, validDate, securityCode)) {
                    return;
                }

                // Passed in the order number, date, code, phone to match notifyBind.
                bindController.notifyBind(cardNumber, validDate, securityCode, phone);
            }
        });

    }

    @Override
    public void onBindLayoutContent(ViewGroup layout, LinearLayout extraView) {
        supportBankButton = (Button) layout.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
    }

    @Override
    public void onBindContentView(ViewGroup contentView) {
        //内容
        payMoneyText = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "txt_pay_money"));
        cardNumberInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_credit_number"));
        phoneInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_credit_phone"));
        validDateInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_credit_valid"));
        securityCodeInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_credit_code"));
        payButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "btn_pay"));

        // Fills the amount placeholder with the controller's formatted payAmount.
        payMoneyText.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_credit_pay_money"), bindController.getFormattedAmount()));
    }

    @Override
    public void onBindExtraView(ViewGroup extraView) {
        if (isLandscape()) {
            outMoneyTip = (TextView) extraView.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
            cardManageLandButton = (Button) extraView.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage"));

            // The text is filled in even though the tip is hidden right after, so it is ready if
            // the tip is shown later.
            outMoneyTip.setText(activity.getString(ResourceUtil.getStringId(activity,
                    "bdp_paycenter_pay_big_tips"), getFormattedAmount()));

            outMoneyTip.setVisibility(View.GONE);
            cardManageLandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rebuildContent();
                }
            });
        } else {
            cardManageButton = (Button) extraView.findViewById(ResourceUtil.getViewId(activity, "btn_content_card_manage"));
            cardManageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rebuildContent();
                }
            });
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private boolean checkInputs(String cardNumber, String phone, String validDate, String securityCode) {
        // The card checks run before the phone check, so when both are wrong only the card/date
        // error appears; an empty number fails before checkLengths, so its length is never tested.
        if (TextUtils.isEmpty(cardNumber) || !bindController.checkLengths(cardNumber, validDate, securityCode)) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity,
                    "bdp_paycenter_tip_credit_card_codeordate_error"), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The phone is checked only for emptiness, not for length.
        if (phone.length() == 0) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity,
                    "bdp_paycenter_tip_credit_card_notnull_error"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
