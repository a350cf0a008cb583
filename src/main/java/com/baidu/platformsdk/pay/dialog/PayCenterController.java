/*
 * Coordinates the pay center screens as their parent controller. It holds the dataLoaded flag (set
 * after refreshData), a pending-part flag and error text that child controllers read. It also
 * creates the shared dialogs on first use: one ExtendPayDialog reused for confirm and option
 * prompts, and one GiveUpPayDialog. Dialog display and hiding the loading state are posted to a
 * main-looper handler. showRetryPart and showBackPart set the flag and text before dispatching
 * onPartOperation, and children consume the flag when they enter their content.
 */
package com.baidu.platformsdk.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationDispatcherViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ResourceUtils;

public abstract class PayCenterController extends OrientationDispatcherViewController {

	public PayCenterController(ViewControllerManager manager) {
		super(manager);
		// Both fields point at the manager's activity before initHandler runs.
		this.context = this.activity = manager.getActivity();
		initHandler();
	}

	public ExtendPayDialog dialog;

	public static final int PART_RETRY = 0;
	public static final int PART_BACK = 1;
	public boolean dataLoaded = false;
	public boolean partPending = false;
	public String errorText;
	public Context context;
	public Activity activity;

	public Handler handler;
	
	public GiveUpPayDialog giveUpDialog;

	public static ExtendPayDialog getDialog(PayCenterController controller) {
		return controller.dialog;
	}

	public static GiveUpPayDialog getGiveUpDialog(PayCenterController controller) {
		return controller.giveUpDialog;
	}

	public abstract void refreshContent();

	/**
	 * dataLoaded is set only after startRefresh returns, so an exception there leaves it false.
	 */
	public synchronized <T> void refreshData(T data) {
		startRefresh(data);
		dataLoaded = true;
	}

	public void onLoadComplete() {
	}

	public void showLoading() {
		loadStatusShow(ResourceUtils.getString(activity, "bdp_dialog_loading_paycenter_tips"));
	}

	public void showLoadingMessage(String message) {
		loadStatusShow(message);
	}

	/**
	 * Hiding is posted to the handler, whereas showLoading calls loadStatusShow directly on the
	 * caller's thread.
	 */
	public void hideLoading() {
		postOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadStatusHide();
			}
		});
	}

	public void hideLoadingDelayed(long delay) {
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadStatusHide();
			}
		}, delay);
	}

	public String getErrorText() {
		return errorText;
	}

	/**
	 * Reads and clears the flag: a second call returns false until showRetryPart or showBackPart
	 * runs again.
	 */
	public boolean consumePartPending() {
		boolean pending = partPending;
		partPending = false;
		return pending;
	}

	public final boolean isDataLoaded() {
		return dataLoaded;
	}

	/**
	 * The error text is stored before dispatch so children can read it inside onPartOperation.
	 */
	public void showRetryPart(String errorText) {
		this.partPending = true;
		this.errorText = errorText;
		onPartOperation(PayCenterController.PART_RETRY);
	}

	public void showBackPart(String errorText) {
		this.partPending = true;
		this.errorText = errorText;
		onPartOperation(PayCenterController.PART_BACK);
	}

	public void dismissDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != getDialog(PayCenterController.this)) {
					getDialog(PayCenterController.this).dismiss();
				}
			}
		});
	}
	
	/**
	 * The dialog is built once and reused. Confirm records "cashier_close", finishes the activity
	 * and then dismisses; cancel only dismisses.
	 */
	public void showGiveUpDialog() {
		if (giveUpDialog == null) {
			giveUpDialog = new GiveUpPayDialog.Builder(activity)
			.setEnsureListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActionRecorder.getInstance(getContext()).record("cashier_close");
					finishActivityFromController();
					getGiveUpDialog(PayCenterController.this).dismiss();
				}
			        })
			.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getGiveUpDialog(PayCenterController.this).dismiss();
				}
			        })
			.build();
		}
		giveUpDialog.show();
	}

	@Override
	public void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		// Only dialogs that are currently showing are resized.
		if (dialog != null && dialog.isShowing()) {
			dialog.adjustLayoutSize();
		}
		if (giveUpDialog != null && giveUpDialog.isShowing()) {
			giveUpDialog.adjustLayoutSize();
		}
	}

	private void initHandler() {
		this.handler = new Handler(getContext().getMainLooper());
	}

	public void showConfirmDialog(ExtendPayDialog.CardType type, String chargeAmount, String orderInfo, String failReason,
			String alertInfo, View.OnClickListener ensureListener, View.OnClickListener cancelListener) {
		// The same dialog serves both confirm and option prompts, and empty arguments leave the
		// previous values in place. For example, a fail reason set by a confirm prompt stays
		// visible in a later option prompt unless it is overwritten. Listeners are always
		// replaced, even with null.
		if (null == dialog) {
			dialog = new ExtendPayDialog.Builder(getActivity()).build();
		}
		if (!TextUtils.isEmpty(chargeAmount)) {
			dialog.setCardInfo(type, chargeAmount);
		}
		if (!TextUtils.isEmpty(orderInfo)) {
			dialog.setGoodPrice(orderInfo);
		}
		if (!TextUtils.isEmpty(failReason)) {
			dialog.setFailBeanAmount(failReason);
		}
		if (!TextUtils.isEmpty(alertInfo)) {
			dialog.setExchangeTips(alertInfo);
		}
		dialog.setEnsureListener(ensureListener);
		dialog.setCancelListener(cancelListener);
		// Show is posted to the main thread after all fields have been set on the calling thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				getDialog(PayCenterController.this).show();
			}
		});
	}

	public void showOptionDialog(ExtendPayDialog.CardType type, String chargeAmount, String orderInfo, String beanAmount,
			String alertInfo, View.OnClickListener ensureListener, View.OnClickListener cancelListener) {
		if (null == dialog) {
			dialog = new ExtendPayDialog.Builder(getActivity()).build();
		}
		if (!TextUtils.isEmpty(chargeAmount)) {
			dialog.setCardInfo(type, chargeAmount);
		}
		if (!TextUtils.isEmpty(orderInfo)) {
			dialog.setGoodPrice(orderInfo);
		}
		// Unlike the confirm prompt, this one sets the bean amount instead of a fail reason.
		if (!TextUtils.isEmpty(beanAmount)) {
			dialog.setBaiduBeanAmount(beanAmount);
		}
		if (!TextUtils.isEmpty(alertInfo)) {
			dialog.setExchangeTips(alertInfo);
		}
		dialog.setEnsureListener(ensureListener);
		dialog.setCancelListener(cancelListener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				getDialog(PayCenterController.this).show();
			}
		});
	}

	public void postOnUiThread(Runnable r) {
		handler.post(r);
	}

	public void postOnUiThreadDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

}
