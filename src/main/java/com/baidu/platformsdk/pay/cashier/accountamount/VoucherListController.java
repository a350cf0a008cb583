/*
 * Builds a view that shows the provider's balance vouchers in a list sized to show every row at
 * once, and tracks one voucher as selected. The constructor takes the Context from the host
 * ViewController, inflates the layout, points items at provider.getBalanceVouchers(), attaches the
 * adapter and measures the list height. setItems refills the list in place and asks the adapter to
 * redraw. Each row's check mark comes from getSelectedOrDefault, which sets selectedItem to the
 * first voucher when none has been chosen.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.coder.Voucher;

import java.util.ArrayList;
import java.util.List;

public class VoucherListController implements View.OnClickListener {
    public ViewController controller;
    public Context context;
    public AccountAmountInfo provider;
    public View rootView;
    public Voucher selectedItem;
    /**
     * The initial empty list is replaced in initView by the provider's list; setItems later clears
     * and refills that same object.
     */
    public List<Voucher> items = new ArrayList();
    public VoucherListAdapter adapter;
    /**
     * Read only by pickDefaultItem, to choose between its two branches.
     */
    public long amount;
    public ListView listView;
    public long defaultAmount;

    public VoucherListController(ViewController controller, AccountAmountInfo provider) {
        this.controller = controller;
        this.provider = provider;
        initView();
    }

    /**
     * Only takes effect when the hosting controller is a PayCenterController; otherwise it does
     * nothing.
     */
    private void refreshAccount() {
        if ((controller instanceof PayCenterController)) {
            ((PayCenterController) controller).refreshContent();
        }
    }

    public void onClick(View v) {
    }

    private Voucher getFirstItem() {
        return (Voucher) items.get(0);
    }

    private Voucher pickFirst(List<Voucher> list) {
        return (Voucher) list.get(0);
    }

    /**
     * Returns null for an empty list; otherwise both branches return the first voucher.
     */
    private Voucher pickDefaultItem() {
        if ((items == null) || (items.isEmpty())) {
            return null;
        }
        if (amount <= 0L) {
            return (Voucher) items.get(0);
        }

        Voucher candidate = pickFirst(items);
        if (candidate == null) {
            candidate = getFirstItem();
        }
        return candidate;
    }

    /**
     * initView already ran in the constructor, so this rebuilds the view only if rootView has been
     * set to null since.
     */
    public View getRootView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Lazily fills selectedItem, so the first call, often from the adapter, fixes the default for
     * later calls.
     */
    public Voucher getSelectedOrDefault() {
        if (selectedItem == null) {
            selectedItem = pickDefaultItem();
        }
        return selectedItem;
    }

    public void setSelectedItem(Voucher item) {
        selectedItem = item;
    }

    /**
     * A null or empty argument keeps the current rows. The list height measured in initView is not
     * recomputed here.
     */
    public void setItems(List<Voucher> vouchers) {
        if ((vouchers == null) || (vouchers.isEmpty())) {
            return;
        }
        items.clear();
        items.addAll(vouchers);
        adapter.notifyDataSetChanged();
    }

    private void onCreateHook() {
    }

    private void onDestroyHook() {
    }

    /**
     * Order matters: the adapter has to be attached before measureListHeight, which reads it back
     * from the list and returns early when none is set.
     */
    private void initView() {
        context = controller.getContext();
        rootView = LayoutInflater.from(context)
            .inflate(
                com.baidu.platformsdk.resource.ResourceUtil.getLayoutId(context, "bdp_controller_voucher_list"),
                null
            );
        listView = ((ListView) rootView.findViewById(
            com.baidu.platformsdk.resource.ResourceUtil.getId(context, "bdp_lv_vocher")
        ));
        // Rows come from the provider, replacing the field's initial empty list.
        items = provider.getBalanceVouchers();
        adapter = new VoucherListAdapter();
        listView.setAdapter(adapter);

        measureListHeight(listView);
        onCreateHook();
    }

    // Sizes the list so that all rows show without scrolling.
    public void measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView and measured with spec 0, which is
            // MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Example: 3 rows of 60 px with a 2 px divider
        // give 180 + 2 × 2 = 184 px.
        params.height = ((listView.getDividerHeight() * (adapter.getCount() - 1)) + totalHeight);
        listView.setLayoutParams(params);
    }

    /**
     * Reads items and selectedItem from the enclosing controller directly, so notifyDataSetChanged
     * after a refill shows the new rows.
     */
    public class VoucherListAdapter
        extends BaseAdapter {
        private VoucherListAdapter() {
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

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            VoucherListController.VoucherListViewHolder holder;
            if (convertView == null) {
                // Both orientation branches inflate the same layout.
                if (com.baidu.platformsdk.utils.DeviceUtils.getScreenOrientation(context) == 1) {
                    convertView = LayoutInflater.from(context).inflate(
                        com.baidu.platformsdk.resource.ResourceUtil
                            .getLayoutId(context, "bdp_paycenter_view_voucher_item_new"), null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                        com.baidu.platformsdk.resource.ResourceUtil
                            .getLayoutId(context, "bdp_paycenter_view_voucher_item_new"), null);
                }
                holder = new VoucherListController.VoucherListViewHolder();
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
                holder = (VoucherListController.VoucherListViewHolder) convertView.getTag();
            }
            Voucher voucher = (Voucher) items.get(position);
            // Both voucher types show the face value as plain text, without a string resource.
            if (voucher.getVoucherType() == Voucher.VoucherType.Balance_Voucher) {
                holder.nameText.setText(
                    String.valueOf(voucher.getFaceValue())
                );
            } else {
                holder.nameText.setText(
                    String.valueOf(voucher.getFaceValue())
                );
            }
            // The expiry line is written only when the voucher has a non-empty expire time.
            if (!TextUtils.isEmpty(voucher.getExpireTime())) {
                holder.expireText.setText(context.getString(
                    com.baidu.platformsdk.resource.ResourceUtil
                        .getStringId(context, "bdp_paycenter_voucher_expire"), voucher.getExpireTime()));
            }
            // Reference comparison; drawing rows can set selectedItem to the first voucher through
            // getSelectedOrDefault.
            if (voucher == getSelectedOrDefault()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    public class VoucherListViewHolder {
        public TextView nameText;
        public TextView expireText;
        public CheckBox checkBox;

        private VoucherListViewHolder() {
        }
    }
}
