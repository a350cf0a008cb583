/*
 * Runs the consume-order list screen inside a ViewController. onCreateView inflates the layout and
 * finds the title frame, list and empty text; onInitView then attaches a ConsumeOrderAdapter and
 * starts loading. The adapter's empty-state callback swaps the list for the empty text and back.
 * The title bar is rebuilt from an orientation-specific layout on creation and on each orientation
 * change, and its back and close buttons both finish the activity. onCreateView must run before
 * onInitView, since the latter uses the views it found.
 */
package com.baidu.platformsdk.pay.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.callback.OnStateListener;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.DimenUtil;
import com.baidu.platformsdk.widget.AmazingListView;

public class OrderDetailController extends ViewController implements View.OnClickListener {
    /**
     * The title bar views are replaced on each updateTitleBar call, so these references point to
     * the newest title layout.
     */
    public View backButton;
    public View closeButton;
    public TextView titleText;
    public LayoutInflater inflater;
    public FrameLayout titleFrame;
    public AmazingListView orderListView;
    public ConsumeOrderAdapter orderAdapter;

    public TextView emptyText;

    public OrderDetailController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public View onCreateView(Activity activity) {

        View titleLayout = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(
                getContext(), "bdp_view_controller_pay_order_detail"), null);

        // Kept for updateTitleBar, which inflates the title layouts with it.
        inflater = LayoutInflater.from(getContext());

        titleFrame = (FrameLayout) titleLayout.findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_title_frame"));

        orderListView = (AmazingListView) titleLayout.findViewById(ResourceUtil.getId(getContext(),
                "alsv_order"));

        emptyText = (TextView) titleLayout.findViewById(ResourceUtil.getId(getContext(),
                "txt_empty"));

        // Must follow the inflater and titleFrame assignments above, since updateTitleBar uses
        // both.
        updateTitleBar();

        // With a status bar present, the title frame is pushed down by its height so the title is
        // not drawn under it; the params are RelativeLayout ones, matching the frame's parent.
        if (DimenUtil.hasStatusBar(activity)) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = DimenUtil.getStatusBarHeight(activity);
            titleFrame.setLayoutParams(param);
        }

        return titleLayout;
    }

    @Override
    public void onInitView(Activity activity, View root) {
        // Created here, after onCreateView has found orderListView.
        orderAdapter = new ConsumeOrderAdapter(getContext());
        orderListView.setAdapter(orderAdapter);
        orderAdapter.setOnAdapterEmptyViewListener(new OnStateListener() {
            @Override
            public void onStateChanged(boolean visable) {
                // True means the adapter has no rows, so the empty text replaces the list; false
                // restores the list.
                if(visable) {
                    emptyText.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                }else{
                    emptyText.setVisibility(View.GONE);
                    orderListView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is set before startLoad so an empty result from the first load can reach
        // it.
        orderAdapter.startLoad();

        super.onInitView(activity, root);
    }

    @Override
    public void onClick(View view) {
        // Back and close act the same: both end the hosting activity.
        if (view == backButton || view == closeButton) {
            finishActivityFromController();
        }
    }

    @Override
    public void onScreenOrientationChanged() {
        // Rebuilds the title for the new orientation, which also replaces titleText, backButton
        // and closeButton with fresh views.
        updateTitleBar();

        super.onScreenOrientationChanged();
    }

    private void updateTitleBar() {
        int layout;

        // Orientation value 1 selects the landscape title layout; any other value uses the default
        // one.
        if (DeviceUtils.getOrientation(getContext()) == 1) {
            layout = ResourceUtil.getLayoutId(getContext(), "bdp_paycenter_title_land");
        } else {
            layout = ResourceUtil.getLayoutId(getContext(), "bdp_paycenter_title");
        }

        // Old title views are removed first so the frame holds a single title layout after
        // repeated calls.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(layout, null), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        titleText = (TextView) titleFrame.findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_tv_title"));
        backButton = titleFrame.findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_btn_back"));
        closeButton = titleFrame.findViewById(ResourceUtil.getId(getContext(),
                "bdp_paycenter_iv_close"));

        titleText.setText(ResourceUtil.getString(getContext(), "bdp_paycenter_order_list_title_consume"));

        // Listeners are set each time because the buttons are new views from the fresh inflate.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

}
