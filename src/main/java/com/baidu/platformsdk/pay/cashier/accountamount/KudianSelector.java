/*
 * Shows a drop-down list of PayAmountInfo entries in a PopupWindow laid over an anchor view, and
 * tracks one entry as the current selection. The constructor builds the ListView and adapter right
 * away. The popup itself is built on the first setItems call. bindViews supplies the anchor and
 * two labels and redraws them, so a selection must exist before it runs. Tapping a row stores it,
 * rewrites the labels and dismisses the popup; the dismiss callback then reports the selection to
 * the registered listener. The adapter and the selector share the items list and selectedItem, and
 * drawing rows can set selectedItem to the first entry as a side effect.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.model.PayAmountUtils;

import java.util.ArrayList;
import java.util.List;

public class KudianSelector {
    /**
     * Built lazily by the first showPopup call and null before that, so dismissPopup needs
     * showPopup to have run at least once.
     */
    public PopupWindow popupWindow;
    public KudianSelectorListener listener;
    /**
     * Shared by the row click handler, the labels, the dismiss callback and the adapter's check
     * marks; getSelectedOrDefault fills it lazily when null.
     */
    public PayAmountInfo selectedItem;
    /**
     * The adapter's backing list; it is cleared and refilled in place rather than replaced, so the
     * adapter always reads this same object.
     */
    public List<PayAmountInfo> items = new ArrayList();
    public KudianAdapter adapter;
    public View anchorView;
    public TextView amountText;
    public TextView expireText;
    public Context context;
    public ListView listView;
    /**
     * Limit passed to the constructor, compared against the first entry's amount in cents by
     * setItemsWithLimit.
     */
    public long balance;
    /**
     * Set by setItemsWithLimit; pickDefaultItem only tests whether it is above zero.
     */
    public long defaultAmount;
    /**
     * Makes the popup construction and listener wiring in showPopup happen once.
     */
    public boolean popupCreated;

    public KudianSelector(Context context, long balance) {
        this.context = context;
        this.balance = balance;

        initListView();
    }

    public void setOnKudianModelListener(KudianSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * When the popup is open, waits 300 ms and then reads v's width and resizes the popup to
     * match; -2 is WRAP_CONTENT for the height.
     */
    public void updatePopupWindow(final View v) {
        if ((popupWindow != null) && (popupWindow.isShowing())) {
            v.postDelayed(new Runnable() {
                public void run() {
                    popupWindow.update(v, v.getWidth(), -2);
                }
            }, 300L);
        }
    }

    /**
     * Precondition: bindViews must already have set anchorView, because both the popup width and
     * its screen position come from it.
     */
    private void showPopup() {
        if (!popupCreated) {
            // The width is fixed to the anchor's width at first creation; later changes go through
            // updatePopupWindow or bindViews.
            popupWindow = new PopupWindow(listView, anchorView.getWidth(), -2);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.setBackgroundDrawable(context.getResources()
                .getDrawable(com.baidu.platformsdk.resource.ResourceUtil.getDrawableId(context, "bdp_bg_gray_f5f5f5")));

            // Runs on every dismissal, whether from a row tap, an outside touch or dismissPopup,
            // so the listener receives selectedItem even when the user chose nothing new.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    if (listener != null) {
                        listener.onKudianSelected(selectedItem);
                    }
                }
            });
            popupCreated = true;
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // NO_GRAVITY with the anchor's screen coordinates places the popup's top-left corner over
        // the anchor, not below it.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private void initListView() {
        listView = new ListView(context);
        // The divider depends on the orientation value from DeviceUtils: 0 uses the plain line
        // drawable, any other value a 3 dp dotted drawable.
        if (com.baidu.platformsdk.utils.DeviceUtils.getScreenOrientation(context) == 0) {
            listView.setDivider(context.getResources()
                .getDrawable(
                    com.baidu.platformsdk.resource.ResourceUtil.getDrawableId(context, "bdp_horizontal_line")));
        } else {
            listView.setDividerHeight(com.baidu.platformsdk.utils.DeviceUtils.dip2px(context, 3.0F));
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            listView.setDivider(context.getResources()
                .getDrawable(com.baidu.platformsdk.resource.ResourceUtil
                    .getDrawableId(context, "bdp_paycenter_view_dotted_line2")));
        }
        // 1 is ListView.CHOICE_MODE_SINGLE.
        listView.setChoiceMode(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((items == null) || (items.isEmpty())) {
                    return;
                }
                // The item is stored and the labels redrawn before dismiss, so the dismiss
                // callback reports the newly tapped entry.
                selectedItem = ((PayAmountInfo) items.get(position));
                updateLabels();
                popupWindow.dismiss();
            }
        });
        adapter = new KudianAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Precondition: selectedItem, amountText and expireText must be non-null. The amount is passed
     * as a Double into one of two string resources, chosen by kudian type.
     */
    private void updateLabels() {
        String leftText;
        if (selectedItem.getKudianType() == PayAmountInfo.KudianType.Balance_Kudian) {
            leftText = context.getString(
                com.baidu.platformsdk.resource.ResourceUtil
                    .getStringId(this.context, "bdp_paycenter_use_balance_kudian"),
                Double.valueOf(selectedItem.getAmount()));
        } else {
            leftText = context.getString(
                com.baidu.platformsdk.resource.ResourceUtil
                    .getStringId(this.context, "bdp_paycenter_use_kudian"),
                Double.valueOf(selectedItem.getAmount()));
        }
        String rightText = context.getString(
            com.baidu.platformsdk.resource.ResourceUtil
                .getStringId(this.context, "bdp_paycenter_voucher_expire"), selectedItem.getExpireTime());

        // When the formatted expiry text is empty only the amount label changes, and expireText
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(rightText)) {
            amountText.setText(leftText);
            expireText.setText(rightText);
        } else {
            amountText.setText(leftText);
        }
    }

    /**
     * A null or empty argument leaves items and defaultAmount unchanged. Example: with a
     * constructor balance of 500, a first entry worth 800 cents gives defaultAmount 500, while a
     * first entry worth 300 cents gives the balance argument instead.
     */
    public void setItemsWithLimit(List<PayAmountInfo> vouchers, long balance) {
        if ((vouchers == null) || (vouchers.isEmpty())) {
            return;
        }
        items.clear();
        items.addAll(vouchers);

        // this.balance is the constructor value; the unqualified balance on the else branch is the
        // parameter.
        if (PayAmountUtils.toCent(getFirstItem().getAmount()) >= this.balance) {
            defaultAmount = this.balance;
        } else {
            defaultAmount = balance;
        }
    }

    /**
     * Returns null for an empty list; otherwise every path returns items.get(0), either directly
     * or through pickFirst.
     */
    private PayAmountInfo pickDefaultItem() {
        if ((items == null) || (items.isEmpty())) {
            return null;
        }
        if (defaultAmount <= 0L) {
            return (PayAmountInfo) items.get(0);
        }

        PayAmountInfo ret = pickFirst(items);
        if (ret == null) {
            ret = getFirstItem();
        }
        return ret;
    }

    /**
     * The first call fixes the default for all later calls. That first call often comes from the
     * adapter while it draws rows.
     */
    public PayAmountInfo getSelectedOrDefault() {
        if (selectedItem == null) {
            selectedItem = pickDefaultItem();
        }
        return selectedItem;
    }

    private PayAmountInfo pickFirst(List<PayAmountInfo> items) {
        return (PayAmountInfo) items.get(0);
    }

    /**
     * Needs at least one item, since getFirstItem reads index 0.
     */
    public void scrollToFirstItem() {
        scrollToItem(getFirstItem());
    }

    /**
     * The guard tests the current list, not the argument: while this.items is empty the call does
     * nothing, so setItemsWithLimit has to fill it first.
     */
    public void setItems(List<PayAmountInfo> items) {
        if ((this.items == null) || (this.items.isEmpty())) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        showPopup();

        // indexOf compares with equals; a selection absent from the new list gives position -1.
        scrollToItem(selectedItem);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    private void scrollToItem(PayAmountInfo item) {
        int position = items.indexOf(item);
        listView.setSelection(position);
    }

    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    private PayAmountInfo getFirstItem() {
        return (PayAmountInfo) items.get(0);
    }

    public void setSelectedItem(PayAmountInfo item) {
        selectedItem = item;
    }

    /**
     * Labels are redrawn at once, so selectedItem must already be set through setSelectedItem or
     * getSelectedOrDefault. An existing popup is resized to the new anchor's width.
     */
    public void bindViews(View anchorView, TextView amountView, TextView expireText) {
        this.anchorView = anchorView;
        this.amountText = amountView;
        this.expireText = expireText;
        updateLabels();

        if (popupWindow != null) {
            popupWindow.update(anchorView, anchorView.getWidth(), -2);
        }
    }

    /**
     * Called from the popup's dismiss listener with the selection at that moment, which may be
     * null if nothing was ever chosen.
     */
    public static abstract interface KudianSelectorListener {
        public abstract void onKudianSelected(PayAmountInfo kudian);
    }

    /**
     * Reads items and selectedItem from the enclosing selector directly, so refills show up when
     * the list next redraws.
     */
    public class KudianAdapter
        extends BaseAdapter {
        private KudianAdapter() {
        }

        public PayAmountInfo getKudianAt(int i) {
            return (PayAmountInfo) items.get(i);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return getKudianAt(position);
        }

        /**
         * Row positions double as ids.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows use the item_lands layout when the orientation value is 1 and the plain item
         * layout otherwise. They cache their three child views in a holder stored as the view tag
         * for reuse.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            KudianSelector.KudianViewHolder holder;
            if (convertView == null) {
                if (com.baidu.platformsdk.utils.DeviceUtils.getScreenOrientation(context) == 1) {
                    convertView = LayoutInflater.from(context).inflate(
                        com.baidu.platformsdk.resource.ResourceUtil
                            .getLayoutId(context, "bdp_paycenter_view_voucher_item_lands"), null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                        com.baidu.platformsdk.resource.ResourceUtil
                            .getLayoutId(context, "bdp_paycenter_view_voucher_item"), null);
                }
                holder = new KudianSelector.KudianViewHolder();
                holder.nameText = ((TextView) convertView.findViewById(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getId(context, "bdp_pay_voucher_name")));
                holder.expireText = ((TextView) convertView.findViewById(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getId(context, "bdp_pay_voucher_expire")));
                holder.checkBox = ((CheckBox) convertView.findViewById(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getId(context, "bdp_voucher_check")));

                convertView.setTag(holder);
            } else {
                holder = (KudianSelector.KudianViewHolder) convertView.getTag();
            }

            PayAmountInfo kudian = (PayAmountInfo) items.get(position);
            if (kudian.getKudianType() == PayAmountInfo.KudianType.Balance_Kudian) {
                holder.nameText.setText(context.getString(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getStringId(context, "bdp_paycenter_use_balance_kudian"),
                    Double.valueOf(kudian.getAmount())));
            } else {
                holder.nameText.setText(context.getString(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getStringId(context, "bdp_paycenter_use_kudian"),
                    Double.valueOf(kudian.getAmount())));
            }

            // The expiry line is written only when the entry has a non-empty expire time.
            if (!TextUtils.isEmpty(kudian.getExpireTime())) {
                holder.expireText.setText(context.getString(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getStringId(context, "bdp_paycenter_voucher_expire"), kudian.getExpireTime()));
            }
            // Reference comparison; calling getSelectedOrDefault here may set selectedItem to the
            // first entry just by drawing the list.
            if (kudian == getSelectedOrDefault()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    public class KudianViewHolder {
        public TextView nameText;
        public TextView expireText;
        public CheckBox checkBox;

        private KudianViewHolder() {
        }
    }
}
