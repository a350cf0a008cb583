/*
 * Shows the vouchers a payer can apply at checkout as a list of cards and tracks which one is
 * selected. initView inflates the layout from the controller's context, takes the voucher list
 * from the shared AccountAmountInfo and wires a click handler; VoucherAdapter draws each voucher
 * according to its type, expiry and usability flags. setSelectedVoucher stores the choice here and
 * also writes it into AccountAmountInfo, so both stay in step, and clicks report each change to
 * the PayModeCallback when one is set. ensureSelectedVoucher picks a default through
 * chooseDefaultVoucher, which compares the deficits the holder computes.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.PayModeController.PayModeCallback;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.coder.Voucher.VoucherType;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 抵用券列表UI
 */
public class VoucherListPanel implements View.OnClickListener {

    /**
     * Source of the Context for inflating views; refreshAccount acts on it only when it is a
     * PayCenterController.
     */
    private ViewController controller;

    private View rootView;

    /**
     * Its visibility is decided once per initView from the list at that moment; setVouchers does
     * not change it.
     */
    private LinearLayout emptyView;

    private VoucherAdapter adapter;
    private ListView voucherList;

    /**
     * Replaced in initView by the holder's list; adapter positions and click positions index
     * directly into it.
     */
    private List<Voucher> vouchers = new ArrayList<Voucher>();

    /**
     * 当前被选中的抵用券
     */
    private Voucher selectedVoucher;

    /**
     * Set in initView and used later by the adapter to inflate rows and look up resources.
     */
    private Context context;

    /**
     * 账户金额信息
     */
    private AccountAmountInfo amountHolder;

    /**
     * 支付方式界面事件监听
     */
    private PayModeCallback cashierListener;
    private long payableTotal;
    private long payableLimit;

    /**
     * Views are built right away, so controller and amountHolder must be non-null and
     * amountHolder.getBalanceVouchers() must return a non-null list, because initView calls
     * isEmpty on it.
     */
    public VoucherListPanel(ViewController voucherController, AccountAmountInfo amountHolder,
            PayModeCallback callback) {
        this.controller = voucherController;
        this.amountHolder = amountHolder;
        this.cashierListener = callback;

        initView();
    }

    /**
     * 根据文字长度计算字体大小
     */
    private int computeTextSize(String text, TextView name) {

        // Picks a size from the character count: 1 gives 36, 2 gives 30, 3 gives 30 with a dot or
        // 24 without, 4 gives 24 with a dot or 22 without, 5 gives 20, 6 gives 18, 7 gives 15, and
        // longer gives 11; empty text keeps 32. For example, "12.5" gets 24 and "1000" gets 22.
        // The TextView argument is not read.
        int size = 32;
        int textSize = text.length();
        if (!TextUtils.isEmpty(text)) {

            if (textSize == 1) {
                size = 36;

            } else if (textSize == 2) {
                size = 30;

            } else if (textSize == 3) {
                // A dot is narrow, so "0.5" keeps the two-character size of 30.
                if (text.contains(".")) {
                    size = 30;
                } else {
                    size = 24;
                }

            } else if (textSize == 4) {
                if (text.contains(".")) {
                    size = 24;
                } else {
                    size = 22;
                }
            } else if (textSize == 5) {
                size = 20;

            } else if (textSize == 6) {
                size = 18;

            } else if (textSize == 7) {
                size = 15;

            } else if (textSize > 7) {
                size = 11;
            }
        }

        return size;
    }

    /**
     * 设置被选中的抵用券
     *
     * @param voucher
     */
    public void setSelectedVoucher(Voucher voucher) {
        // Null means no voucher; the holder gets the same value so its amounts follow the list's
        // choice.
        this.selectedVoucher = voucher;
        amountHolder.setBalanceVoucher(selectedVoucher);
    }

    public Voucher getSelectedVoucher() {
        return selectedVoucher;
    }

    private void bindListeners() {
    }

    public void setVouchers(List<Voucher> vouchers) {
        // Null or empty input is ignored and the previous entries stay, so this method cannot
        // empty the list.
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }

        this.vouchers.clear();
        this.vouchers.addAll(vouchers);
        adapter.notifyDataSetChanged();
    }

    /**
     * 计算默认选中的抵用券，可能返回null
     */
    private Voucher chooseDefaultVoucher() {

        // Returns null when the list is empty; otherwise which branch runs depends on the holder's
        // hasBalanceVoucher and autoSelected flags.
        Voucher selectedVoucher = null;
        if (vouchers == null || vouchers.isEmpty()) {
            return null;
        }
        // Without a balance voucher in the holder, the default is the first entry, or null when
        // that entry's ableUser is "1", which marks it as unusable.
        if (!amountHolder.isHasBalanceVoucher()) {
            selectedVoucher = firstItem(vouchers);
            if(selectedVoucher == null){
                return firstVoucher();
            }
            if(selectedVoucher.getAbleUser().equals("1")){//账户行为级别
                return null;
            }
        } else if (amountHolder.isHasBalanceVoucher() && amountHolder.isAutoSelected()) {

            // With auto-selection, the entry at index 1 is the candidate, and it is weighed
            // against the entry at index 0.
            Voucher real = vouchers.get(1);
            if(real == null){
                return firstVoucher();
            }

            if(real.getAbleUser().equals("1")){//账户行为级别为1时需要把该项置灰
                return firstVoucher();
            }

            // deficit is the holder's current figure and deficitVoucher the figure with the
            // candidate applied; the branches below compare these two longs.
            long deficit = amountHolder.getDeficit();
            long deficitVoucher = amountHolder.getDeficitFor(real);
            // Both non-negative: the candidate wins unless its deficit is larger, e.g. deficit 300
            // and deficitVoucher 100 pick the candidate, while 100 and 200 pick the first entry.
            if (deficit >= 0 && deficitVoucher >= 0) { //账户和抵用券金额都大于或等于0
                if (deficit < deficitVoucher) {//账户金额没抵用券金额大
                    return firstVoucher();
                } else {
                    return real;//抵用券大
                }
            } else if (deficit >= 0 && deficitVoucher < 0) {//账户金额大于抵用券
                if (deficit == 0) {
                    return firstVoucher();
                }
                return real;
            } else if (deficit < 0 && deficitVoucher >= 0) {
                if (deficitVoucher == 0) {//抵用券金额为0
                    return real;
                }
                return firstVoucher();
            } else if (deficit < 0 && deficitVoucher < 0) {
                if (deficit > deficitVoucher) {
                    return firstVoucher();
                }
                return real;
            }
        }else if (amountHolder.isHasBalanceVoucher()){
            return firstVoucher();
        }

        // Reached only from the first branch, holding the first entry when it is usable.
        return selectedVoucher;
    }

    /**
     * Callers check for an empty list first, because get(0) throws IndexOutOfBoundsException on
     * one.
     */
    private Voucher firstVoucher() {
        return vouchers.get(0);
    }

    private void refreshAccount(){
        // Only a PayCenterController controller is refreshed; for any other controller this does
        // nothing.
        if(controller instanceof PayCenterController){
            PayCenterController accountController = (PayCenterController) controller;
            accountController.refreshContent();
        }
    }

    /**
     * 设置列表被选中的项为指定的值
     */
    public void restoreSelection() {
        // indexOf matches by equals. Setting the adapter again rebinds every row so the highlight
        // follows selectedVoucher before the list scrolls to it.
        if(selectedVoucher != null){
            int position = vouchers.indexOf(selectedVoucher);
            voucherList.setAdapter(adapter);
            voucherList.setSelection(position);
        }
    }

    /**
     * 返回列表第一项
     */
    private Voucher firstItem(List<Voucher> vouchers) {
        return vouchers.get(0);
    }

    /**
     * Runs initView again, which builds a new root view, list, adapter and click listener;
     * selectedVoucher is kept, so the fresh rows show the same highlight.
     */
    public View createView() {
        initView();
        return rootView;
    }

    private void initView() {
        context = controller.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView =
                inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_controller_voucher_list"), null);
        voucherList = (ListView) rootView.findViewById(ResourceUtil.getViewId(context, "bdp_lv_vocher"));
        // The list reference now points at whatever the holder returns, discarding the list
        // created at the field.
        vouchers = amountHolder.getBalanceVouchers();

        adapter = new VoucherAdapter();
        voucherList.setAdapter(adapter);

        emptyView =
                (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "bdp_vocher_package_nothing"));

        if (vouchers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Clicks toggle the selection: a usable voucher becomes selected, and clicking the voucher
        // the holder already has clears it.
        voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vouchers != null && !vouchers.isEmpty()) {
                    Voucher voucher = vouchers.get(position);
                    // Vouchers with ableUser "1" are drawn greyed out and do nothing when clicked.
                    if ("1".equals(voucher.getAbleUser())){
                        return;
                    }
                    Voucher selectN = amountHolder.getBalanceVoucher();
                    // The check uses the holder's voucher with equals rather than the
                    // selectedVoucher field; setSelectedVoucher keeps the two the same.
                    if (null != selectN && selectN.equals(voucher)){// 设置无券
                        setSelectedVoucher(null);
                        // Redraw is needed because getView chooses each row's highlight by
                        // comparing it with the current selection.
                        adapter.notifyDataSetChanged();
                        if(null != cashierListener) {
                            cashierListener.onVoucherConfirmed(null,null);
                        }
                    } else {
                        setSelectedVoucher(voucher);
                        adapter.notifyDataSetChanged();
                        if(null != cashierListener) {
                            cashierListener.onVoucherConfirmed(getSelectedVoucher(),null);
                        }
                    }
                }
            }
        });

        bindListeners();

    }

    /**
     * The default is computed lazily. If chooseDefaultVoucher returns null, the field stays null
     * and the next call computes it again.
     */
    public Voucher ensureSelectedVoucher() {
        if (null == selectedVoucher) {
            selectedVoucher = chooseDefaultVoucher();
            setSelectedVoucher(selectedVoucher);
        }

        return selectedVoucher;
    }

    /**
     * Reads the outer vouchers list directly, so changes to that list appear after
     * notifyDataSetChanged; item ids are the positions.
     */
    public class VoucherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vouchers.size();
        }

        public Voucher getVoucher(int position) {
            return vouchers.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getVoucher(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoucherViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its child views stored in a holder tag
            // only when no convertView is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(context, "bdp_paycenter_view_voucher_item_new"), null);
                holder = new VoucherViewHolder();
                holder.amountText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_pay_voucher_name"));
                holder.expireText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_pay_voucher_expire"));
                holder.checkBox =
                        (CheckBox) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_voucher_check"));
                holder.backgroundLayout =
                        (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "rl_voucher_bg"));
                holder.infoLayout =
                        (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_rr_voucher_info"));
                holder.titleText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_pay_voucher_title"));
                holder.unitText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_pay_voucher_yuan"));
                holder.descText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "bdp_pay_voucher_des"));
                holder.expireEndText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context,
                                "bdp_pay_voucher_expire_end"));
                holder.conditionText =
                        (TextView) convertView.findViewById(ResourceUtil.getViewId(context,
                                "bdp_pay_voucher_diffConditionMoney"));
                convertView.setTag(holder);
            } else {
                holder = (VoucherViewHolder) convertView.getTag();
            }
            // Each field below is set again for every row, because a recycled row still carries
            // the previous voucher's text, colours and visibility.
            Voucher voucher = vouchers.get(position);
            Voucher.VoucherType type = voucher.getVoucherType();
            // Reset to the default unit first; the rebate and discount branches then overwrite it.
            holder.unitText.setText("元");
            if (VoucherType.Balance_Voucher == type) {
                String vucherMoney = voucher.getTitle();
                int textSize = computeTextSize(vucherMoney, holder.unitText);
                holder.amountText.setTextSize(textSize);
                holder.amountText.setText(vucherMoney);

            } else if (VoucherType.Rebate_Voucher == type) {
                int rebateType = voucher.getRebateType();
                String vucherMoney = voucher.getTitle();
                // The size counts an added "+" character although "¥" or "%" is what gets shown,
                // e.g. title "5" is sized as "+5", which has length 2, giving 30.
                int textSize = computeTextSize("+" + vucherMoney, holder.unitText);
                holder.amountText.setTextSize(textSize);
                if (rebateType == 0) {// 金额
                    holder.amountText.setText("¥" + vucherMoney);
                    holder.unitText.setText("返");
                } else if (rebateType == 1) {// 比率
                    holder.amountText.setText(vucherMoney + "%");
                    holder.unitText.setText("返");
                }

            } else if (VoucherType.Discount_Voucher == type) {
                String vucherMoney = voucher.getTitle();
                int textSize = computeTextSize(vucherMoney, holder.unitText);
                holder.amountText.setTextSize(textSize);
                holder.amountText.setText(vucherMoney);
                holder.unitText.setText("折");
            } else {
                String vucherMoney = String.valueOf(voucher.getTitle());
                int textSize = computeTextSize(vucherMoney, holder.unitText);
                holder.amountText.setTextSize(textSize);
                holder.amountText.setText(vucherMoney);
            }

            String title = voucher.getVoucherName();
            // Coin vouchers get a fixed resource title; other types prefix the voucher name with a
            // resource string, and the prefix differs for use type "15".
            if (VoucherType.Baidu_coin_Voucher == type) {
                holder.titleText.setText(ResourceUtils.getString(context,"bdp_paycenter_baidu_balance_card"));
            } else {
                if (!TextUtils.isEmpty(title)) {
                    if (("15").equals(voucher.getUseType())) {
                        holder.titleText.setText(ResourceUtils.getString(context,"bdp_paycenter_str_kudian") + title);
                    } else {
                        holder.titleText.setText(ResourceUtils.getString(context,"bdp_paycenter_str_voucher") + title);
                    }
                }
            }

            // Condition text, expiry date and about-to-expire badge are all hidden for the coin
            // voucher type.
            if (TextUtils.isEmpty(voucher.getConditionDesc()) || (VoucherType.Baidu_coin_Voucher == type)) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(voucher.getConditionDesc());
            }

            if (TextUtils.isEmpty(voucher.getExpireTime()) || (VoucherType.Baidu_coin_Voucher == type)) {
                holder.expireText.setVisibility(View.GONE);
            } else {
                holder.expireText.setVisibility(View.VISIBLE);
                holder.expireText.setText(context.getString(ResourceUtil.getStringId(context, "bdp_paycenter_voucher_expire"),
                        voucher.getExpireTime()));
            }

            // Only "0" and "1" change the badge; any other value leaves the visibility the
            // recycled row had.
            if ("0".equals(voucher.getAboutToExpire()) || (VoucherType.Baidu_coin_Voucher == type)) {
                holder.expireEndText.setVisibility(View.GONE);
            } else if ("1".equals(voucher.getAboutToExpire())) {
                holder.expireEndText.setVisibility(View.VISIBLE);
            }

            String diffConditionMoneyDecimal = voucher.getDiffConditionMoneyDecimal();
            // The value is parsed with the default-locale NumberFormat and shown only when it is
            // above zero. On a ParseException the visibility is left unchanged, but the text below
            // is still set from the raw string.
            if (!TextUtils.isEmpty(diffConditionMoneyDecimal) && (!diffConditionMoneyDecimal.equals("0")) && (VoucherType.Baidu_coin_Voucher != type)){
                try {
                    NumberFormat format = NumberFormat.getInstance();
                    Number number = format.parse(diffConditionMoneyDecimal);
                    double doubleValue = number.doubleValue();
                    if (doubleValue > 0.0) {
                        holder.conditionText.setVisibility(View.VISIBLE);
                    } else {
                        holder.conditionText.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.conditionText.setText(String.format(ResourceUtils.getString(context,"bdp_paycenter_diffconditionmoney"), diffConditionMoneyDecimal));
            } else {
                holder.conditionText.setVisibility(View.GONE);
            }
            // Compared by reference, not equals. Selection outranks the greyed-out style, and coin
            // vouchers are never greyed even when ableUser is "1".
            if(voucher == getSelectedVoucher()){
                holder.backgroundLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_bg_round_voucher_selected"));
                holder.infoLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_bg_round_voucher_half"));
                holder.amountText.setTextColor(Color.parseColor("#ff9249"));
                holder.unitText.setTextColor(Color.parseColor("#ff9249"));
                holder.checkBox.setChecked(true);
            }else if("1".equals(voucher.getAbleUser()) && (VoucherType.Baidu_coin_Voucher != type)){
                holder.backgroundLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_bg_round_voucher_unenable"));
                holder.infoLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_bg_round_voucher_half_unenable"));
                holder.amountText.setTextColor(Color.parseColor("#999999"));
                holder.unitText.setTextColor(Color.parseColor("#999999"));
                holder.checkBox.setChecked(false);
            }else {
                holder.backgroundLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_bg_round_voucher"));
                holder.infoLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_bg_round_voucher_half"));
                holder.amountText.setTextColor(Color.parseColor("#ff9249"));
                holder.unitText.setTextColor(Color.parseColor("#ff9249"));
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so recycled rows skip repeated findViewById calls.
     */
    private class VoucherViewHolder {
        TextView amountText, titleText, descText, unitText, conditionText,expireEndText,expireText;
        CheckBox checkBox;
        RelativeLayout backgroundLayout ,infoLayout;
    }

    @Override
    public void onClick(View view) {
    }

    private void releaseResources() {
    }

    /**
     * Gives the list a fixed height equal to all its rows plus the dividers between them, so every
     * row fits without the list scrolling itself. For example, three rows of 100 px with a 2 px
     * divider give 304. The list must already have layout params.
     */
    public void adjustListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
            // height rather than a height limited by the parent.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams pBaseParams = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        totalHeight += dividerHeight * (adapter.getCount() - 1);

        pBaseParams.height = totalHeight;
        listView.setLayoutParams(pBaseParams);
    }

}
