/*
 * Screen controller for the bean order list. onCreateView inflates the layout, keeps the title
 * frame, list and empty text, and builds the title bar; onInitView then attaches a
 * BeanOrderAdapter, lets its empty-state callback switch between list and empty text, and starts
 * loading. The title bar is rebuilt on each orientation change, and its back and close buttons
 * both finish the hosting activity.
 */
package com.baidu.platformsdk.pay.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platformsdk.callback.OnStateListener;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.widget.AmazingListView;

public class BeanDetailController extends ViewController implements
        View.OnClickListener {

    public FrameLayout titleFrame;
    public AmazingListView listView;
    public TextView emptyView;
    public View closeButton;
    public View backButton;
    public TextView titleView;
    public LayoutInflater inflater;

    public BeanOrderAdapter adapter;

    public BeanDetailController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public void onClick(View v) {
        // Back and close act alike.
        if (v == backButton || v == closeButton) {
            finishActivityFromController();
        }
    }

    @Override
    public View onCreateView(Activity activity) {
        View detailView = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayout(getContext(),
                        "bdp_view_controller_pay_baidu_bean_detail"), null);

        // Kept for initTitleBar, which inflates again on each rotation.
        inflater = LayoutInflater.from(getContext());
        titleFrame = (FrameLayout) detailView.findViewById(ResourceUtil.getId(
                getContext(), "bdp_paycenter_title_frame"));
        listView = (AmazingListView) detailView.findViewById(ResourceUtil
                .getId(getContext(), "alsv_baidu_bean"));

        emptyView = (TextView) detailView.findViewById(ResourceUtil.getId(
                getContext(), "txt_empty"));

        // Needs titleFrame and inflater, so it must come after both are set.
        initTitleBar();

        return detailView;
    }

    @Override
    public void onInitView(Activity activity, View contentView) {
        adapter = new BeanOrderAdapter(getContext());
        listView.setAdapter(adapter);
        // Registered before startLoad so the first empty or non-empty state reaches the views.
        adapter.setOnAdapterEmptyViewListener(new OnStateListener() {

            @Override
            public void onStateChanged(boolean empty) {
                if (empty) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.startLoad();

        super.onInitView(activity, contentView);
    }

    @Override
    public void onScreenOrientationChanged() {
        initTitleBar();
        super.onScreenOrientationChanged();
    }

    private void initTitleBar() {
        // 1 selects the landscape title layout
        int layout = DeviceUtils.getScreenOrientation(getContext()) == 1 ? ResourceUtil
                .getLayout(getContext(), "bdp_paycenter_title_land") : ResourceUtil.getLayout(
                getContext(), "bdp_paycenter_title");
        // Clears the previous title before adding the new one; otherwise rotations would stack
        // title bars.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(layout, null), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The old title views were removed, so views are found and click listeners attached again
        // each time.
        titleView = (TextView) titleFrame.findViewById(ResourceUtil
                .getId(getContext(), "bdp_paycenter_tv_title"));
        backButton = titleFrame.findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_btn_back"));
        closeButton = titleFrame.findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_iv_close"));
        titleView.setText(ResourceUtil.getString(getContext(),
                "bdp_paycenter_order_list_title_baidu_bean"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

}
