/*
 * Shows each bound card as a RadioButton labelled with the bank name and last digits, in list
 * order. The layout keeps its own copy of the cards and one selected index. Clicks, setSelectItem
 * and setData all move the checked state through that index, and getSelected maps it back to a
 * card.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.baidu.platformsdk.pay.coder.BankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound bank cards as a list of choices (bank name and last digits), one of them selected.
 */
public class BankCardChooseLayout extends LinearLayout {

    private final List<BankCard> cards = new ArrayList<BankCard>();
    /**
     * Survives setData calls, so a reload keeps the same position when it still exists.
     */
    private int selectedIndex = 0;

    public BankCardChooseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<BankCard> data) {
        // Copies the references into the layout's own list, so later changes to the caller's list
        // do not shift the indexes.
        cards.clear();
        if (data != null) {
            cards.addAll(data);
        }
        removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            BankCard card = cards.get(i);
            RadioButton item = new RadioButton(getContext());
            item.setText(card.getBankName() + " " + card.getCardNo());
            // Each listener needs its own final copy of the loop index.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                }
            });
            addView(item);
        }
        // Keeps the earlier selection if the new list still has it, otherwise falls back to 0.
        // With an empty list the index becomes 0 and getSelected returns null.
        setSelectItem(selectedIndex < cards.size() ? selectedIndex : 0);
    }

    public void setSelectItem(int index) {
        selectedIndex = index;
        // The cast holds while setData is the only place children are added.
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setChecked(i == index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected card, or null when there is none. */
    public BankCard getSelected() {
        // Bounds-checked, so an empty list or an out-of-range index from setSelectItem gives null
        // instead of throwing.
        return selectedIndex >= 0 && selectedIndex < cards.size() ? cards.get(selectedIndex) : null;
    }
}
