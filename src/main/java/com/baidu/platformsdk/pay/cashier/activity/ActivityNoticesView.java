/*
 * Shows the cashier's activity notices as a scrolling marquee inside an inflated layout, driven by
 * a NoticeInfo kept in a static field. Both that NoticeInfo and the single MarqueeTextView are
 * static, so every instance shares them and the most recently built view owns the marquee.
 * Construction inflates the layout, finds the content container and, when notices exist, puts a
 * fresh marquee in it and starts scrolling; showNotices repeats that refresh later. The marquee
 * logs each shown notice to analytics while this app's package is on top, and a tap on a notice
 * with a non-empty string launches AssistActivity with an invoker aimed at a container activity
 * class.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ActivityInvoker;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

@SuppressLint("NewApi")
public class ActivityNoticesView extends LinearLayout {

    public View rootView;

    /**
     * Shared by all instances; refreshNotices stops and replaces it, so building a second view
     * stops the marquee the first view is showing.
     */
    public static MarqueeTextView marqueeView;

    public LinearLayout contentLayout;
    /**
     * Set by the two-argument constructor and read by every instance; the one-argument constructor
     * relies on it being set first, otherwise it builds nothing.
     */
    public static NoticeInfo activityData;

    /**
     * Static so callers without a view instance can halt the shared marquee; does nothing when
     * none has been built.
     */
    public static void stopMarquee() {
        if (marqueeView != null) {
            marqueeView.stopScroll();
        }

    }

    public ActivityNoticesView(Context context) {
        super(context);
        // With no data, nothing is inflated and rootView stays null; showNotices inflates later
        // once data is present.
        if (activityData == null)
            return;

        initView();
        // Hides this view itself as well, on top of initView hiding only the inflated root.
        if (activityData.isShowNotice())
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    public ActivityNoticesView(Context context, NoticeInfo data) {
        super(context);
        // Replaces the shared data for every instance; this view's own visibility is left
        // unchanged.
        activityData = data;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then added with explicit match-parent params, so this
        // view's params decide the size.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "bdp_paycenter_layout_activity_notices"), null);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, rootParams);

        // Must follow addView, since findViewById only searches views already attached under this
        // one.
        initContent();
        // Only the inflated content is toggled here, not this view itself
        if (activityData != null && activityData.isShowNotice()) {
            if (rootView != null)
                rootView.setVisibility(VISIBLE);
        } else {
            if (rootView != null)
                rootView.setVisibility(GONE);
        }
    }

    private void initContent() {
        contentLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(getContext(), "bdp_paycenter_layout_notice_content"));
        refreshNotices();
    }

    private void refreshNotices() {
        // Needs activityData to be non-null; with no notices, any earlier marquee keeps running
        // and the container is left unchanged.
        if (activityData.getNotices() == null || activityData.getNotices().isEmpty())
            return;

        if (marqueeView != null) {
            // Stopped before the reference is dropped, so the old marquee does not keep scrolling.
            marqueeView.stopScroll();
            marqueeView = null;
        }
        initMarquee();
        // Clearing first keeps exactly one marquee in the container after repeated refreshes.
        contentLayout.removeAllViews();
        contentLayout.addView(marqueeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        marqueeView.startScroll();
    }

    private void initMarquee() {
        marqueeView = new MarqueeTextView(getContext());
        marqueeView.setOnStopTextCallback(new MarqueeTextView.OnStopTextCallback() {

            @Override
            public void onStop(int index, String content) {
                String uri;
                if (TextUtils.isEmpty(content)) {

                    // An empty string is stored instead of null because Hashtable.put throws on a
                    // null value.
                    uri = "";
                } else
                    uri = content;
                // When another package is on top, the shared marquee is stopped instead of logging
                // an impression for a notice nobody sees.
                if (isTopActivity(getContext())) {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("actionname", "pay_note_show");
                    params.put("url", uri);
                    AnalyticsTracker.trackEvent("sdkvdetail", params);
                } else
                    stopMarquee();
            }
        });

        marqueeView.setOnClickTextCallback(new MarqueeTextView.OnClickTextCallback() {

            @Override
            public void onClick(int index, String content) {
                if (TextUtils.isEmpty(content))
                    return;
                try {
                    Class<?> target;
                    try {
                        // If this class cannot be loaded, the click is dropped after printing the
                        // trace, with no toast and no tracking.
                        target = Class.forName("com.bridetra.platform.ui.DKContainerActivity");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    Intent assitIntent = new Intent(getContext(), AssistActivity.class);
                    assitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    assitIntent.putExtra("sdk_view_id", 308);
                    assitIntent.putExtra("dk_operate_url", content);

                    // 监测返回结果
                    ActivityInvoker invoker = new ActivityInvoker(new ResultCallback() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            Logger.log(ProtocolRequest.class,
                                    "cannel dialog" + resultDesc);

                        }
                    }, target);
                    // Registered before startActivity; the click is tracked only after the launch
                    // call returns without throwing.
                    AssistActivity.setInvoker(invoker);

                    getContext().startActivity(assitIntent);

                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("actionname", "pay_note_click");
                    params.put("url", content);
                    AnalyticsTracker.trackEvent("sdkvdetail", params);
                } catch (Exception e) {
                    // Any exception while building or launching shows this toast and skips click
                    // tracking.
                    ToastUtil.show(getContext(),
                            ResourceUtils.getString(getContext(), "bdp_paycenter_tips_cannot_open_webapp"));
                }
            }
        });

        marqueeView.setAdapter(new NoticeAdapter() {

            @Override
            public String getUrl(int index) {
                // Each adapter call reads activityData at call time, so replacing the shared data
                // changes what the marquee shows next.
                return activityData.getNotices().get(index).getUrl();
            }

            @Override
            public String getContent(int index) {
                return activityData.getNotices().get(index).getContent();
            }

            @Override
            public boolean hasContent(int index) {
                // True only when the notice has a non-empty URL, whatever its text.
                return !TextUtils.isEmpty(getUrl(index));
            }

            @Override
            public int getCount() {
                return activityData.getNotices().size();
            }

        });

    }

    public void showNotices() {
        if (activityData != null && activityData.isShowNotice()) {
            // The boolean overload toggles both this view and the inflated root.
            this.setVisibility(true);

            // A null rootView means the one-argument constructor ran before any data was set.
            if (rootView == null)
                initView();
            else
                refreshNotices();
        } else
            this.setVisibility(GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the shared marquee so it does not keep scrolling while off-screen.
        if (marqueeView != null)
            marqueeView.stopScroll();
    }

    public void setVisibility(boolean p) {
        if (p) {
            this.setVisibility(VISIBLE);
            if (rootView != null)
                rootView.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
            if (rootView != null)
                rootView.setVisibility(GONE);
        }
    }

    // 判断栈顶Activity
    public boolean isTopActivity(Context mContext) {
        boolean isTopActivity = false;
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Fetches only the top task and compares the package of its top activity with this app's
        // package.
        ComponentName topActivity = manager.getRunningTasks(1).get(0).topActivity;
        String pkg = mContext.getPackageName();
        if (pkg.equals(topActivity.getPackageName())) {
            isTopActivity = true;
        }
        return isTopActivity;
    }

}
