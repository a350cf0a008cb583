/*
 * Shows the credit-card choice screen for one CreditCardPayChannel, which acts as its presenter:
 * it reads the formatted amount and the card list from the presenter when binding views, and sends
 * bank-list, pay, other-card and card-manage clicks back to it. Portrait and landscape each get a
 * separate instance, so the selected card survives a rotation only through the presenter's
 * selected index. The click listeners set in onContentAttached use views found in the bind
 * methods, so those methods must run first.
 */
package com.baidu.platformsdk.pay.channel.creditcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;

import java.util.List;

public class CreditCardChooseController extends PayCenterContentController {

	public Button supportBankButton;
	public TextView payMoneyText;
	public BankCardChooseLayout cardChooseLayout;
	public Button payButton;
	public RelativeLayout otherCardLayout;
	public CreditCardPayChannel presenter;
	/**
	 * Passed as the type argument of showCardChooseDialog; the presenter sets it to 1 for the
	 * landscape instance and 0 for portrait.
	 */
	public int selectedIndex = 0;
	public TextView outMoneyTipText;
	public Button landCardManageButton;
	public Button cardManageButton;
	
	@Override
	public int getPortraitContentLayoutId() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
	}

	@Override
	public int getLandscapeContentLayoutId() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
	}

	@Override
	public void onPrepareContent() {
	}

	@Override
	public void onBindLayoutContent(ViewGroup layoutContent,
			LinearLayout bottomLayout) {
		supportBankButton = (Button)layoutContent.findViewById(ResourceUtil.getId(activity, "btn_support_bank"));
	}

	@Override
	public void onBindContentView(ViewGroup contentView) {
		payMoneyText = (TextView)contentView.findViewById(ResourceUtil.getId(activity, "txt_pay_money"));
		cardChooseLayout = (BankCardChooseLayout)contentView.findViewById(ResourceUtil.getId(activity, "cccl_choose"));
		payButton = (Button)contentView.findViewById(ResourceUtil.getId(activity, "btn_pay"));
		otherCardLayout = (RelativeLayout)contentView.findViewById(ResourceUtil.getId(activity, "txt_other_card"));
		// The presenter's amount must be set before binding; its formatted value fills the
		// placeholder of the pay-money string resource.
		payMoneyText.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_credit_pay_money"), presenter.getFormattedAmount()));
		List<BankCard> cards = presenter.getCards();
		// The layout gets the presenter's own list; a later MSG_REFRESH_CARDS pushes it again
		// through onPartOperation.
		cardChooseLayout.setData(cards);
	}
	
	@Override
	public void onBindExtraView(ViewGroup extraView) {
		// In landscape the card-manage action moves to a separate button: the content button stays
		// in place but is invisible, and the converted-amount tip is filled in but hidden.
		if (isLandscape()) {
			outMoneyTipText = (TextView) extraView.findViewById(ResourceUtil.getId(activity, "txt_layout_land_out_money_tip"));
			landCardManageButton = (Button) extraView.findViewById(ResourceUtil.getId(activity, "btn_layout_land_card_manage"));
			cardManageButton = (Button) extraView.findViewById(ResourceUtil.getId(activity, "btn_content_card_manage"));
			outMoneyTipText.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"), rebuildContent()));
			outMoneyTipText.setVisibility(View.GONE);
			cardManageButton.setVisibility(View.INVISIBLE);
			landCardManageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindViews();
				}
			});
		} else {
			cardManageButton = (Button) extraView.findViewById(ResourceUtil.getId(activity, "btn_content_card_manage"));
			cardManageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindViews();
				}
			});
		}
	}

	/**
	 * Formats the presenter's converted amount with PayAmountUtils for the landscape tip text.
	 */
	public String rebuildContent() {
		return PayAmountUtils.formatCentDisplay(presenter.getConvertedAmount());
	}
	
	/**
	 * Opens the presenter's remove-bind dialog, which is built on first use and then reused.
	 */
	public void bindViews() {
		presenter.showRemoveBindDialog();
	}

	//屏幕切换时用到的
	@Override
	public void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Restores the selection that the outgoing instance saved in onExitOldScreenOrientation;
		// initHandler just returns the presenter's selectedIndex.
		cardChooseLayout.setSelectItem(presenter.initHandler());
	}
	
	@Override
	public void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		// Saves the selection before this instance is replaced, so the new instance can restore
		// it.
		presenter.setSelectedIndex(cardChooseLayout.getSelectedIndex());
	}

	@Override
	public void onContentAttached() {
		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				presenter.showCardChooseDialog(selectedIndex);
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				// If nothing is selected the tap is ignored; otherwise the presenter passes the
				// card to its choose listener and goes back.
				BankCard picked = cardChooseLayout.getSelected();
				if (picked == null) {
					return;
				}
				presenter.onCardSelected(picked);
			}
		});
		otherCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				// Reports a cancel to the presenter's choose listener.
				presenter.finishCardChoose();
			}
		});
	}

	@Override
	public void onPartOperation(int what) {
		super.onPartOperation(what);
		switch (what) {
		case CreditCardPayChannel.MSG_REFRESH_CARDS:
			// Only MSG_REFRESH_CARDS is handled: the layout reloads the presenter's current list,
			// and other codes go only to the base class.
			cardChooseLayout.setData(presenter.getCards());
			break;
		}
	}

	@Override
	public void onPartOperationUnCurrShowViewCtrl(int what) {
		super.onPartOperationUnCurrShowViewCtrl(what);
	}

	public void setSelectedIndex(int selectIndex){
		selectedIndex = selectIndex;
	}
	
	public CreditCardChooseController(ViewControllerManager manager, CreditCardPayChannel presenter) {
		super(manager, presenter);
		this.presenter = presenter;
		// The content layout is fixed here; the presenter sets the extra layout and the
		// orientation after construction.
		setContentLayoutId(ResourceUtil.getLayoutId(activity, "bdp_paycenter_paycontent_credit_choose"));
	}

}
