/*
 * Runs the cash-card binding form: it binds the amount label, four input fields and the pay button
 * from the inflated layout, and on pay it trims the inputs, checks them, and hands them to
 * CashCardPayChannel.submitCardBind. Views are found in the onBind* callbacks, and click listeners
 * are attached later in onContentAttached, so binding must come first. Typed form text does not
 * stay in this controller across rotation. Before the old orientation is torn down, card number
 * and phone text are saved into the channel, and the controller for the new orientation reads them
 * back. The support-bank and card-manage buttons open dialogs that the channel owns and reuses.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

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

public class CashCardBindController extends PayCenterContentController {
    public TextView txtPayMoney;


    public EditText cardNumberEdit;

    public EditText phoneEdit;

    public EditText idCardEdit;

    public EditText realNameEdit;

    public Button btnPay;
    //支持银行卡列表按钮
    public Button btnSupportBank;

    public TextView txtOutMoneyTip;
    public Button btnLandCardManage;

    public Button btnContentCardManage;

    /**
     * 0 for portrait and 1 for landscape, as set by CashCardPayChannel; it is passed unchanged to
     * the channel's add-card dialog.
     */
    public int orientation;

    /**
     * Kept with the concrete type so that channel-only methods such as submitCardBind,
     * isValidCardNumber and setPayer can be called.
     */
    public CashCardPayChannel channel;

    public CashCardBindController(ViewControllerManager vcm, CashCardPayChannel channel) {
        super(vcm, channel);
        this.channel = channel;
    }


    @Override
    public void onBindContentView(ViewGroup contentView) {
        // Ids are resolved by name at runtime, and these fields are used later without null
        // checks, so the content layout must contain every one of these ids.
        txtPayMoney = contentView.findViewById(ResourceUtil.getViewId(activity, "txt_pay_money"));
        cardNumberEdit = contentView.findViewById(ResourceUtil.getViewId(activity, "edt_card_number"));
        phoneEdit = contentView.findViewById(ResourceUtil.getViewId(activity, "edt_card_phone"));
        idCardEdit = contentView.findViewById(ResourceUtil.getViewId(activity, "edt_id_card"));
        realNameEdit = contentView.findViewById(ResourceUtil.getViewId(activity, "edt_realname"));
        btnPay = contentView.findViewById(ResourceUtil.getViewId(activity, "btn_pay"));
        // The channel's formatted amount text is substituted into the localized format string.
        txtPayMoney.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_credit_pay_money"),
                channel.getAmountText()));
    }

    @Override
    public void onBindLayoutContent(ViewGroup contentView, LinearLayout contentLayout) {
        // The support-bank button is looked up in the surrounding body layout; it gets its
        // listener only in onContentAttached.
        btnSupportBank = contentView.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
    }

    @Override
    public void onBindExtraView(ViewGroup vgpExtra) {
        // The landscape and portrait extra layouts hold different manage buttons, so only the
        // fields for the current orientation are assigned and the others stay null.
        if (isLandscape()) {
            txtOutMoneyTip = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
            btnLandCardManage = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage"));

            // The tip text is filled from formatAmount, but the view starts hidden.
            txtOutMoneyTip.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"),
                    formatAmount()));
            txtOutMoneyTip.setVisibility(View.GONE);

            btnLandCardManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both manage buttons end in the same place: rebuildContent opens the
                    // channel's bank card management dialog.
                    rebuildContent();
                }
            });
        } else {
            btnContentCardManage = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "btn_content_card_manage"));
            btnContentCardManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rebuildContent();
                }
            });
        }
    }

    @Override
    public void onPrepareContent() {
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
        // The give-up confirmation is wanted only after the channel's bindDone flag has been set
        // through setBindDone(true).
        return channel.isBindDone();
    }

    public String formatAmount() {
        return PayAmountUtils.formatCentDisplay(channel.getAmount());
    }

    @Override
    public void onContentAttached() {
        btnSupportBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                channel.showAddCardDialog(orientation);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                // Inputs are trimmed before validation and submission, so whitespace alone counts
                // as empty; for example, "  " becomes "" and is rejected.
                String vcardNoText = cardNumberEdit.getText().toString().trim();
                String vcardPhoneText = phoneEdit.getText().toString().trim();
                String vcardVInput = idCardEdit.getText().toString().trim();
                String vcardNameInput = realNameEdit.getText().toString().trim();

                //1.校验输入
                if (!checkCardInfo(vcardNoText, vcardPhoneText, vcardVInput, vcardNameInput)) {
                    return;
                }

                // The trimmed values are passed in form order: card number, phone, id card, real
                // name.
                channel.submitCardBind(vcardNoText, vcardPhoneText, vcardVInput, vcardNameInput);

            }
        });
    }

    public void rebuildContent() {
        channel.showBankCardDialog();
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // If content was never bound, the edit fields are not there yet and nothing needs
        // restoring.
        if (!isInitialized()) { //若未进行过界面初始化，此时无需恢复输入内容
            return;
        }
        // The card number field is filled from payerName, which onExitOldScreenOrientation loaded
        // with card number text. The id card and real name fields are not carried across rotation.
        cardNumberEdit.setText(channel.getPayerName());
        phoneEdit.setText(channel.getPayerPhone());

    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // A null field means the content was never bound, so there is no text to save.
        if (cardNumberEdit == null) {
            return;
        }
        String cardNumberText = cardNumberEdit.getText().toString();
        String phoneText = phoneEdit.getText().toString();
        // The text is parked in the channel because the channel builds a separate controller
        // instance for each orientation.
        channel.setPayer(cardNumberText, phoneText);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast. The card
     * number must be non-empty and accepted by isValidCardNumber; after that, phone, id card and
     * real name must each be non-empty. Example: a valid number with an empty phone shows only the
     * phone toast.
     */
    private boolean checkCardInfo(String cardNumberText, String phoneText, String vcardVInput, String vcardNameInput) {
        if (TextUtils.isEmpty(cardNumberText) || !channel.isValidCardNumber(cardNumberText)) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity,
                    "bdp_paycenter_yibao_cash_card_no_error"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The phone text is already trimmed and never null here, so this length test works as an
        // emptiness check.
        if (phoneText.length() == 0) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity,
                    "bdp_paycenter_yibao_cash_card_notnull_phoneno_error"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(vcardVInput)) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity,
                    "bdp_paycenter_yibao_cash_card_notnull_id_error"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(vcardNameInput)) {
            Toast.makeText(activity, ResourceUtil.getStringId(activity,
                    "bdp_paycenter_yibao_cash_card_notnull_real_name_error"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
