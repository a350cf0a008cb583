/*
 * Shows a drop-down list of Voucher entries in a PopupWindow over an anchor view and keeps one
 * voucher as the current choice. The constructor only builds the ListView and adapter. bindViews
 * hands over the anchor and two labels and redraws them, which needs a selection to exist first.
 * setItems refills the list, builds the popup on first use, shows it and scrolls to the choice. A
 * row tap records the voucher, rewrites the labels and closes the popup, and the dismiss callback
 * then passes the choice to the listener. Drawing rows can fill an empty selection with the first
 * voucher.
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

import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayAmountUtils;

import java.util.ArrayList;
import java.util.List;

public class VoucherSelector {
    /**
     * Null until the first showPopup call; dismissPopup relies on it existing.
     */
    public PopupWindow popupWindow;
    public VoucherSelectorListener listener;
    /**
     * Shared by the click handler, the labels, the dismiss callback and the adapter's check marks.
     */
    public Voucher selectedItem;
    /**
     * Refilled in place, never replaced, so the adapter keeps reading the same list object.
     */
    public List<Voucher> items = new ArrayList();
    public VoucherSelectorAdapter adapter;
    public View anchorView;
    public TextView amountText;
    public TextView expireText;
    public Context context;
    public ListView listView;
    /**
     * Constructor value that setItemsWithLimit compares with the first voucher's face value in
     * cents.
     */
    public long balance;
    public long defaultAmount;
    /**
     * Ensures the popup and its dismiss listener are created once.
     */
    public boolean popupCreated;

    public VoucherSelector(Context context, long balance) {
        this.context = context;
        this.balance = balance;

        initListView();
    }

    public void setOnVoucherModelListener(VoucherSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * If the popup is showing, resizes it 300 ms later to v's width, read after the delay; -2
     * keeps the height as WRAP_CONTENT.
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
     * anchorView must be set by bindViews before this runs, because the popup's width and position
     * are both taken from it.
     */
    private void showPopup() {
        if (!popupCreated) {
            popupWindow = new PopupWindow(listView, anchorView.getWidth(), -2);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.setBackgroundDrawable(context.getResources()
                    .getDrawable(com.baidu.platformsdk.resource.ResourceUtil.getDrawableId(context, "bdp_bg_gray_f5f5f5")));

            // Fires for any dismissal, including outside touches and dismissPopup, so the listener
            // can receive an unchanged or null selection.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    if (listener != null) {
                        listener.onVoucherSelected(selectedItem);
                    }
                }
            });

            popupCreated = true;
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // NO_GRAVITY with the anchor's screen coordinates overlays the popup on the anchor's
        // top-left corner.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private void initListView() {
        listView = new ListView(context);
        // Orientation value 0 gets the plain line divider; any other value gets a 3 dp dotted
        // divider.
        if (com.baidu.platformsdk.utils.DeviceUtils.getScreenOrientation(context) == 0) {
            listView.setDivider(context.getResources()
                    .getDrawable(com.baidu.platformsdk.resource.ResourceUtil.getDrawableId(context, "bdp_horizontal_line")));
        } else {
            listView.setDividerHeight(com.baidu.platformsdk.utils.DeviceUtils.dip2px(context, 3.0F));
            listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            listView.setDivider(context.getResources()
                    .getDrawable(com.baidu.platformsdk.resource.ResourceUtil.getDrawableId(context, "bdp_paycenter_view_dotted_line2")));
        }

        // 1 is ListView.CHOICE_MODE_SINGLE.
        listView.setChoiceMode(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((items == null) || (items.isEmpty())) {
                    return;
                }
                // Stored before dismiss so the dismiss callback reports this voucher.
                selectedItem = ((Voucher) items.get(position));
                updateLabels();
                popupWindow.dismiss();
            }
        });
        adapter = new VoucherSelectorAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * selectedItem and both labels must be non-null. The face value is formatted as a Double into
     * a balance or normal voucher string, depending on voucher type.
     */
    private void updateLabels() {
        String leftText;
        if (selectedItem.getVoucherType() == Voucher.VoucherType.Balance_Voucher) {
            leftText = context.getString(
                    com.baidu.platformsdk.resource.ResourceUtil.getStringId(context, "bdp_paycenter_use_balance_voucher"),
                    Double.valueOf(selectedItem.getFaceValue()));
        } else {
            leftText = context.getString(
                    com.baidu.platformsdk.resource.ResourceUtil.getStringId(context, "bdp_paycenter_use_voucher"),
                    Double.valueOf(selectedItem.getFaceValue()));
        }
        String rightText = context.getString(
                com.baidu.platformsdk.resource.ResourceUtil.getStringId(context, "bdp_paycenter_voucher_expire"),
                selectedItem.getExpireTime());

        // An empty expiry string updates only the amount label, and expireText keeps its earlier
        // content.
        if (!TextUtils.isEmpty(rightText)) {
            amountText.setText(leftText);
            expireText.setText(rightText);
        } else {
            amountText.setText(leftText);
        }
    }

    /**
     * Null or empty input changes nothing. Example: with a constructor balance of 1000, a first
     * voucher whose face value is 1200 cents sets defaultAmount to 1000, and one of 400 cents sets
     * it to the balance argument.
     */
    public void setItemsWithLimit(List<Voucher> vouchers, long balance) {
        if ((vouchers == null) || (vouchers.isEmpty())) {
            return;
        }

        items.clear();
        items.addAll(vouchers);
        // this.balance is the field; the balance assigned on the else branch is the method
        // parameter.
        if (PayAmountUtils.toCent(((Voucher) getFirstItem()).getFaceValue()) >= this.balance) {
            defaultAmount = this.balance;
        } else {
            defaultAmount = balance;
        }
    }

    /**
     * Null for an empty list; otherwise every path ends at items.get(0).
     */
    private Voucher pickDefaultItem() {
        if ((items == null) || (items.isEmpty())) {
            return null;
        }
        if (defaultAmount <= 0L) {
            return (Voucher) items.get(0);
        }

        Voucher candidate = pickFirst(items);
        if (candidate == null) {
            candidate = getFirstItem();
        }
        return candidate;
    }

    /**
     * The first call decides the default and stores it for later calls.
     */
    public Voucher getSelectedOrDefault() {
        if (selectedItem == null) {
            selectedItem = pickDefaultItem();
        }
        return selectedItem;
    }

    private Voucher pickFirst(List<Voucher> items) {
        return (Voucher) items.get(0);
    }

    /**
     * Requires a non-empty list, as getFirstItem reads index 0.
     */
    public void scrollToFirstItem() {
        scrollToItem(getFirstItem());
    }

    /**
     * The guard checks the current items, not the argument, so nothing happens until
     * setItemsWithLimit has filled the list.
     */
    public void setItems(List<Voucher> vouchers) {
        if ((items == null) || (items.isEmpty())) {
            return;
        }
        items.clear();
        items.addAll(vouchers);
        showPopup();
        // items.indexOf uses equals; a choice missing from the new list gives -1.
        scrollToItem(selectedItem);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    private void scrollToItem(Voucher voucher) {
        int position = items.indexOf(voucher);
        listView.setSelection(position);
    }

    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    private Voucher getFirstItem() {
        return (Voucher) items.get(0);
    }

    public void setSelectedItem(Voucher voucher) {
        selectedItem = voucher;
    }

    /**
     * Redraws the labels immediately, so a voucher must already be selected; an existing popup is
     * resized to the new anchor.
     */
    public void bindViews(View anchorView, TextView amountView, TextView expireText) {
        this.anchorView = anchorView;
        amountText = amountView;
        this.expireText = expireText;

        updateLabels();

        if (popupWindow != null) {
            popupWindow.update(anchorView, anchorView.getWidth(), -2);
        }
    }

    /**
     * Receives the selection when the popup closes; the value can be null.
     */
    public static abstract interface VoucherSelectorListener {
        public abstract void onVoucherSelected(Voucher voucher);
    }

    public class VoucherSelectorViewHolder {
        public TextView nameText;
        public TextView expireText;
        public CheckBox checkBox;

        private VoucherSelectorViewHolder() {
        }
    }

    /**
     * Reads the outer selector's items and selectedItem directly.
     */
    public class VoucherSelectorAdapter
            extends BaseAdapter {
        private VoucherSelectorAdapter() {
        }

        public Voucher getVoucherAt(int i) {
            return (Voucher) items.get(i);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return getVoucherAt(position);
        }

        /**
         * Positions double as row ids.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows use the item_lands layout when the orientation value is 1 and the plain item
         * layout otherwise. Their child views are cached in a holder kept in the view tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            VoucherSelector.VoucherSelectorViewHolder holder;
            if (convertView == null) {
                if (com.baidu.platformsdk.utils.DeviceUtils.getScreenOrientation(context) == 1) {
                    convertView = LayoutInflater.from(context).inflate(
                            com.baidu.platformsdk.resource.ResourceUtil.getLayoutId(context,
                                    "bdp_paycenter_view_voucher_item_lands"), null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                            com.baidu.platformsdk.resource.ResourceUtil.getLayoutId(context,
                                    "bdp_paycenter_view_voucher_item"), null);
                }
                holder = new VoucherSelector.VoucherSelectorViewHolder();
                holder.nameText = ((TextView) convertView.findViewById(
                        com.baidu.platformsdk.resource.ResourceUtil.getId(context, "bdp_pay_voucher_name")));
                holder.expireText = ((TextView) convertView.findViewById(
                        com.baidu.platformsdk.resource.ResourceUtil.getId(context, "bdp_pay_voucher_expire")));

                holder.checkBox = ((CheckBox) convertView.findViewById(
                        com.baidu.platformsdk.resource.ResourceUtil.getId(context, "bdp_voucher_check")));

                convertView.setTag(holder);
            } else {
                holder = (VoucherSelector.VoucherSelectorViewHolder) convertView.getTag();
            }
            Voucher voucher = (Voucher) items.get(position);
            if (voucher.getVoucherType() == Voucher.VoucherType.Balance_Voucher) {
                holder.nameText.setText(context.getString(
                        com.baidu.platformsdk.resource.ResourceUtil.getStringId(context, "bdp_paycenter_use_balance_voucher"),
                        Double.valueOf(voucher.getFaceValue())));
            } else {
                holder.nameText.setText(context.getString(
                        com.baidu.platformsdk.resource.ResourceUtil.getStringId(context, "bdp_paycenter_use_voucher"),
                        Double.valueOf(voucher.getFaceValue())));
            }
            // The expiry line is set only when the expire time is non-empty.
            if (!TextUtils.isEmpty(voucher.getExpireTime())) {
                holder.expireText.setText(context.getString(
                        com.baidu.platformsdk.resource.ResourceUtil.getStringId(context, "bdp_paycenter_voucher_expire"),
                        voucher.getExpireTime()));
            }
            // Reference comparison; calling getSelectedOrDefault can set the selection to the
            // first voucher during drawing.
            if (voucher == getSelectedOrDefault()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

}
