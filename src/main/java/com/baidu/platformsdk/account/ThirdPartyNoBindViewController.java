/*
 * Shows a screen with a close control and an OK button. Close returns to the previous controller
 * when showPrevious reports one, and otherwise finishes the activity. OK replaces this screen,
 * without keeping it on the stack, with a controller chosen from the account mode. onCreateView
 * stores the two widgets that onInitView later wires.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;

public class ThirdPartyNoBindViewController extends ViewController {
	public ImageView closeImage ;
	public Button okButton ;

	public ThirdPartyNoBindViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	public View onCreateView(Activity activity) {
		View rootView = LayoutInflater.from(activity).inflate(
				ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_third_party_no_bind"), null) ;
		closeImage = (ImageView)rootView.findViewById(ResourceUtil.getId(activity, "imgClose")) ;
		okButton = (Button)rootView.findViewById(ResourceUtil.getId(activity, "btnOk")) ;
		return rootView ;
	}

	@Override
	public void onInitView(Activity activity, View rootView) {
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result from showPrevious is treated as having no earlier controller, and
				// the activity is finished instead.
				if (!showPrevious(null)) {
					finishActivityFromController() ;
				}
			}
		}) ;
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewController nextViewController = null ;
				// Account mode 1 opens AccountController, and any other value opens
				// LoginBaiduViewNewControllerFt.
				if (AccountApi.getAccountMode(getContext()) != 1) {
					nextViewController = new LoginBaiduViewNewControllerFt(getViewControllerManager()) ;
				} else {
					nextViewController = new AccountController(getViewControllerManager()) ;
				}
				showNextWithoutStackFromController(nextViewController, null) ;
			}
		}) ;
	}
}
