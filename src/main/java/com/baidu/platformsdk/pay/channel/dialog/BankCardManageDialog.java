/*
 * Shows a dialog for managing the bound bank cards of one card type: a list of cards, each with a
 * remove button, an inline confirmation area, and an empty-state panel when there are no cards.
 * The dialog itself is the click listener for its fixed buttons. Each row's remove button gets its
 * own RemoveBindClickListener, which records selectedCard and swaps the close button for the
 * confirmation area. Confirming dismisses the dialog and hands selectedCard to the registered
 * listener, while cancelling clears the selection. Cards should be set with setCards before the
 * content view is built, or resetCards can rebuild the list afterwards.
 */
package com.baidu.platformsdk.pay.channel.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.creditcard.callback.CardType;
import com.baidu.platformsdk.pay.channel.creditcard.callback.OnCreditCardRemoveBindListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.dialog.PayCenterBaseDialog;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardManageDialog extends PayCenterBaseDialog {

    public TextView dialogTitleText;
    public ImageView closeImage;
    public LinearLayout bindCardLayout;
    public TextView tipTitleText;
    public LinearLayout cardLayout;
    public Button closeButton;

    public LinearLayout ensureLayout;
    public TextView removeTipsText;
    public Button cancelButton;
    public Button ensureButton;
    public LinearLayout unbindLayout;
    public TextView unbindCardText;
    public Button closeUnbindButton;

    /**
     * Cards to list; a null or empty list makes setupDialog show the empty-state panel instead.
     */
    public List<BankCard> cards;
    public OnCreditCardRemoveBindListener removeBindListener;
    /**
     * Card whose removal awaits confirmation; a row's remove button sets it, cancel clears it, and
     * confirm does nothing while it is null.
     */
    public BankCard selectedCard;
    /**
     * One entry per listed card, in list order; populateCards rebuilds it, and it stays null until
     * a non-empty list has been shown, hence the null checks in the helpers.
     */
    public List<BankCardItem> bankCardItems;

    /**
     * Chooses which texts the dialog shows; it must be non-null when init and the row listeners
     * switch on it, since switching on a null enum throws.
     */
    public CardType cardType;

    public BankCardManageDialog(Context context, CardType cardType) {
        super(context);
        this.cardType = cardType;
    }

    @Override
    public View createContentView(LayoutInflater inflate) {
        View view = inflate.inflate(ResourceUtil.getLayoutId(
                context, "bdp_paycenter_layout_dialog_bank_card_manage"), null);
        // Looks up the views, applies the card-type texts and picks a panel, so the cards already
        // set at this point decide what is shown first.
        init(view);
        return view;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    private void init(View view) {
        closeImage = (ImageView) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_dialog_iv_close"));
        bindCardLayout = (LinearLayout) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_layout_bind_card_parent"));
        cardLayout = (LinearLayout) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_layout_card_parent"));
        closeButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_close"));

        ensureLayout = (LinearLayout) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_layout_ensure_parent"));
        removeTipsText = (TextView) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_remove_tips"));
        cancelButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        ensureButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_ensure"));

        unbindLayout = (LinearLayout) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_layout_unbind_parent"));
        closeUnbindButton = (Button) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_btn_dialog_close1"));

        dialogTitleText = (TextView) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_tv_dialog_tip_title"));
        tipTitleText = (TextView) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_tv_tip_title"));
        unbindCardText = (TextView) view.findViewById(
                ResourceUtil.getId(context, "bdp_paycenter_tv_unbind_card"));

        // Only the two listed types set texts; any other value leaves the layout's default texts.
        switch (cardType) {
            case creditCard:
                dialogTitleText.setText(
                        ResourceUtil.getStringId(context, "bdp_paycenter_credit_card_manage"));
                tipTitleText.setText(
                        ResourceUtil.getStringId(context, "bdp_paycenter_credit_binded_card"));
                unbindCardText.setText(
                        ResourceUtil.getStringId(context, "bdp_paycenter_credit_unbind_card"));
                break;

            case cashCard:
                dialogTitleText.setText(
                        ResourceUtil.getStringId(context, "bdp_paycenter_yibao_cash_card_manage"));
                tipTitleText.setText(
                        ResourceUtil.getStringId(context, "bdp_paycenter_yibao_cash_card_binded_card"));
                unbindCardText.setText(
                        ResourceUtil.getStringId(context, "bdp_paycenter_yibao_cash_card_unbind_card"));
                break;
        }

        setupDialog();
        // The close icon is present in both panels, so its listener is set here rather than in a
        // panel-specific path.
        closeImage.setOnClickListener(this);
    }

    private void setupDialog() {
        // Null and empty lists both lead to the unbind panel, whose only action is closing.
        if (cards == null || cards.size() == 0) {
            bindCardLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
            setUnbindClickListener();
        } else {
            bindCardLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);
            showCardViews();
        }
    }

    private void showCardViews() {
        // Listeners are attached again on every rebuild; setting a listener replaces the previous
        // one, so each button keeps exactly one.
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        closeButton.setVisibility(View.VISIBLE);
        // Starts in browsing mode, with close visible and the confirmation area hidden, which is
        // the same state cancel returns to.
        ensureLayout.setVisibility(View.GONE);
        populateCards();
    }

    private void setUnbindClickListener() {
        closeUnbindButton.setOnClickListener(this);
    }

    private void populateCards() {
        // A fresh list on each build, so items from a previous card set never linger.
        bankCardItems = new ArrayList<>();
        // One params object shared by every row, giving each row a 4 dp bottom margin.
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, 0, 0, DeviceUtils.dip2px(context, 4.0F));
        final LayoutInflater inflate = LayoutInflater.from(context);
        View itemView;
        // For three cards this adds five children (row, spacer, row, spacer, row), since no spacer
        // follows the last row.
        for (int i = 0; i < cards.size(); ++i) {
            BankCard card = cards.get(i);
            itemView = inflate.inflate(
                    ResourceUtil.getLayoutId(context, "bdp_paycenter_view_bank_card_manage_item"), null);
            // The row's view id is its index in cards, for example 0 for the first card.
            itemView.setId(i);
            TextView bankName = (TextView) itemView.findViewById(
                    ResourceUtil.getId(context, "bdp_paycenter_tv_bank_name")
            );
            TextView cardNum = (TextView) itemView.findViewById(
                    ResourceUtil.getId(context, "bdp_paycenter_tv_card_num")
            );
            Button removeBind = (Button) itemView.findViewById(
                    ResourceUtil.getId(context, "bdp_paycenter_bank_card_remove_bind")
            );
            bankName.setText(card.getBankName());
            cardNum.setText(
                    String.format(ResourceUtils.getString(context, "bdp_paycenter_bank_card_no"),
                            card.getCardNo())
            );
            // Each listener holds its own card, so a click knows which card to remove without
            // reading the view id.
            removeBind.setOnClickListener(new RemoveBindClickListener(card));
            BankCardItem item = new BankCardItem();
            item.view = itemView;
            item.removeButton = removeBind;
            bankCardItems.add(item);
            LinearLayout itemLayout = cardLayout;
            itemLayout.addView(itemView, lp);
            // An empty TextView 4 dp high serves as the gap between two rows.
            if (i != cards.size() - 1) {
                itemLayout.addView(new TextView(context),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DeviceUtils.dip2px(context, 4.0F))
                );
            }
        }
    }

    /**
     * Pairs a row view with its remove button so the helpers can restyle the buttons; only this
     * dialog can create instances.
     */
    public class BankCardItem {
        public View view;
        public Button removeButton;

        private BankCardItem() {}
    }

    /**
     * Handles the close icon, the close buttons of both panels, cancel and confirm; row remove
     * buttons use their own listener.
     */
    @Override
    public void onClick(final View v) {
        // Blocks repeat taps on the same view for 1000 ms by re-enabling it from a delayed handler
        // post.
        v.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);

        if (v == closeButton || v == closeImage || v == closeUnbindButton) {
            dismiss();
            return;
        }
        // Cancel returns to browsing mode and makes every remove button usable again.
        if (v == cancelButton) {
            closeButton.setVisibility(View.VISIBLE);
            ensureLayout.setVisibility(View.GONE);
            clearSelection();
            return;
        }
        // Confirm needs both a listener and a selected card; the dialog is dismissed before the
        // callback runs.
        if (v == ensureButton && removeBindListener != null && selectedCard != null) {
            dismiss();
            removeBindListener.onRemoveBind(selectedCard);
        }
    }

    /**
     * Forgets the selection and gives every remove button the selectable color and enabled state.
     */
    private void clearSelection() {
        selectedCard = null;
        if (bankCardItems == null) {
            return;
        }
        int selectable = ResourceUtils.getColor(context, "bdp_color_orangeyellow");
        Button removeButton;
        for (int i = 0, size = bankCardItems.size(); i < size; ++i) {
            removeButton = bankCardItems.get(i).removeButton;
            removeButton.setTextColor(selectable);
            removeButton.setEnabled(true);
        }
    }

    public void setOnBankCardRemoveBindListener(OnCreditCardRemoveBindListener removeBindListener) {
        this.removeBindListener = removeBindListener;
    }

    /**
     * Per-row listener that puts the dialog into confirm mode for its own card.
     */
    public class RemoveBindClickListener implements View.OnClickListener {

        public BankCard card;

        public RemoveBindClickListener(BankCard card) {
            this.card = card;
        }

        @Override
        public void onClick(View v) {
            // Disables the clicked button and re-enables the rest, so picking another card moves
            // the selection rather than adding to it.
            enableOtherRemoveBindBtn(v);
            selectedCard = card;
            closeButton.setVisibility(View.GONE);
            ensureLayout.setVisibility(View.VISIBLE);

            // The confirmation text includes the card number through the type-specific format
            // string.
            switch (cardType) {
                case creditCard:
                    removeTipsText.setText(String.format(
                            ResourceUtils.getString(context, "bdp_paycenter_credit_removebind_ensure"),
                            card.getCardNo()));
                    break;

                case cashCard:
                    removeTipsText.setText(String.format(
                            ResourceUtils.getString(context,
                                    "bdp_paycenter_yibao_cash_card_removebind_ensure"), card.getCardNo()));
                    break;
            }
        }
    }

    /**
     * Matches buttons by identity against the clicked view; the match turns dark gray and
     * disabled, and all others turn orange-yellow and enabled.
     */
    private void enableOtherRemoveBindBtn(View currentBtn) {
        if (bankCardItems == null) {
            return;
        }
        Button removeBtn;
        for (int i = 0, size = bankCardItems.size(); i < size; ++i) {
            removeBtn = bankCardItems.get(i).removeButton;
            if (removeBtn == currentBtn) {
                removeBtn.setTextColor(ResourceUtils.getColor(context, "bdp_dark_gray"));
                removeBtn.setEnabled(false);
            } else {
                removeBtn.setTextColor(ResourceUtils.getColor(context, "bdp_color_orangeyellow"));
                removeBtn.setEnabled(true);
            }
        }
    }

    /**
     * Replaces the card list and rebuilds the panels in place.
     */
    public void resetCards(List<BankCard> cards) {
        setCards(cards);
        // Old rows must be removed first, because populateCards appends to cardLayout and would
        // otherwise duplicate them.
        if (cardLayout != null)
            cardLayout.removeAllViews();
        // Drops stale items; the rebuild that follows runs only if the views have already been
        // looked up, otherwise init uses the new cards later.
        if (bankCardItems != null)
            bankCardItems.clear();
        // 重置dialog
        if (bindCardLayout != null)
            setupDialog();
    }

    public void setCards(List<BankCard> cards) {
        this.cards = cards;
    }
}
