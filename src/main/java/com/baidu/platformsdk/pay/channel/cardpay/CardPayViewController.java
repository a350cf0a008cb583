/*
 * Builds and drives the card-pay form: a list of card channels, a flow of amount buttons, card
 * number and password fields, and a pay button, all filled from a CardPayScreen. The selection is
 * two indexes: selectedCard into the screen's filtered channels and selectedAmount into that
 * channel's amounts. rebuildContent redraws everything from these indexes on attach, after a card
 * click and after an orientation change. The pay button checks input lengths against the channel's
 * allowed lengths before calling screen.selectCard. onExitOldScreenOrientation saves the indexes
 * and typed text into the screen, and onEnterNewScreenOrientation restores them.
 */
package com.baidu.platformsdk.pay.channel.cardpay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.InputUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public class CardPayViewController extends PayCenterContentController {

    /**
     * Index into the screen's filtered channels; it matches the view id given to each card item.
     */
    public int selectedCard = 0;
    /**
     * Index into the selected channel's amounts; it matches the view id of each amount item.
     */
    public int selectedAmount = 0;

    public CardPayScreen screen;

    public TextView sweetInfoView;
    public BDPFlowLayout amountFlowLayout;
    public TextView selectTitleView;
    public TextView contentView;
    public LinearLayout surplusLayout;
    public TextView surplusView;

    public Button payButton;

    /**
     * Formatted amount strings for the selected card, rebuilt by populateAmounts.
     */
    public String[] amounts;
    public EditText cardNumberInput;
    public EditText cardPwdInput;
    public ViewGroup cardListContainer;

    public CardPayViewController(ViewControllerManager controllerManager, CardPayScreen screen) {
        super(controllerManager, screen);
        this.screen = screen;
    }

    @Override
    public void onPrepareContent() {
        // Picks the default amount for card 0 before the views are built.
        selectedAmount = screen.getSelectedAmountIndex(selectedCard);
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    public void onBindLayoutContent(final ViewGroup landcapeContent,
                                    LinearLayout portraitContent) {
        // The card list is found only in the first content group; portrait content is not used
        // here.
        cardListContainer = (ViewGroup) landcapeContent.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_game_card_list"));
        populateCardList(cardListContainer);
    }

    @Override
    public void onBindContentView(ViewGroup contentLayout) {
        amountFlowLayout = (BDPFlowLayout) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));
        selectTitleView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_title"));
        contentView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        surplusLayout = (LinearLayout) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        surplusView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_pay_surplus_info"));
        sweetInfoView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_sweet_info"));
        cardNumberInput = (EditText) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_card_number"));
        cardPwdInput = (EditText) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_card_password"));
        payButton = (Button) contentLayout.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_game_card_pay"));
    }

    private void addContentView() {
        // The surplus line is shown only in simple mode, where the fixed minimum can be compared
        // with the card value.
        if (!screen.initHandler()) {
            surplusLayout.setVisibility(View.GONE);
        } else {
            surplusLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindExtraView(ViewGroup extraContent) {
    }

    @Override
    public void onContentAttached() {
        addContentView();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                // Reads and validates the inputs, then forwards the selection to the screen.
                bindViews();
            }
        });
        // Draws the initial state from the current indexes.
        rebuildContent();
    }

    public void populateCardList(ViewGroup cardListContainer) {
        TextView itemView;
        for (int i = 0; i < screen.getChannelCount(); i++) {
            itemView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_card"),
                    null);
            // The channel index is stored as the view id so the click handler can read it back.
            itemView.setId(i);
            itemView.setText(screen.getChannelLabel(i));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCard = v.getId();
                    // Switching card resets the amount to that card's default, since amount
                    // indexes differ per channel.
                    selectedAmount = screen.getSelectedAmountIndex(selectedCard);
                    rebuildContent();
                }
            });
            cardListContainer.addView(itemView);
        }
    }

    public void rebuildContent() {
        int paddingRight;
        int paddingLeft;
        int paddingTop;
        int paddingBottom;
        TextView card;
        int i;
        for (i = 0; i < cardListContainer.getChildCount(); i++) {
            card = (TextView) cardListContainer.getChildAt(i);
            // Padding is read before the background changes and then reapplied, because setting a
            // background on an Android view can replace its padding.
            paddingRight = card.getPaddingRight();
            paddingLeft = card.getPaddingLeft();
            paddingTop = card.getPaddingTop();
            paddingBottom = card.getPaddingBottom();
            if (card.getId() == selectedCard) {
                card.setTextColor(Color.WHITE);
                card.setBackgroundResource(ResourceUtil.getDrawableId(activity, "bdp_paycenter_selector_info"));
                card.setGravity(Gravity.CENTER);
                card.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                card.setTextColor(Color.BLACK);
                card.setBackgroundColor(Color.TRANSPARENT);
                card.setGravity(Gravity.CENTER);
                card.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
        // Order matters: amounts first (which also update the surplus text), then card info, then
        // hints (which empty both fields), then titles. In portrait the inputs are reset last.
        populateAmounts();
        showCardInfo(selectedCard);
        updateHints();
        updateTitle();
        clearContent();
    }

    private void populateAmounts() {
        this.amounts = screen.getAmountStrings(selectedCard);
        // Old amount buttons are removed so that switching card does not stack lists.
        amountFlowLayout.removeAllViews();
        for (int i = 0; i < this.amounts.length; i++) {
            TextView itemView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"),
                    null);
            itemView.setId(i);
            itemView.setText(String.format(ResourceUtils.getString(activity, "bdp_paycenter_pay_money_unit"), this.amounts[i]));
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setAmountSelectBg(v);
                }
            });
            amountFlowLayout.addView(itemView);
            // Highlights the preselected amount; an index of -1 or past the end leaves nothing
            // highlighted.
            if (i == selectedAmount) {
                setAmountSelectBg(itemView);
            }
        }
    }

    private void setAmountSelectBg(View v) {
        // Stores the clicked item's index as the amount selection, so the pay button submits it.
        selectedAmount = v.getId();
        amountFlowLayout.setViewClickBg(v);
        String pay_info;
        // The surplus text differs depending on whether this card value reaches the screen's
        // minimum.
        if (screen.isAmountEnough(selectedCard, v.getId())) {
            pay_info = ResourceUtils.getString(activity, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            pay_info = ResourceUtils.getString(activity, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        // Colours the span from character 1 to the one before the last.
        PayTips.applyColorSpanInclusive(surplusView, pay_info, ResourceUtils.getColor(activity, "bdp_color_666666"), 1, pay_info.length() - 1);
    }

    private void showCardInfo(int index) {
        String card_info_title = ResourceUtils.getString(activity, "bdp_paycenter_tip_card_info_title");
        // Builds the title followed by the channel's tips; only the title part is coloured.
        String sweet_info = new StringBuilder(card_info_title).append(screen.getChannelName(index)).toString();
        PayTips.applyColorSpan(sweetInfoView, sweet_info,
                ResourceUtils.getColor(activity, "bdp_color_ff3300"), 0, card_info_title.length());
    }

    private void updateHints() {
        updateCardNumberHint();
        updateCardPwdHint();
    }

    private void updateCardNumberHint() {
        // Any typed number is cleared whenever the hint is rebuilt, e.g. on a card switch.
        cardNumberInput.setText("");
        List<Integer> lengths = screen.getCardNumberLengths(selectedCard);
        StringBuffer sb = new StringBuffer(ResourceUtils.getString(activity, "bdp_paycenter_pay_card_number_limit"));
        // The exact length is added to the hint only when one length is allowed; with several
        // lengths or a null list, only the general hint is shown.
        if (hasSingleOption(lengths)) {
            sb.append("(" + String.format(ResourceUtils.getString(activity, "bdp_paycenter_tip_card_number"),
                    lengths.get(0)) + ")");
        }
        cardNumberInput.setHint(sb);
        cardNumberInput.setHintTextColor(ResourceUtils.getColor(activity, "bdp_color_text_hint"));
    }

    private void updateCardPwdHint() {
        // Any typed password is cleared whenever the hint is rebuilt, e.g. on a card switch.
        cardPwdInput.setText("");
        List<Integer> lengths = screen.getCardPwdLengths(selectedCard);
        StringBuffer sb = new StringBuffer(ResourceUtils.getString(activity, "bdp_paycenter_pay_card_pwd_limit"));
        // The exact length is added to the hint only when one length is allowed; with several
        // lengths or a null list, only the general hint is shown.
        if (hasSingleOption(lengths)) {
            sb.append("(" + String.format(ResourceUtils.getString(activity, "bdp_paycenter_tip_card_pass"),
                    lengths.get(0)) + ")");
        }
        cardPwdInput.setHint(sb);
        cardPwdInput.setHintTextColor(ResourceUtils.getColor(activity, "bdp_color_text_hint"));
    }

    private void updateTitle() {
        selectTitleView.setText(screen.getSelectCardTip(selectedCard));
        contentView.setText(screen.getAmountTitle(selectedCard));
    }

    private void clearContent() {
        // 仅竖屏
        if (DeviceUtils.getScreenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            // Input reset runs only in portrait, as the existing comment notes; landscape leaves
            // the fields as they are.
            InputUtils.resetInput(cardNumberInput, activity);
            InputUtils.resetInput(cardPwdInput, activity);
        }
    }

    private void bindViews() {
        // Both values are trimmed, so surrounding spaces count toward neither emptiness nor
        // length.
        String cardNum = cardNumberInput.getText().toString().trim();
        String cardPwd = cardPwdInput.getText().toString().trim();
        //验证卡密、卡号
        if (validateCardNumber(cardNum) && validatePassword(cardPwd)) {
            // The password is checked only if the number passed, because && stops early, so at
            // most one toast appears.
            screen.selectCard(selectedCard, selectedAmount, cardNum, cardPwd);
        }
    }

    private boolean validateCardNumber(String cardNum) {
        List<Integer> cardNumberLengths = screen.getCardNumberLengths(selectedCard);
        if (TextUtils.isEmpty(cardNum)) {
            Toast.makeText(activity, ResourceUtil.getString(activity, "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The number is accepted only if its length appears in the channel's length list.
            if (PayCodeUtils.isCodeInList(cardNum.length(), cardNumberLengths)) {
                return true;
            } else {
                Toast.makeText(activity, ResourceUtil.getString(activity, "bdp_paycenter_pay_card_number_error"),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    private boolean validatePassword(String cardPwd) {
        List<Integer> cardPwdLengths = screen.getCardPwdLengths(selectedCard);
        if (TextUtils.isEmpty(cardPwd)) {
            Toast.makeText(activity, ResourceUtil.getString(activity, "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The password is accepted only if its length appears in the channel's length list.
            if (PayCodeUtils.isCodeInList(cardPwd.length(), cardPwdLengths)) {
                return true;
            } else {
                Toast.makeText(activity, ResourceUtil.getString(activity, "bdp_paycenter_pay_card_pwd_error"),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores only when the controller is initialised and a previous orientation saved state.
        if (this.isInitialized() && screen.getSelectedCard() != null) {
            PayErrorInfo cardInfo = screen.getSelectedCard();
            // PayErrorInfo fields are reused as plain holders: errorCode carries the card index,
            // resultCode the amount index, message the card number and detail the password.
            selectedCard = cardInfo.errorCode;
            selectedAmount = cardInfo.resultCode;
            rebuildContent();
            // The text is set after rebuildContent, because rebuilding the hints empties both
            // fields.
            cardNumberInput.setText(cardInfo.message);
            cardPwdInput.setText(cardInfo.detail);
        }
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // State is saved on every exit, so the screen always holds the latest selection and typed
        // text.
        PayErrorInfo cardInfo = new PayErrorInfo();
        cardInfo.message = cardNumberInput.getText().toString();
        cardInfo.detail = cardPwdInput.getText().toString();
        cardInfo.errorCode = selectedCard;
        cardInfo.resultCode = selectedAmount;
        screen.setSelectedCard(cardInfo);
    }

    private boolean hasSingleOption(List<Integer> opts) {
        // True only for a non-null list with exactly one entry, e.g. [16] but not [15, 16].
        return opts != null && opts.size() == 1;
    }
}
