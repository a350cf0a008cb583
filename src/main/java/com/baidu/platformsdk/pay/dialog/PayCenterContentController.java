/*
 * Serves as the template for pay center content screens. The constructor sets the title from a
 * string resource. bindContent inflates contentLayoutId into the paycontent LinearLayout of the
 * bound content. When extraLayoutId is non-zero, it inflates the extra layout into the same
 * container after it, then calls onBindExtraView. Subclasses implement the three bind hooks and
 * set the layout ids before the content is built. Part operations from the PayCenterController
 * become loading-view error states: retry calls onLoadComplete and back finishes the activity.
 */
package com.baidu.platformsdk.pay.dialog;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.activity.NoticeInfo;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.utils.ResourceUtils;

public abstract class PayCenterContentController extends PayCenterBaseController {

	public PayCenterController payController;
	public int contentLayoutId;
	public int extraLayoutId;
	
	public PayCenterContentController(ViewControllerManager manager, PayCenterController controller) {
		super(manager, controller);
		this.payController = controller;
		// This runs before any views exist; the stored title is applied later in bindViews.
		setTitle(ResourceUtils.getString(activity, "bdp_paycenter_title"));
	}

	@Override
	public void bindContent(ViewGroup parent) {
		addContentToLayout((LinearLayout) parent.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_layout_paycontent")), parent);
		// Zero means no extra layout. contentLayoutId has no such check and is always inflated.
		if (extraLayoutId != 0) {
			addExtraLayout((LinearLayout) parent.findViewById(ResourceUtil.getId(activity,
					"bdp_paycenter_layout_paycontent")), parent);
		}
		
		onBindExtraView(parent);
	}
	
	@Override
	public void onEnterContent() {
		super.onEnterContent();
		// consumePartPending clears the flag, so the pending state is shown only once. A pending
		// part of either kind is shown here as the retry view.
		if (payController.consumePartPending()) {
			showRetryView();
		}
	}

	@Override
	public void onPartOperation(int which) {
		super.onPartOperation(which);
		if (which == PayCenterController.PART_RETRY) {
			showRetryView();
		} else if (which == PayCenterController.PART_BACK) {
			showBackView();
		}
	}

	@Override
	public void onPartOperationUnCurrShowViewCtrl(int which) {
		super.onPartOperationUnCurrShowViewCtrl(which);
		onPartOperation(which);
	}

	/**
	 * The error text is read from payController at call time. On retry, onLoadComplete is called,
	 * which does nothing in PayCenterController itself.
	 */
	private void showRetryView() {
		loadingView.setErrorText(payController.getErrorText());
		loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
			@Override
			public void onRetry() {
				getPayController(PayCenterContentController.this).onLoadComplete();
			}
		});
	}
	
	private void showBackView() {
		loadingView.setErrorText(payController.getErrorText());
		// The button text is replaced with the back label; showRetryView does not restore it.
		loadingView.setBtnText(ResourceUtils.getString(activity, "bdp_paycenter_tips_back"));
		loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
			@Override
			public void onRetry() {
				getPayController(PayCenterContentController.this).finishActivityFromController();
			}
		});
	}
	
	public static PayCenterController getPayController(PayCenterContentController controller) {
		return controller.payController;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}
	
	@Override
	public void setActivityNotices(NoticeInfo noticeInfo) {
		super.setActivityNotices(noticeInfo);
	}
	
	@Override
	public void setActivityNoticesVisible(boolean visible) {
		super.setActivityNoticesVisible(visible);
	}
	
	public void setContentLayoutId(int contentLayoutId) {
		this.contentLayoutId = contentLayoutId;
	}
	
	public void setExtraLayoutId(int extraLayoutId) {
		this.extraLayoutId = extraLayoutId;
	}
	
	private void addContentToLayout(LinearLayout layout, ViewGroup parent) {
		// The layout is inflated with no parent, so its root layout params are replaced by
		// MATCH_PARENT. onBindContentView runs before the view is attached.
		ViewGroup contentView = (ViewGroup) inflater.inflate(this.contentLayoutId, null);
		if (contentView != null ) {
			onBindContentView(contentView);
			layout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	private void addExtraLayout(LinearLayout layout, ViewGroup parent) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(this.extraLayoutId, null);
		if (contentView != null ) {
			// The extra view is bound together with its container before being added, so it sits
			// after the main content view.
			onBindLayoutContent(contentView, layout);
			layout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public abstract void onBindContentView(ViewGroup contentRoot);
	public abstract void onBindLayoutContent(ViewGroup contentRoot, LinearLayout layout);
	public abstract void onBindExtraView(ViewGroup parent);
}
