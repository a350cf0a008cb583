/*
 * Loads consume orders page by page into an AmazingAdapter list and binds each order to an
 * expandable row. onNextPageRequested asks PayRequests for PAGE_SIZE orders, and its callback
 * passes the page to onReceiveSuccess or onReceiveFail. hasMorePage and parse both read that same
 * ConsumeOrderPage, and bindData fills the ViewHolder built by inflateView and initHolder.
 * selectedPosition is the shared state that decides which single row shows its detail block;
 * onItemClick changes it and rebinds the rows. Empty-list changes go to the OnStateListener the
 * owner registers.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.callback.OnStateListener;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.coder.ConsumeOrder;
import com.baidu.platformsdk.pay.coder.ConsumeOrderPage;
import com.baidu.platformsdk.utils.DateUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.AmazingAdapter;
import com.baidu.platformsdk.widget.AmazingViewHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ConsumeOrderAdapter extends AmazingAdapter {

    /**
     * Number of orders requested per page; checkPageHasItems also compares the row count with it
     * to decide on the no-more-pages toast.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Receives empty-view changes from onEmptyView; while it is null those changes are dropped.
     */
    public OnStateListener stateListener;

    /**
     * Position of the expanded row, or -1 when none is expanded; bindOrder compares each row's
     * position with it.
     */
    public int selectedPosition = -1;

    public ConsumeOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, Object o, AmazingViewHolder viewHolder) {
        // The cast is unchecked, so list items must be ConsumeOrder instances, as extractOrders
        // supplies.
        bindOrder(position, (ConsumeOrder) o, viewHolder);
    }

    @Override
    public boolean hasMorePage(Object o) {
        return checkPageHasItems((ConsumeOrderPage) o);
    }

    @Override
    public View inflateView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(ResourceUtil.getLayoutId(getContext(),
                "bdp_adapter_pay_order_detail"), null);
    }

    @Override
    public AmazingViewHolder initHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.initView(convertView);

        holder.applyClick(convertView, this);

        return holder;
    }

    @Override
    public void onEmptyView(boolean visable) {
        if (stateListener != null) {
            stateListener.onStateChanged(visable);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Clicking the expanded row collapses it, any other row becomes the expanded one
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        // Rebinds every row so the previously expanded row collapses as well as the clicked one
        // expanding.
        notifyDataSetChanged();

        super.onItemClick(position);
    }

    @Override
    public void onNextPageRequested(int currentPage) {
        // Formats the current date as six digits, year then month (yyyyMM), and passes it as the
        // accountId argument.
        String accountId = DateUtil.format(new Date(), "yyyyMM");
        boolean sendRequest = PayRequests.fetchConsumeOrders(getContext(), "7", accountId,
                currentPage, ConsumeOrderAdapter.PAGE_SIZE,  new ResultCallback<ConsumeOrderPage>() {
                    @Override
                    public void onCallback(int resultCode, String resultMsg, ConsumeOrderPage result) {
                        // A result code of 0 counts as success; any other code shows the returned
                        // message before reporting failure.
                        if (resultCode == 0) {
                            onReceiveSuccess(result);
                        } else {
                            ToastUtil.show(getContext(), resultMsg);
                            onReceiveFail();
                        }
                    }
                }
        );

        // A false return from fetchConsumeOrders is reported as a failure right away, with the
        // invalid-token string.
        if (!sendRequest){
            ToastUtil.show(getContext(), ResourceUtil.getString(getContext(), "bdp_error_token_invalid"));
            onReceiveFail();
        }
    }

    @Override
    public List parse(Object response) {
        // Expects a non-null ConsumeOrderPage, since extractOrders reads its list directly.
        return extractOrders((ConsumeOrderPage) response);
    }

    @Override
    public void unbindData(AmazingViewHolder viewHolder) {
    }

    public void setOnAdapterEmptyViewListener(OnStateListener emptyListener) {
        stateListener = emptyListener;
    }

    public boolean checkPageHasItems(ConsumeOrderPage page) {
        // A page counts as having items only when the page and its list are non-null and the list
        // is non-empty.
        boolean res = page != null && page.getOrderList() != null
                && page.getOrderList().size() > 0;

        // The toast needs more than PAGE_SIZE rows already loaded: an empty page after 40 rows
        // shows it, while an empty first load with 0 rows stays silent.
        if (!res && getCount() > PAGE_SIZE) {
            ToastUtil.show(getContext(), ResourceUtil.getString(getContext(),
                    "bdp_amazing_loading_no_more_page"));
        }

        return res;
    }

    public List<ConsumeOrder> extractOrders(ConsumeOrderPage page) {
        // Returns the page's own list, which may be null.
        return page.getOrderList();
    }

    public void bindOrder(int position, ConsumeOrder order, AmazingViewHolder holder) {
        // With a null order the row keeps whatever it was last bound to.
        if(order == null){
            return;
        }

        // initHolder builds this adapter's ViewHolder, so the cast holds for holders it created.
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.txtName.setText(order.getAppName());

        viewHolder.txtMoney.setText(order.getAmount());

        // Start time arrives as yyyyMMdd HH:mm:ss and is shown as yyyy.M.d HH:mm, dropping seconds
        // and leading zeros on month and day; if parsing yields null the old text stays.
        Date time = DateUtil.parse(order.getStartDateTime(), "yyyyMMdd HH:mm:ss");
        if (time != null) {
            viewHolder.txtTime.setText(DateUtil.format(time, "yyyy.M.d HH:mm"));
        }

        String dicountMoney = order.getVoucherOutMoney();

        // Hidden first so a recycled row does not keep a discount from an earlier order; only a
        // positive amount shows it again.
        viewHolder.llDiscountValue.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(dicountMoney)){

            try{
                // Parsed with the default locale's NumberFormat, so 0 keeps the block hidden and 5
                // shows it; text that fails to parse is logged and leaves it hidden.
                if(NumberFormat.getInstance().parse(dicountMoney).doubleValue()>0){
                    viewHolder.llDiscountValue.setVisibility(View.VISIBLE);
                    viewHolder.txtDiscountValue.setText(order.getVoucherOutMoney());
                }
            }catch(ParseException e){
                e.printStackTrace();
            }

        }else{
            viewHolder.llDiscountValue.setVisibility(View.GONE);
        }

        // Status codes 0, 1 and 2 pick the init, success and fail icons; any other code makes the
        // icon invisible.
        if ("0".equals(order.getOrderStatus())) {
            viewHolder.imgStatus.setImageResource(ResourceUtil.getDrawable(getContext(),
                    "bdp_icon_pay_order_list_init"));
        } else if ("1".equals(order.getOrderStatus())) {
            viewHolder.imgStatus.setImageResource(ResourceUtil.getDrawable(getContext(),
                    "bdp_icon_pay_order_list_success"));
        } else if ("2".equals(order.getOrderStatus())) {
            viewHolder.imgStatus.setImageResource(ResourceUtil.getDrawable(getContext(),
                    "bdp_icon_pay_order_list_fail"));
        } else {
            viewHolder.imgStatus.setVisibility(View.INVISIBLE);
        }

        viewHolder.txtItemName.setText(order.getItemName());
        viewHolder.txtPayName.setText(order.getPayName());
        viewHolder.txtOrderNo.setText(order.getCashOrderSerial());

        // The order is stored on the complain button so its click handler can read this row's
        // order.
        viewHolder.btnComplain.setTag(order);

        // Only the selected row shows the detail block and triangle; every other row collapses and
        // shows the more indicator.
        if (position == selectedPosition) {
            viewHolder.linDetail.setVisibility(View.VISIBLE);
            viewHolder.imgHaveMore.setVisibility(View.INVISIBLE);
            viewHolder.imgTriangle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linDetail.setVisibility(View.GONE);
            viewHolder.imgHaveMore.setVisibility(View.VISIBLE);
            viewHolder.imgTriangle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the views of one order row; its constructor is private, and initHolder is where this
     * code creates it.
     */
    public class ViewHolder extends AmazingViewHolder {

        public TextView txtName;

        public TextView txtMoney;

        public TextView txtTime;

        public ImageView imgStatus;

        public LinearLayout linDetail;

        public TextView txtItemName;

        public TextView txtPayName;

        public TextView txtOrderNo;

        public  Button btnComplain;

        public ImageView imgHaveMore;

        public ImageView imgTriangle;

        public TextView txtDiscountValue;

        /**
         * Container of the discount row; bindOrder toggles this container rather than the text
         * view.
         */
        public View llDiscountValue;

        private ViewHolder() {
        }

        @Override
        public void initView(View convertView) {
            // Each view is looked up by resource name at runtime through ResourceUtil, so these
            // names must match the ids in the inflated row layout exactly as spelled.
            txtName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_name"));
            txtMoney = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_money"));
            txtTime = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_time"));
            imgStatus = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "img_status"));
            linDetail = (LinearLayout) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "lin_detail"));
            txtItemName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_item_name"));
            txtPayName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_pay_name"));
            txtOrderNo = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_order_no"));
            btnComplain = (Button) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "btn_complain"));
            imgTriangle = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "img_triangle"));
            imgHaveMore= (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "img_have_more"));

            txtDiscountValue = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                    "txt_dicsount_value"));

            llDiscountValue = convertView.findViewById(ResourceUtil.getId(getContext(),
                    "ll_dicsount_value"));

            btnComplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsumeOrder order = (ConsumeOrder) btnComplain.getTag();
                }
            });
        }
    }
}
