/*
 * Paged list adapter for bean orders, filling the AmazingAdapter hooks. onNextPageRequested asks
 * PayRequests for up to PAGE_SIZE orders of the given page, tagged with the current year and
 * month, and passes the page to onReceiveSuccess or calls onReceiveFail; parse takes the order
 * list from a page and hasMorePage says whether it held any orders. Rows show channel, time,
 * serial and a signed bean amount, with recharge money or consumed item name in a detail area that
 * only the row at selectedPosition shows. onEmptyView forwards empty-state changes to the listener
 * set through setOnAdapterEmptyViewListener.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.callback.OnStateListener;
import com.baidu.platformsdk.pay.coder.BaiduBeanOrder;
import com.baidu.platformsdk.pay.coder.BaiduBeanOrderPage;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DateUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.AmazingAdapter;
import com.baidu.platformsdk.widget.AmazingViewHolder;

import java.util.Date;
import java.util.List;

public class BeanOrderAdapter extends AmazingAdapter {

    /**
     * Both the request size and the row count beyond which running out of pages shows a tip.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Index of the expanded row; -1 means none.
     */
    public int selectedPosition = -1;

    public OnStateListener emptyViewListener;

    public BeanOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, Object item, AmazingViewHolder holder) {
        fillOrderRow(position, (BaiduBeanOrder) item, holder);

    }

    @Override
    public boolean hasMorePage(Object data) {
        return checkPageHasItems((BaiduBeanOrderPage) data);
    }

    @Override
    public View inflateView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int resId = ResourceUtil.getLayout(getContext(), "bdp_adapter_pay_baidu_bean_detail");
        View orderRow = inflater.inflate(resId, null);

        return orderRow;
    }

    @Override
    public AmazingViewHolder initHolder(View view) {
        BeanOrderHolder holder = new BeanOrderHolder();
        holder.initView(view);
        holder.applyClick(view, this);
        return holder;
    }

    @Override
    public void onEmptyView(boolean isEmpty) {
        if (emptyViewListener != null) {
            emptyViewListener.onStateChanged(isEmpty);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Tapping the expanded row collapses it, and tapping another moves the expansion there:
        // with 3 selected, tapping 3 gives -1 and tapping 5 gives 5. notifyDataSetChanged rebinds
        // rows so fillOrderRow redraws each one's state.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();

        super.onItemClick(position);
    }

    @Override
    public void onNextPageRequested(int page) {
        String date = DateUtil.format(new Date(), "yyyyMM");
        boolean isTokenValid = PayRequests.fetchBaiduBeanOrders(getContext(), "15", date, page, PAGE_SIZE,
                new ResultCallback() {

                    public void handleResult(int resultCode, String resultMsg,
                            BaiduBeanOrderPage result) {
                        // Result code 0 is success; any other code shows the returned message as a
                        // toast and marks the page load as failed.
                        if (resultCode == 0) {
                            onReceiveSuccess(result);
                        } else {
                            ToastUtil.show(getContext(), resultMsg);
                            onReceiveFail();
                        }
                    }

                    @Override
                    public void onCallback(int resultCode, String resultMsg, Object result) {
                        handleResult(resultCode, resultMsg, (BaiduBeanOrderPage) result);
                    }

                });

        // A false return from the request call is reported at once with the token-invalid text and
        // a failed load.
        if (!isTokenValid) {
            ToastUtil.show(getContext(),
                    ResourceUtil.getString(getContext(), "bdp_error_token_invalid"));
            onReceiveFail();
        }
    }

    @Override
    public List parse(Object data) {
        BaiduBeanOrderPage page = (BaiduBeanOrderPage) data;
        return getOrders(page);
    }

    public List<BaiduBeanOrder> getOrders(BaiduBeanOrderPage orderPage) {
        return orderPage.getOrderList();
    }

    public void fillOrderRow(int position, BaiduBeanOrder order, AmazingViewHolder baseHolder) {
        // A null order leaves the row's views as they were.
        if (order == null) {
            return;
        }

        BeanOrderHolder holder = (BeanOrderHolder) baseHolder;

        holder.nameView.setText(order.getChannel());

        // The start time arrives as yyyyMMdd HH:mm:ss and is shown as yyyy.M.d HH:mm; if parsing
        // gives null, the time text is not touched.
        Date time = DateUtil.parse(order.getStartDateTime(), "yyyyMMdd HH:mm:ss");
        if (time != null) {
            holder.timeView.setText(DateUtil.format(time, "yyyy.M.d HH:mm"));
        }

        holder.orderNoView.setText(order.getOrderSerial());

        // Types 1 and 8 put the order money into a string resource and get a plus sign; types 2
        // and 4 show the item name and a minus sign. Any other type sets neither label nor money
        // and leaves the amount unsigned, e.g. type 2 with amount 50 shows "-50", type 3 shows
        // "50".
        String symbol = "";
        if (order.getOrderType() == 1 || order.getOrderType() == 8) { // 充值
            holder.moneyLabelView.setText(ResourceUtil.getString(getContext(),
                    "bdp_paycenter_order_list_recharge_money_label"));
            holder.moneyView.setText(getContext().getString(
                    ResourceUtil.getString(getContext(), "bdp_paycenter_order_list_recharge_money"),
                    order.getOrderMoney()));
            symbol = "+";
        } else if (order.getOrderType() == 2 || order.getOrderType() == 4) { // 消耗
            holder.moneyLabelView.setText(ResourceUtil.getString(getContext(),
                    "bdp_paycenter_order_list_consume_content"));
            holder.moneyView.setText(order.getItemName());
            symbol = "-";
        }

        holder.beanView.setText(new StringBuilder(symbol).append(order.getAmount()).toString());

        // Only the selected row shows its detail area and triangle; the others show the more icon
        // instead.
        if (position == selectedPosition) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.moreImageView.setVisibility(View.INVISIBLE);
            holder.triangleView.setVisibility(View.VISIBLE);
        } else {
            holder.detailLayout.setVisibility(View.GONE);
            holder.moreImageView.setVisibility(View.VISIBLE);
            holder.triangleView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean checkPageHasItems(BaiduBeanOrderPage pageResult) {
        // A page has items only when the page and its list are non-null and the list is not empty.
        boolean hasItems = pageResult != null && pageResult.getOrderList() != null
                && pageResult.getOrderList().size() > 0;
        if (!hasItems) {
            // No more page: show a tip once more than one page is loaded
            if (getCount() > PAGE_SIZE) {

                // With 20 rows loaded, one full page, an empty next page stays silent; with 35
                // rows the tip appears.
                ToastUtil.show(getContext(), ResourceUtil
                        .getString(getContext(), "bdp_amazing_loading_no_more_page"));
            }
        }
        return hasItems;
    }

    @Override
    public void unbindData(AmazingViewHolder holder) {
    }

    /**
     * Inner class so it can reach the adapter's context; its private constructor is called from
     * initHolder.
     */
    public class BeanOrderHolder extends AmazingViewHolder {

        public TextView nameView;
        public TextView timeView;

        public TextView orderNoView;
        public TextView moneyLabelView;
        public TextView moneyView;
        public TextView beanView;

        public LinearLayout detailLayout;
        public ImageView moreImageView;
        public ImageView triangleView;

        private BeanOrderHolder() {
        }

        @Override
        public void initView(View view) {
            nameView = (TextView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "txt_name"));
            beanView = (TextView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "txt_bean"));
            timeView = (TextView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "txt_time"));

            detailLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "lin_detail"));
            moneyLabelView = (TextView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "txt_money_label"));
            moneyView = (TextView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "txt_money"));
            orderNoView = (TextView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "txt_order_no"));
            triangleView = (ImageView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "img_triangle"));
            moreImageView = (ImageView) view.findViewById(ResourceUtil.getId(
                    BeanOrderAdapter.this.getContext(), "img_have_more"));
        }
    }

    public void setOnAdapterEmptyViewListener(OnStateListener listener) {
        emptyViewListener = listener;
    }

}
