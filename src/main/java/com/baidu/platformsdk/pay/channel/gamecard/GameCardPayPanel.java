/*
 * Builds the game card payment panel: a row of card types, a flow of amount buttons for the
 * selected card, and inputs for card number and password. selectedCard and selectedAmount are
 * indexes shared by every view. Card and amount views use their index as view id, and bindViews
 * repaints everything from those two fields. bindViews needs the views found in onBindContentView
 * and the card items added in onBindLayoutContent; onContentAttached wires the pay button and then
 * calls it. Pressing pay checks both input lengths against the model's lists, then passes the
 * indexes and the inputs to selectPayItem. Across an orientation change, the selection and the
 * typed text are parked in a PayErrorInfo on the model and restored.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.InputUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public class GameCardPayPanel extends PayCenterContentController {
	/**
	 * Index of the card type, matched against the ids of the card item views.
	 */
	public int selectedCard = 0;// 选中的卡类型
	/**
	 * Index into amountOptions, matched against the ids of the amount buttons; it is an index, not
	 * an amount value.
	 */
	public int selectedAmount = 0;// 面额

	public TextView selectTitleView;
	public TextView contentView;
	public LinearLayout currItemsLayout;
	public TextView currItemNameView;
	public ViewGroup cardListLayout;
	public String[] amountOptions;
	public BDPFlowLayout amountLayout;
	public TextView surplusInfoView;
	public LinearLayout surplusInfoLayout;
	public TextView tipView;
	public EditText cardNumberInput;
	public EditText cardPwdInput;
	public Button payButton;

	public GameCardPayController model;
	public ScrollView listScroll;

	public GameCardPayPanel(ViewControllerManager controllerManager,
			GameCardPayController model) {
		super(controllerManager, model);
		this.model = model;
	}

	private void updateTitle() {
		// Both texts depend on the selected card, so this runs after each card change through
		// bindViews.
		selectTitleView.setText(model.buildSelectCardTip(selectedCard));
		contentView.setText(model.buildMoneyUnitText(selectedCard));
	}

	private void addContentView() {
		// The result of initHandler only toggles the surplus-info row: shown on true, hidden on
		// false.
		boolean success = model.initHandler();
		if (!success) {
			surplusInfoLayout.setVisibility(View.GONE);
		} else {
			surplusInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	private void clearContent() {
		// The two inputs are reconfigured through InputUtils only when getScreenOrientation
		// returns 1; otherwise they are left as they are.
		if (DeviceUtils.getScreenOrientation(activity) == 1) {
			InputUtils.configureInput(cardNumberInput, activity);
			InputUtils.configureInput(cardPwdInput, activity);
		}
	}

	private void buildAmountButtons() {
		// The buttons are rebuilt from scratch each time. Old buttons are removed, and each new
		// button's id is its index, which setAmountSelectBg later reads back as selectedAmount.
		// For example, with three amounts and selectedAmount 1, only the second button gets the
		// selected background.
		amountOptions = model.getAmountTexts(selectedCard);
		amountLayout.removeAllViews();
		for (int i = 0; i < amountOptions.length; i++) {

			TextView amountView = (TextView) inflater.inflate(
					ResourceUtil.getLayoutId(activity, ("bdp_paycenter_item_game_amount")), null);
			amountView.setId(i);
			amountView.setText(String.format(ResourceUtils.getString(activity,
					"bdp_paycenter_pay_money_unit"), amountOptions[i]));
			amountView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAmountView(GameCardPayPanel.this, v);

				}
			});
			amountLayout.addView(amountView);
			if (i == selectedAmount) {
				setAmountSelectBg(amountView);
			}
		}
	}

	private boolean hasSingleOption(List<Integer> list) {
		// True only for a non-null list holding exactly one length; the hints add a concrete
		// length only in that case.
		return list != null && list.size() == 1;
	}

	private void refreshInputHints() {
		refreshCardNumberHint();
		refreshCardPwdHint();
	}

	private void refreshCardNumberHint() {
		// 清空卡号
		cardNumberInput.setText("");
		// The getCardAmounts list is used as the allowed card-number lengths, the same list that
		// checkCardNumber validates against. For example, a single entry of 16 appends the
		// formatted length tip in parentheses, while two entries add nothing.
		List<Integer> cardNumberLengthList = model
				.getCardAmounts(selectedCard);
		StringBuffer hint = new StringBuffer(ResourceUtils.getString(activity , "bdp_paycenter_pay_card_number_limit"));
		if (hasSingleOption(cardNumberLengthList)) {
			hint.append("("+String.format(ResourceUtils.getString(activity ,
					"bdp_paycenter_tip_card_number"),
					cardNumberLengthList.get(0))+")");
		}
		cardNumberInput.setHint(hint);
		cardNumberInput.setHintTextColor(ResourceUtils
				.getColor(activity, "bdp_color_text_hint"));
	}

	private void refreshCardPwdHint() {
		// 清空密码
		cardPwdInput.setText("");
		// Password lengths come from getPresetAmounts, the same list that checkCardPwd validates
		// against.
		List<Integer> cardPwdLengthList = model.getPresetAmounts(selectedCard);
		StringBuffer hint = new StringBuffer(ResourceUtils.getString(activity , "bdp_paycenter_pay_card_pwd_limit"));
		if (hasSingleOption(cardPwdLengthList)) {
			hint.append("("+String.format(ResourceUtils.getString(activity ,
					"bdp_paycenter_tip_card_pass"),
					cardPwdLengthList.get(0))+")");
		}
		cardPwdInput.setHint(hint);
		cardPwdInput.setHintTextColor(ResourceUtils
				.getColor(activity, "bdp_color_text_hint"));
	}

	public String rebuildContent() {
		// Title of the selected card, shown in the compact row while soft input mode is on.
		return model.getPayItemTitle(selectedCard);
	}

	public void bindViews() {
		View child;
		int paddingBottom, paddingTop, paddingRight, paddingLeft;
		// Card item ids equal their index, so the item whose id equals selectedCard is highlighted
		// and all others are reset. Padding is read first and set again after the background
		// change, because changing a background can replace a view's padding.
		for (int i = 0; i < cardListLayout.getChildCount(); i++) {
			child = cardListLayout.getChildAt(i);
			paddingBottom = child.getPaddingBottom();
			paddingTop = child.getPaddingTop();
			paddingRight = child.getPaddingRight();
			paddingLeft = child.getPaddingLeft();
			if (child.getId() == selectedCard) {
				((TextView) child).setTextColor(Color.WHITE);// 白色
				child.setBackgroundResource(ResourceUtil.getDrawableId(activity,("bdp_paycenter_selector_info")));
				((TextView) child).setGravity(Gravity.CENTER);
				child.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			} else {
				((TextView) child).setTextColor(Color.BLACK);// 黑色
				child.setBackgroundColor(Color.TRANSPARENT);
				((TextView) child).setGravity(Gravity.CENTER);
				child.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
		}
		// After the card row is repainted, every card-dependent part is refreshed;
		// refreshInputHints also empties both inputs.
		buildAmountButtons();
		showCardInfo(selectedCard);
		refreshInputHints();
		updateTitle();
		clearContent();
	}

	@Override
	public void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Restores what onExitOldScreenOrientation stored: errorCode carries the card index,
		// resultCode the amount index, message the card number and detail the password. bindViews
		// runs before the text is put back, because its hint refresh clears both inputs.
		if (isInitialized() && model.getPayInfo() != null) {
			PayErrorInfo info = model.getPayInfo();
			selectedCard = info.errorCode;
			selectedAmount = info.resultCode;
			bindViews();
			cardNumberInput.setText(info.message);
			cardPwdInput.setText(info.detail);
		}
	}

	@Override
	public void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		// The PayErrorInfo fields serve here only as slots for the panel state.
		PayErrorInfo info = new PayErrorInfo();
		info.message = cardNumberInput.getText().toString();
		info.detail = cardPwdInput.getText().toString();
		info.errorCode = selectedCard;
		info.resultCode = selectedAmount;
		model.setPayInfo(info);

	}

	@Override
	public int getLandscapeContentLayoutId() {
		return ResourceUtil.getLayoutId(activity,("bdp_paycenter_pay_body_game_card_landscape"));
	}

	@Override
	public int getPortraitContentLayoutId() {
		// Nine or more card types use the full portrait layout; fewer use the smallcard layout.
		if (model.getItemCount() >= 9) {
			return ResourceUtil.getLayoutId(activity,("bdp_paycenter_pay_body_game_card"));
		}
		return ResourceUtil.getLayoutId(activity,("bdp_paycenter_pay_body_game_card_smallcard"));
	}

	@Override
	public void onBindLayoutContent(ViewGroup root,
			LinearLayout butOperationLayout) {
		cardListLayout = (ViewGroup) root.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_layout_game_card_list"));
		// Card items are added here, so bindViews can later style them by id.
		addCardItems(cardListLayout);
	}

	@Override
	public void onBindContentView(ViewGroup contentContainer) {
		amountLayout = (BDPFlowLayout) contentContainer.findViewById(ResourceUtil.getId(activity,
						("bdp_paycenter_layout_line_feed_panel")));
		selectTitleView = (TextView) contentContainer.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_tv_tip_select_title"));
		contentView = (TextView) contentContainer.findViewById(ResourceUtil.getId(activity,
				("bdp_paycenter_tv_tip_select_content")));
		surplusInfoLayout = (LinearLayout) contentContainer.findViewById(ResourceUtil.getId(activity,
				("bdp_paycenter_layout_tip_pay_surplus_info")));
		surplusInfoView = (TextView) contentContainer.findViewById(ResourceUtil.getId(activity,
				("bdp_paycenter_tv_tip_pay_surplus_info")));
		tipView = (TextView) contentContainer.findViewById(ResourceUtil.getId(activity,
				("bdp_paycenter_tv_tip_sweet_info")));
		cardNumberInput = (EditText) contentContainer.findViewById(ResourceUtil.getId(
				activity, ("bdp_paycenter_et_card_number")));
		cardPwdInput = (EditText) contentContainer.findViewById(ResourceUtil.getId(
				activity, ("bdp_paycenter_et_card_password")));
		payButton = (Button) contentContainer.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_btn_game_card_pay"));

	}

	@Override
	public void onBindExtraView(ViewGroup contentContainer) {
		// These views are looked up, and the soft-input listener registered, only in portrait;
		// updateInputVisibility depends on them.
		if (!isLandscape()) {
			listScroll = (ScrollView) contentContainer.findViewById(ResourceUtil.getId(activity,"bdp_paycenter_layout_list_parent_sc"));
			currItemsLayout = (LinearLayout) contentContainer.findViewById(ResourceUtil.getId(activity,"bdp_paycenter_layout_curr_items"));
			currItemNameView = (TextView) contentContainer.findViewById(ResourceUtil.getId(activity,"bdp_paycenter_tv_curr_item_name"));
			setOnPortraitInputSoftModeListener(new ScreenSizeObRelativeLayout.OnInputSoftModeListener() {
				@Override
				public void onInputSoftMode(boolean isSoftMode) {
					applyInputSoftMode(GameCardPayPanel.this, isSoftMode);
				}
			});
		}
	}

	private void updateInputVisibility(boolean isSoftMode) {
		currItemNameView.setText(rebuildContent());
		// While soft input mode is on, the card list is hidden and the current-item row is shown;
		// otherwise the reverse.
		listScroll.setVisibility(isSoftMode ? View.GONE : View.VISIBLE);
		currItemsLayout.setVisibility(isSoftMode ? View.VISIBLE : View.GONE);
	}

	private boolean checkCardPwd(String cardPwd) {

		List<Integer> pwdLengths = model.getPresetAmounts(selectedCard);
		// An empty input and a length that isCodeInList does not accept both produce the same
		// toast and return false.
		if (TextUtils.isEmpty(cardPwd)) {
			Toast.makeText(
					activity,
					ResourceUtil.getString(activity, ("bdp_paycenter_pay_card_pwd_error")),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (PayCodeUtils.isCodeInList(cardPwd.length(), pwdLengths)) {
			return true;
		} else {
			Toast.makeText(
					activity,
					ResourceUtil.getString(activity, ("bdp_paycenter_pay_card_pwd_error")),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private boolean checkCardNumber(String cardNumber) {

		List<Integer> cardNumbers = model.getCardAmounts(selectedCard);
		// Follows the same rules as checkCardPwd, using the getCardAmounts list and the
		// card-number error text.
		if (TextUtils.isEmpty(cardNumber)) {
			Toast.makeText(
					activity,
					ResourceUtil.getString(activity, ("bdp_paycenter_pay_card_number_error")),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (PayCodeUtils.isCodeInList(cardNumber.length(), cardNumbers)) {
			return true;
		} else {
			Toast.makeText(
					activity,
					ResourceUtil.getString(activity, ("bdp_paycenter_pay_card_number_error")),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void onContentAttached() {
		addContentView();
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// handlePayClick is called on the clicked view before any validation runs.
				handlePayClick(GameCardPayPanel.this, v);
				String cardNumber = getCardNumberInput(GameCardPayPanel.this).getText().toString().trim();
				String cardPwd = getCardPwdInput(GameCardPayPanel.this).getText().toString().trim();
				// The && stops at a bad card number, so only one toast shows and the password is
				// not checked.
				if(checkCardNumberStatic(GameCardPayPanel.this, cardNumber) 
						&& checkPwdStatic(GameCardPayPanel.this, cardPwd)){
					// The model receives indexes rather than amounts, together with the trimmed
					// inputs.
					getModel(GameCardPayPanel.this).selectPayItem(getSelectedCard(GameCardPayPanel.this), getSelectedAmount(GameCardPayPanel.this), cardNumber, cardPwd);
				}
			}
		});
		// bindViews runs after the listener is attached and renders the initial selection.
		bindViews();

	}

	public void addCardItems(ViewGroup itemParentView) {
		for (int i = 0; i < model.getItemCount(); i++) {
			TextView itemView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(activity,("bdp_paycenter_item_game_card")), null);
			// The index becomes the view id, which the click handler and bindViews read back.
			itemView.setId(i);
			itemView.setText(model.getPayItemTitle(i));
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelectedCard(GameCardPayPanel.this, v.getId());
					// Choosing a card resets the amount to the model's default index for that
					// card, instead of keeping the previous amount index.
					setSelectedAmount(GameCardPayPanel.this, getModel(
							GameCardPayPanel.this).findDefaultIndex(
							getSelectedCard(GameCardPayPanel.this)));
					bindViews();
				}
			});
			itemParentView.addView(itemView);
		}
	}

	@Override
	public void onPrepareContent() {
		// Sets the starting amount index before the buttons are built from it.
		selectedAmount = model.findDefaultIndex(selectedCard);
	}

	private void setAmountSelectBg(View v) {
		// The view id is the amount index, so this call both records the choice and highlights it.
		selectedAmount = v.getId();
		amountLayout.setViewClickBg(v);
		String tip;
		// isAmountEnough picks between the two surplus tips. The bold colour span skips the first
		// and last characters; for example, a 12-character tip is styled from index 1 to 11.
		if (model.isAmountEnough(selectedCard, v.getId())) {
			tip = ResourceUtils.getString(activity, "bdp_paycenter_tip_pay_info_inaccount");
		} else {
			tip = ResourceUtils.getString(activity, "bdp_paycenter_tip_unpay_info_inaccount");
		}
		PayTips.applyBoldColorSpan(surplusInfoView, tip,
				ResourceUtils.getColor(activity, "bdp_color_666666"), 1,
				tip.length() - 1);
	}

	private void showCardInfo(int selectedCard) {
		String tAmountHint = ResourceUtils.getString(activity,
				"bdp_paycenter_tip_card_info_title");
		// The colour span covers only the title prefix, from 0 to its length; the card key
		// appended after it keeps the default colour.
		String buffer = tAmountHint + model.getPayItemKey(selectedCard);
		PayTips.applyColorSpan(tipView, buffer,
				ResourceUtils.getColor(activity, "bdp_color_ff3300"), 0,
				tAmountHint.length());
	}

	/**
	 * These static wrappers let the anonymous listeners reach the panel's private methods and
	 * fields.
	 */
	public static void selectAmountView(GameCardPayPanel panel, View v) {
		panel.setAmountSelectBg(v);
	}

	public static int setSelectedCard(GameCardPayPanel panel, int selectedCard) {
		panel.selectedCard = selectedCard;
		return selectedCard;
	}

	public static int setSelectedAmount(GameCardPayPanel panel,int selectedAmount) {
		panel.selectedAmount = selectedAmount;
		return selectedAmount;
	}

	public static int getSelectedCard(GameCardPayPanel panel) {
		return panel.selectedCard;
	}

	public static GameCardPayController getModel(GameCardPayPanel panel) {
		return panel.model;
	}

	public static int getSelectedAmount(GameCardPayPanel panel) {
		return panel.selectedAmount;
	}

	public static void handlePayClick(GameCardPayPanel panel, View v) {
		panel.doMoreClickLimit(v);
	}

	public static EditText getCardNumberInput(GameCardPayPanel panel) {
		return panel.cardNumberInput;
	}

	public static EditText getCardPwdInput(GameCardPayPanel panel) {
		return panel.cardPwdInput;
	}

	public static boolean checkCardNumberStatic(GameCardPayPanel panel , String cardNumber){
		return panel.checkCardNumber(cardNumber);
	}
	
	public static boolean checkPwdStatic(GameCardPayPanel panel , String cardPwd){
		return panel.checkCardPwd(cardPwd);
	}
	
	public static void applyInputSoftMode(GameCardPayPanel panel, boolean isSoftMode){
		panel.updateInputVisibility(isSoftMode);
	}
}
