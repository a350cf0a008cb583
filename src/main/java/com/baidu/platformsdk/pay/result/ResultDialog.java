/*
 * Shows a non-cancellable payment result dialog whose title and tip depend on a PayStatus, with an
 * optional banner driven by stored settings. When a banner URL is stored, Picasso loads the image
 * and a show event is tracked. Clicking the banner launches a container screen through
 * AssistActivity, tracks the click, then invokes the same back listener as the back button. The
 * back key is ignored, and onScreenOrientationChanged pins the window width.
 */
package com.baidu.platformsdk.pay.result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ActivityInvoker;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.SettingsStore;
import com.baidu.platformsdk.widget.BaseDialog;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;

public class ResultDialog extends BaseDialog {
	public Activity activity;
	public PayStatus status;
	public Spannable tipContent;
	public String activityContent;
	public TextView typeText;
	public TextView tipText;
	public TextView activityText;
	public Button backButton;
	public ImageView bannerImage;
	public View.OnClickListener backClickListener;

	public ResultDialog(Activity activity, PayStatus status, Spannable tipContent,
	                    String activityContent, View.OnClickListener backClickListener) {
		super(activity, ResourceUtil.getStyle(activity, "bdp_pay_result_dialog_style"));
		this.activity = activity;
		this.status = status;
		this.tipContent = tipContent;
		this.activityContent = activityContent;
		this.backClickListener = backClickListener;
		// Blocks cancelling by the back key; onBackPressed below is also overridden to do nothing.
		this.setCancelable(false);
	}

	@Override
	public View onInflateView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceUtil.getLayout(context, "bdp_dialog_pay_result_notify"), null);
		typeText = (TextView) view.findViewById(ResourceUtil.getId(context, "txt_type"));
		tipText = (TextView) view.findViewById(ResourceUtil.getId(context, "txt_tip"));
		activityText = (TextView) view.findViewById(ResourceUtil.getId(context, "txt_activity"));
		backButton = (Button) view.findViewById(ResourceUtil.getId(context, "btn_back"));
		bannerImage = (ImageView) view.findViewById(ResourceUtil.getId(context, "bdp_img_banner_pay_result"));

		// The banner shows only when the banner URL is non-empty. The operate URL is both
		// tracked and handed to the container screen, even if it is empty.
		final String bannerUrl = SettingsStore.getPayResultBannerUrl(context);
		final String operateUrl = SettingsStore.getPayResultOperateUrl(context);
		if (!TextUtils.isEmpty(bannerUrl)) {
			Hashtable<String, String> dataList = new Hashtable<String, String>();
			dataList.put("actionname", "pay_result_activity_show");
			dataList.put("url", operateUrl);
			AnalyticsTracker.trackEvent("sdkvdetail", dataList);
			bannerImage.setVisibility(View.VISIBLE);
			Picasso.with(context).load(bannerUrl).into(bannerImage);
			bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Class containerActivityClass = null;
					// The container class is looked up by name at run time; if it cannot be
					// loaded, the click prints the stack trace and returns without launching,
					// tracking or calling the back listener.
					try {
						containerActivityClass = Class.forName("com.bridetra.platform.ui.DKContainerActivity");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return;
					}

					Intent intent = new Intent(context, AssistActivity.class);
					// The NEW_TASK flag is required when starting an activity from a context that
					// is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("sdk_view_id", 308);
					intent.putExtra("dk_operate_url", operateUrl);

					ActivityInvoker invoker = new ActivityInvoker(new ResultCallback() {
						@Override
						public void onCallback(int resultCode, String resultDesc, Object extraData) {
							Logger.log(ProtocolRequest.class, "cannel dialog" + resultDesc);
						}
					}, containerActivityClass);

					// The invoker carries the container class and a callback that only logs the
					// result, and it is handed to AssistActivity before the launch.
					AssistActivity.setInvoker(invoker);
					context.startActivity(intent);
					Hashtable<String, String> dataList = new Hashtable<String, String>();
					dataList.put("actionname", "pay_result_activity_click");
					dataList.put("url", operateUrl);
					AnalyticsTracker.trackEvent("sdkvdetail", dataList);
					// The listener is called with a null view here, so a listener passed in must
					// not rely on its View argument.
					if (backClickListener != null)
						backClickListener.onClick(null);
				}
			});
		} else {
			bannerImage.setVisibility(View.GONE);
		}
		// Status text is applied after the banner setup, and the back button gets the caller's
		// listener, which may be null.
		updateViewsByStatus();
		backButton.setOnClickListener(backClickListener);
		return view;
	}

	@Override
	public void onScreenOrientationChanged() {
		// Width is fixed at 278 dip converted to pixels for this device, and the height wraps the
		// content.
		int width = DeviceUtils.dipToPx(context, 278.0F);
		getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 根据不同的状态更新界面提示
	 */
	private void updateViewsByStatus() {
		// status must be non-null, because switching on a null enum throws NullPointerException.
		switch (status) {
			case success:
				typeText.setTextColor(Color.parseColor("#ff333333"));
				typeText.setText(ResourceUtil.getString(context, "bdp_paycenter_pay_result_notify_success"));

				// An empty activityContent shows the caller's tip; otherwise the activity text
				// replaces it and a tag is recorded.
				if (TextUtils.isEmpty(activityContent)) {
					tipText.setVisibility(View.VISIBLE);
					activityText.setVisibility(View.GONE);
					tipText.setText(tipContent);
				} else {
					TagRecorder.onTag(getContext(), TagIds.getTag(42));
					//显示活动内容
					tipText.setVisibility(View.GONE);
					activityText.setVisibility(View.VISIBLE);
					activityText.setText(activityContent);
				}
				break;
			case fail:
			// fail, cancel and notSupport share the fail title and show tipContent without
			// changing which of the tip and activity views is visible.
			case cancel:
			case notSupport:
				typeText.setTextColor(Color.parseColor("#ff333333"));
				typeText.setText(ResourceUtil.getString(context, "bdp_paycenter_pay_result_notify_fail"));
				tipText.setText(tipContent);
				break;
			case submit:
				typeText.setTextColor(Color.parseColor("#ff333333"));
				// Submit never shows tipContent: without activity content the tip is a fixed
				// submit string, and with it the title switches to the activity variant.
				if (TextUtils.isEmpty(activityContent)) {
					typeText.setText(ResourceUtil.getString(context, "bdp_paycenter_pay_result_notify_submit"));
					tipText.setVisibility(View.VISIBLE);
					activityText.setVisibility(View.GONE);
					tipText.setText(ResourceUtil.getString(context, "bdp_paycenter_pay_result_notify_submit_tip"));
				} else {
					TagRecorder.onTag(getContext(), TagIds.getTag(42));
					//显示活动内容
					typeText.setText(ResourceUtil.getString(context, "bdp_paycenter_pay_result_notify_submit_activity"));
					tipText.setVisibility(View.GONE);
					activityText.setVisibility(View.VISIBLE);
					activityText.setText(activityContent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		//不允许按返回键
	}

}
