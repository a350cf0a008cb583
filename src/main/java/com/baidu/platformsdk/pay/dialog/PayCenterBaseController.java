/*
 * Provides the base screen for the pay center. onCreateView inflates a main frame plus a landscape
 * or portrait title bar, and onInitView binds the loading view, title and buttons. onInitView then
 * either asks the PayCenterController to refresh content, when data is already loaded, or calls
 * the onEnterContent hook. Content is built lazily by ensureInitialized, which runs from
 * onLoadData and reset. It clears the content area, then runs onPrepareContent, inflates the
 * orientation layout, runs bindContent and onContentAttached, and starts the loading view. The
 * initialized flag stops a second build; reset clears it to force one. The main-looper handler
 * serves click throttling and soft-input callbacks.
 */
package com.baidu.platformsdk.pay.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.activity.NoticeInfo;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.utils.Logger;
import app.text.ActionLogger;

public abstract class PayCenterBaseController extends OrientationViewController {

	public PayCenterController controller;
	public Activity activity;

	public PayCenterLoadingView loadingView;
	public ScreenSizeObRelativeLayout mainFrame;
	public FrameLayout titleFrame;
	public TextView titleView;
	public View backButton;
	public View closeButton;
	public LinearLayout contentLayout;
	public LinearLayout activityAreaLayout;
	public ActivityNoticesView activityNotices;
	public LayoutInflater inflater;
	public View rootView;
	public Handler handler;
	public boolean landscape;
	public String title;
	public boolean initialized = false;

	/**
	 * The activity is read from the manager before the Handler is built on its main looper, so the
	 * manager must already hold an activity here.
	 */
	public PayCenterBaseController(ViewControllerManager manager, PayCenterController controller) {
		super(manager, controller);
		this.activity = manager.getActivity();
		this.handler = new Handler(this.activity.getMainLooper());
		this.controller = controller;
	}

	/**
	 * This static accessor lets inner classes such as ButtonClickListener reach the controller
	 * field.
	 */
	public static PayCenterController getController(PayCenterBaseController controller) {
		return controller.controller;
	}

	public abstract void onPrepareContent();

	public abstract void onContentAttached();

	public abstract int getLandscapeContentLayoutId();

	public abstract int getPortraitContentLayoutId();

	public abstract void bindContent(ViewGroup contentRoot);

	/**
	 * A subclass returns true to make the back button show the give-up dialog instead of
	 * navigating back.
	 */
	public boolean shouldShowGiveUpDialog() {
		return false;
	}

	// 添加活动公告信息
	private void addActivityNotices(NoticeInfo activityNoticesList) {
		// This needs rootView from onCreateView. Each call adds another notices view to the area
		// and replaces activityNotices, so setActivityNoticesVisible only toggles the most recent
		// one.
		activityAreaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_layout_content_activity_area"));
		activityNotices = new ActivityNoticesView(activity, activityNoticesList);
		activityAreaLayout.addView(activityNotices, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 创建content内容
	 */
	private void rebuildContent() {
		// clearContent comes first so that repeated rebuilds do not stack layouts. addContentView
		// must run before bindContent so the subclass can find the inflated views inside
		// contentLayout.
		clearContent();
		onPrepareContent();
		addContentView();
		bindContent(contentLayout);
		onContentAttached();
	}

	/**
	 * 加载控件
	 */
	private void bindViews() {
		loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_loading_bar"));
		contentLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_layout_content"));
		titleView = (TextView) rootView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_tv_title"));
		// Applies any title stored before the views existed; for example, the
		// PayCenterContentController constructor calls setTitle while titleView is still null.
		updateTitle();

		backButton = rootView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_btn_back"));
		closeButton = rootView.findViewById(ResourceUtil.getId(activity, "bdp_paycenter_iv_close"));
		// The close button starts hidden but is still wired to the listener below.
		closeButton.setVisibility(View.INVISIBLE);

		ButtonClickListener clickListener = new ButtonClickListener();
		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		// Only setup happens here; the loading view is started in ensureInitialized.
		loadingView.setup();
	}

	/**
	 * 刷新标题，测试环境和线上环境不同
	 */
	private void updateTitle() {
		// A null or empty title becomes empty. In the debug domain the title is combined with a
		// debug marker through ActionLogger.concat.
		String curTitle = "";
		if (!TextUtils.isEmpty(title)) {
			curTitle = title;
		}

		if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
			curTitle = ActionLogger.concat(curTitle, "(DEBUG)");
		}

		if (null != titleView) {
			titleView.setText(curTitle);
		}
	}

	/**
	 * 添加content
	 */
	private void addContentView() {
		// The landscape flag is read at build time, so setLandscape must be called before the
		// content is built to get the matching layout.
		int resId = landscape ? getLandscapeContentLayoutId() : getPortraitContentLayoutId();
		ViewGroup content = (ViewGroup) inflater.inflate(resId, null);
		contentLayout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void clearContent() {
		contentLayout.removeAllViews();
	}

	public class ButtonClickListener implements View.OnClickListener {

		private ButtonClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Each click records its tag first. Close always goes to the give-up dialog, while
			// back goes through onBackClicked, which consults shouldShowGiveUpDialog.
			if (v == closeButton) {
				TagRecorder.onTag(getContext(), TagIds.getTag(75));
				getController(PayCenterBaseController.this).showGiveUpDialog();
			} else if (v == backButton) {
				TagRecorder.onTag(getContext(), TagIds.getTag(76));
				PayCenterBaseController.this.onBackClicked();
			}
		}

	}

	// 防止快速点击
	public void doMoreClickLimit(final View v) {
		// Disables the view for 1000 ms using the main-thread handler. A second call inside that
		// window schedules another timer, and the first timer can re-enable the view early.
		v.setClickable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 1000L);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * loadingView must already be bound by onInitView, since it is started here right after the
	 * content is built.
	 */
	public synchronized void ensureInitialized() {
		if (!initialized) {
			rebuildContent();
			loadingView.start();
			initialized = true;
		}
	}

	/**
	 * Refreshes only when data exists but the content has not been built yet, for example after an
	 * orientation change.
	 */
	public void reloadIfNeeded() {
		if (controller.isDataLoaded() && !initialized) {
			controller.refreshContent();
		}
	}

	public void reset() {
		initialized = false;
		ensureInitialized();
	}

	public void onEnterContent() {

	}

	public void onBackClicked() {
		// The soft keyboard is hidden before either showing the give-up dialog or passing back to
		// the manager.
		getViewControllerManager().hideSoftInput();
		if (shouldShowGiveUpDialog()) {
			controller.showGiveUpDialog();
		} else {
			getViewControllerManager().onBackPressed();
		}
	}

	public boolean isLandscape() {
		return landscape;
	}

	@Override
	public void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		reloadIfNeeded();
	}

	@Override
	public View onCreateView(Activity activity) {
		// The inflater comes from the stored activity field, while the main frame layout id is
		// resolved with the method parameter.
		inflater = LayoutInflater.from(this.activity);
		rootView = inflater.inflate(ResourceUtil.getLayout(activity, "bdp_paycenter_main_frame"), null);
		mainFrame = (ScreenSizeObRelativeLayout) rootView.findViewById(ResourceUtil.getId(this.activity,
				"bdp_paycenter_layout_main_frame"));
		titleFrame = (FrameLayout) rootView.findViewById(ResourceUtil.getId(this.activity, "bdp_paycenter_title_frame"));
		// The title bar layout is chosen from the landscape flag when the view is created.
		int titleLayout = landscape ? ResourceUtil.getLayout(this.activity, "bdp_paycenter_title_land")
				: ResourceUtil.getLayout(this.activity, "bdp_paycenter_title");
		titleFrame.addView(inflater.inflate(titleLayout, null), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	@Override
	public void onInitView(Activity activity, View contentView) {
		bindViews();

		// When data is already loaded, the controller rebuilds the content. Otherwise the
		// onEnterContent hook runs, where PayCenterContentController shows a pending retry state.
		if (controller.isDataLoaded()) {
			controller.refreshContent();
		} else {
			onEnterContent();
		}
	}

	@Override
	public <T> void onLoadData(T data) {
		super.onLoadData(data);
		ensureInitialized();
	}

	/**
	 * mainFrame must exist, which needs onCreateView. The wrapper reposts every callback to the
	 * main thread. A null listener leaves the frame's current listener unchanged.
	 */
	public void setOnPortraitInputSoftModeListener(final ScreenSizeObRelativeLayout.OnInputSoftModeListener listener) {
		if (listener != null) {
			mainFrame.setOnInputSoftModeListener(new ScreenSizeObRelativeLayout.OnInputSoftModeListener() {

				@Override
				public void onInputSoftMode(final boolean isInputSoftMode) {
					Logger.debug(this.getClass().getSimpleName(), "onInputModeOpen " + isInputSoftMode);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onInputSoftMode(isInputSoftMode);
							}
						}
					});
				}
			});
		}
	}

	public void setTitle(String title) {
		this.title = title;
		updateTitle();
	}

	/**
	 * When the notices contain at least one item, the stored title is cleared and the title view
	 * is emptied. getItems must not return null.
	 */
	public void setActivityNotices(NoticeInfo activityNoticesList) {
		addActivityNotices(activityNoticesList);
		if (!activityNoticesList.getItems().isEmpty()) {
			this.title = "";
			updateTitle();
		}
	}

	public void setLandscape(boolean isLandscape) {
		this.landscape = isLandscape;
	}

	/**
	 * Does nothing until setActivityNotices has been called.
	 */
	public void setActivityNoticesVisible(boolean visible) {
		if (null != activityNotices) {
			activityNotices.setVisibility(visible);
		}
	}
}
