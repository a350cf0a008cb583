/*
 * Displays a result screen with a title, an account, a tip and a remark, plus close and OK
 * controls that both end the hosting activity. onCreateView inflates the layout found by resource
 * name and stores its widgets in the public fields. It must therefore run before onInitView and
 * onResume, which dereference those fields. onInitView logs a "bind_end" event and attaches the
 * click handlers, and onResume copies the caller's bundle strings into the text views.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;

import java.util.Hashtable;

public class AccountSuccessViewController extends ViewController {
	/**
	 * Bundle keys read in onResume; a missing key makes getString return null, which the text view
	 * shows as empty text.
	 */
	public static final String KEY_TITLE = "bundle_key_title" ;
	public static final String KEY_ACCOUNT = "bundle_key_account" ;
	public static final String KEY_TIP = "bundle_key_tip" ;
	public static final String KEY_REMARK = "bundle_key_remark" ;

	public TextView titleText ;
	public ImageView closeImage ;
	public TextView accountText ;
	public TextView tipText ;
	public TextView remarkText ;
	public Button okButton ;

	public AccountSuccessViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	public View onCreateView(Activity activity) {
		View rootView = LayoutInflater.from(activity).inflate(
				ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_success_tip"), null) ;
		titleText = (TextView)rootView.findViewById(ResourceUtil.getId(getContext(), "txtTitle"));
		closeImage = (ImageView)rootView.findViewById(ResourceUtil.getId(getContext(), "imgClose")) ;
		accountText = (TextView)rootView.findViewById(ResourceUtil.getId(getContext(), "txtAccount")) ;
		tipText = (TextView)rootView.findViewById(ResourceUtil.getId(getContext(), "txtTip")) ;
		remarkText = (TextView)rootView.findViewById(ResourceUtil.getId(getContext(), "txtRemark")) ;
		okButton = (Button)rootView.findViewById(ResourceUtil.getId(getContext(), "btnOk")) ;
		return rootView ;
	}

	@Override
	public void onInitView(Activity activity, View rootView) {
		Hashtable<String, String> valueMap;
		valueMap = new Hashtable<String, String>();
		valueMap.put("actionname", "bind_end");
		AnalyticsTracker.trackEvent("sdkvdetail", valueMap);
		// The same event name is written to the local action recorder as well as sent to the
		// analytics tracker, so both sinks see one event per screen setup.
		ActionRecorder.getInstance(getActivity()).record("bind_end");

		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController() ;
			}
		}) ;
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController() ;
			}
		}) ;

		super.onInitView(activity, rootView) ;
	}

	@Override
	public void onResume(boolean recreated, Bundle bundle) {
		// Texts are applied only on a recreated resume with a non-null bundle; any other resume
		// leaves the views showing whatever they already hold.
		if (recreated) {
			if (bundle != null) {
				String title = bundle.getString(KEY_TITLE) ;
				String account = bundle.getString(KEY_ACCOUNT) ;
				String tip = bundle.getString(KEY_TIP) ;
				String remark = bundle.getString(KEY_REMARK) ;

				titleText.setText(title) ;
				accountText.setText(account) ;
				tipText.setText(tip) ;
				remarkText.setText(remark) ;
			}
		}

		super.onResume(recreated, bundle) ;
	}

}
