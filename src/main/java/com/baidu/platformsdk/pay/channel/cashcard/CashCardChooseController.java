/*
 * Shows the list of bound cash cards for one orientation, with the amount label, a pay button, an
 * other-card entry and card-management buttons. Card data and the selected position live in
 * CashCardChooseChannel. BankCardChooseLayout is filled from channel.getBankCards at bind time,
 * and again whenever the channel issues CASH_CARD_CHOOSE_PAGE. The selected index is copied to and
 * from the channel around rotation. Pay hands the selected card to channel.onCardSelected, and the
 * other-card entry calls onCardChooseCancel. Views are bound in the onBind* callbacks before
 * onContentAttached adds listeners.
 */
package com.baidu.platformsdk.pay.channel.cashcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;
import com.baidu.platformsdk.resource.ResourceUtil;

public class CashCardChooseController extends PayCenterContentController {

    public CashCardChooseChannel channel;

    public TextView txtPayMoney;


    public BankCardChooseLayout cardChooseLayout;

    public RelativeLayout otherCardLayout;

    public Button btnContentCardManage;

    public Button btnPay;

    //支持银行卡列表按钮
    public Button btnSupportBank;

    public int orientation;

    public TextView txtLandOutMoneyTip;
    public Button btnLandCardManage;

    public CashCardChooseController(ViewControllerManager vcm, CashCardChooseChannel channel) {
        super(vcm, channel);
        this.channel = channel;
        // The content layout is fixed here for both orientations, while the extra layout is chosen
        // by the channel.
        setContentLayoutId(ResourceUtil.getLayoutId(activity, "bdp_paycenter_paycontent_cashcard_choose"));
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores the selection saved by the previous orientation's controller; cardChooseLayout
        // must already be bound when this runs.
        cardChooseLayout.setSelectItem(channel.getSelectIndex());
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Saves the selection into the channel before this controller is replaced.
        channel.setSelectIndex(cardChooseLayout.getSelectedIndex());
    }

    @Override
    public void onPartOperation(int viewOpertion) {
        super.onPartOperation(viewOpertion);
        // Other operation codes are handled only by the superclass.
        if (viewOpertion == CashCardChooseChannel.CASH_CARD_CHOOSE_PAGE) {
            cardChooseLayout.setData(channel.getBankCards());
        }
    }

    @Override
    public void onPartOperationUnCurrShowViewCtrl(int viewOpertion) {
        super.onPartOperationUnCurrShowViewCtrl(viewOpertion);
    }

    @Override
    public void onBindContentView(ViewGroup contentView) {
        txtPayMoney = contentView.findViewById(ResourceUtil.getViewId(activity, "txt_pay_money"));
        cardChooseLayout = contentView.findViewById(ResourceUtil.getViewId(activity, "cccl_choose"));
        btnPay = contentView.findViewById(ResourceUtil.getViewId(activity, "btn_pay"));
        otherCardLayout = contentView.findViewById(ResourceUtil.getViewId(activity, "txt_other_card"));

        txtPayMoney.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_credit_pay_money"),
                channel.getAmountText()));
        // The list is also filled at bind time, so cards appear before any CASH_CARD_CHOOSE_PAGE
        // operation.
        cardChooseLayout.setData(channel.getBankCards());
    }

    @Override
    public void onBindLayoutContent(ViewGroup contentView, LinearLayout contentLayout) {
        btnSupportBank = contentView.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
    }

    @Override
    public void onBindExtraView(ViewGroup vgpExtra) {
        if (isLandscape()) {
            txtLandOutMoneyTip = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
            btnLandCardManage = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage"));
            // In landscape the content manage button is looked up too, but it is made INVISIBLE,
            // which keeps its layout space; the landscape manage button takes the clicks.
            btnContentCardManage = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "btn_content_card_manage"));

            // The tip is filled from formatFee, the channel's clamped fee, and starts hidden.
            txtLandOutMoneyTip.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"),
                    formatFee()));
            txtLandOutMoneyTip.setVisibility(View.GONE);
            btnContentCardManage.setVisibility(View.INVISIBLE);
            btnLandCardManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });
        } else {
            btnContentCardManage = vgpExtra.findViewById(ResourceUtil.getViewId(activity, "btn_content_card_manage"));
            btnContentCardManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });
        }
    }

    @Override
    public void onPrepareContent() {

    }

    @Override
    public void onContentAttached() {

        btnSupportBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                // The orientation set by the channel (0 portrait, 1 landscape) is what the
                // add-card dialog is first built with.
                channel.showAddCardDialog(orientation);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                BankCard selectCard = cardChooseLayout.getSelected();
                // With no selected card the click is ignored and no message is shown.
                if (selectCard == null) {
                    return;
                }
                channel.onCardSelected(selectCard);
            }
        });
        otherCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                // Choosing another card is reported to the caller as a cancel, which also
                // navigates back when a listener is set.
                channel.onCardChooseCancel();
            }
        });
    }

    /**
     * Opens the channel's bank card management dialog; both manage buttons call this.
     */
    public void bindViews() {
        channel.showBankCardDialog();
    }


    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    public String formatFee() {
        return PayAmountUtils.formatCentDisplay(channel.getFee());
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
