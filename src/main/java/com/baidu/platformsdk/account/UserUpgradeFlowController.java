/*
 * Drives the account upgrade screens: it shows an upgrade view wired to either the SMS or the
 * voice path, and sends the upgrade request through AccountApi. On success it either returns the
 * login result at once or first shows a done dialog whose OK does the same. The bduss field is
 * state shared across the flow: the view's success callback fills it, and startUpgradeWithSms
 * reads it to choose between sending the request directly and preparing first. One of the two
 * show...UpgradeView methods must run before any upgrade call, because the callbacks hide the
 * loading status on upgradeView. showAccountConfirm leads to the login screen instead.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * <p>
 * 账户迁移控制流程。
 * </p>
 * 
 *
 */
public class UserUpgradeFlowController {
	/**
	 * Type codes passed on to requestLogin, which treats any value other than UPGRADE_TYPE_SMS as
	 * the voice path.
	 */
	public static final int UPGRADE_TYPE_SMS = 1;
	public static final int UPGRADE_TYPE_VOICE = 2;
	
	public UserUpgradeController upgradeView;
	public ViewControllerManager controllerManager;
	public LoginContext loginContext;
	/**
	 * Starts null and is set only by an upgrade view's success callback; once it is non-empty,
	 * startUpgradeWithSms skips the prepare step.
	 */
	public String bduss;

	/**
	 * Construction of UserUpgradeFlowController.
	 * @param controllerManager ViewControllerManager.
	 * @param loginContext LoginContext of upgrade.
	 */
	public UserUpgradeFlowController(ViewControllerManager controllerManager, LoginContext loginContext) {
		this.controllerManager = controllerManager;
		this.loginContext = loginContext;
		this.bduss = null;
	}

	/**
	 * Show UserUpgradeController which sending message's way is sms.
	 */
	public void showSmsUpgradeView() {
		TagRecorder.onTag(controllerManager.getActivity(),
				TagIds.getTag(12));

		// A new view replaces any earlier one on each call, and both callbacks pass
		// UPGRADE_TYPE_SMS, so every path from this view ends in the SMS request.
		upgradeView = new UserUpgradeController(controllerManager);
		upgradeView.setOnUserUpgradeActionListener(new UserUpgradeController.UpgradeActionListener() {

			@Override
			public void onUpgradeSuccess(String newBduss) {
				UserUpgradeFlowController.this.bduss = newBduss;
				requestLogin(UPGRADE_TYPE_SMS);
			}

			@Override
			public void onFastUpgrade() {
				startUpgradeWithSms(UPGRADE_TYPE_SMS);
			}
		});
		controllerManager.showNext(upgradeView, null);
	}

	/**
	 * Show UserUpgradeController which sending message's way is voice video.
	 */
	public void showVoiceUpgradeView() {
		TagRecorder.onTag(controllerManager.getActivity(),
				TagIds.getTag(12));

		// Same wiring as the SMS view, except that both callbacks pass UPGRADE_TYPE_VOICE.
		upgradeView = new UserUpgradeController(controllerManager);
		upgradeView.setOnUserUpgradeActionListener(new UserUpgradeController.UpgradeActionListener() {
			@Override
			public void onUpgradeSuccess(String newBduss) {
				UserUpgradeFlowController.this.bduss = newBduss;
				requestLogin(UPGRADE_TYPE_VOICE);
			}

			@Override
			public void onFastUpgrade() {
				startUpgradeWithSms(UPGRADE_TYPE_VOICE);
			}
		});
		controllerManager.showNext(upgradeView, null);
	}

	/**
	 * Show TipBaiduLoginController.
	 */
	public void showAccountConfirm() {
		// Empty defaults let the tip still be built when loginContext or its guide is null.
		String title = "";
		String message = "";

		if (loginContext != null && loginContext.getGuide() != null) {
			title = loginContext.getGuide().getTitle();
			message = loginContext.getGuide().getContent();
		}

		TipBaiduLoginController tipBaiduLogin = new TipBaiduLoginController(
				controllerManager, title, message);
		tipBaiduLogin
				.setOnOkClickListener(new TipBaiduLoginController.OnOkClickListener() {
					@Override
					public void onOkClick() {
						showLoginView(true);
					}
				});
		controllerManager.showNextWithoutStack(tipBaiduLogin, null);
	}

	private void handleUpgradeType(int type) {
	}

	/**
	 * Picks one of three cases. With no bduss and an SMS-capable device, it shows the upgrading
	 * status and calls prepare; on failure it toasts the message and hides the status, and on
	 * success it hands the type on. With bduss already set, it sends the upgrade request directly.
	 * Otherwise it only toasts that SMS can't be sent.
	 */
	private void startUpgradeWithSms(int type) {
		TagRecorder.onTag(controllerManager.getActivity(),
				TagIds.getTag(13));

		// For example, bduss null with SMS possible takes the prepare branch, while any non-empty
		// bduss takes the second branch whatever the SMS ability.
		if (TextUtils.isEmpty(bduss)
				&& NetworkUtils.canSendSms(controllerManager.getActivity())) {
			upgradeView
					.loadStatusShow(ResourceUtil.getStringId(controllerManager
							.getActivity(), "bdp_dialog_loading_upgrading"));

			final int upgradeType = type;
			ContextCallback callback = new ContextCallback(
					controllerManager.getActivity()) {
				@Override
				public void onFailure(Context context, int resultCode,
						String resultDesc) {
					ToastUtil.show(context, resultDesc);
					upgradeView.loadStatusHide();
				}

				@Override
				public void onSuccess(Context context) {
					handleUpgradeType(upgradeType);
				}
			};

			AccountApi.prepare(
					controllerManager.getActivity(), callback);
		} else if (!TextUtils.isEmpty(bduss)) {
			requestLogin(type);
			Logger.log(UserUpgradeFlowController.class, "bduss is not null.");
		} else {
			Logger.log(UserUpgradeFlowController.class, "can't send sms.");
			ToastUtil.show(controllerManager.getActivity(), ResourceUtil.getStringId(
					controllerManager.getActivity(),
					"bdp_account_upgrade_fast_can_not_send_sms"));
		}
	}
	
	/**
	 * The callback accepts only code 0 carrying a LoginContext; then a null guide returns the
	 * login result and a non-null guide shows the done dialog. Any other result toasts resultDesc
	 * and adds a tag only for codes of 1000 or more, so 1200 is tagged and 5 is not. The loading
	 * status is hidden in every case, so upgradeView must be non-null.
	 */
	private void requestLogin(int type) {
		ResultCallback<Object> callback = new ResultCallback<Object>() {
			@Override
			public void onCallback(int resultCode, String resultDesc, Object resultData) {
				if (resultCode == 0 && resultData instanceof LoginContext) {
					// This local shadows the field; the field passed to the upgrade call keeps its
					// value.
					LoginContext loginContext = (LoginContext)resultData;

					TagRecorder.onTag(controllerManager.getActivity(), TagIds.getTag(14));

					if (loginContext.getGuide() == null) {
						returnLoginResult();
					} else {
						showConfirmDialog(loginContext.getGuide().getTitle(),
								loginContext.getGuide().getContent());
					}
				} else {
					if (resultCode >= 1000) {
						TagRecorder.onTag(controllerManager.getActivity(), TagIds.getTag(15));
					}

					ToastUtil.show(controllerManager.getActivity(), resultDesc);
				}
				
				upgradeView.loadStatusHide();
			}
		};

		// Sends the field loginContext and the current bduss, which may still be null on this
		// path.
		if (type == UPGRADE_TYPE_SMS) {
			AccountApi.upgradeWithSms(controllerManager.getActivity(), loginContext, bduss, callback);
		} else {
			AccountApi.upgradeWithVoice(controllerManager.getActivity(), loginContext, bduss, callback);
		}
	}

	private void showConfirmDialog(String title, String message) {
		TipUpgradeDoneController doneController = new TipUpgradeDoneController(
				controllerManager, title, message);
		doneController.setOnOkClickListener(new TipUpgradeDoneController.OnOkClickListener() {
			@Override
			public void onOkClick() {
				returnLoginResult();
			}
		});
		controllerManager.showNextWithoutStack(doneController, null);
	}

	private void showLoginView(boolean isRetry) {
		Bundle bundle = new Bundle();
		ViewController nextController;
		// Portrait uses AccountController and honours isRetry by passing index 0 in the
		// bundle; any other orientation ignores isRetry.
		if (AccountApi.getOrientation(controllerManager.getActivity()) != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			nextController = new LoginBaiduViewNewControllerFt(controllerManager);
		} else {
			AccountController accountController = new AccountController(controllerManager);
			if (isRetry) {
				bundle.putInt("bundle_key_index", 0);
			}
			nextController = accountController;
		}
		controllerManager.showNextWithoutStack(nextController, bundle);
	}

	/**
	 * Hands result code 0, the localized login string and null data to the manager as the
	 * activity's finish result.
	 */
	private void returnLoginResult() {
		Context context = controllerManager.getActivity();
		controllerManager.setFinishActivityCallbackResult(0,
				context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
	}
}
