/*
 * Serves as the base for pay center popups. The constructor applies a style and the fullscreen
 * window flag. onCreate builds the content through the subclass hooks createContentView and then
 * onInitView. It then sets a rounded white background, centres the window vertically and turns off
 * cancelling. show sizes the window through adjustLayoutSize, which callers can also invoke again
 * when the orientation changes.
 */
package com.baidu.platformsdk.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public abstract class PayCenterBaseDialog extends Dialog implements View.OnClickListener {

	public Context context;
	public Handler handler;
	
	public PayCenterBaseDialog(Context context) {
		super(context, ResourceUtil.getStyle(context, "bdp_dialog_style"));
		this.context = context;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.handler = new Handler(context.getMainLooper());
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	public abstract boolean isFullWidth();
	
	public abstract View createContentView(LayoutInflater inflater);

	public void onInitView(View contentView) {
	}

	private void setupDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = createContentView(inflater);
		onInitView(contentView);
		setContentView(contentView);
		getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(ResourceUtil.getDrawable(context, "bdp_bg_white_round")));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		// With cancelling off, Dialog.onBackPressed does not close the dialog, so onBackPressed
		// below dismisses it explicitly.
		setCancelable(false);
	}
	
	/**
	 * padding is 11dp converted to pixels. For orientation type 1, width = (screenHeight -
	 * 2*padding) * 1.15; for example, 33px padding and a 1920px height give (1920-66)*1.15 = 2132.
	 * For type 0, width = screenWidth - 2*padding; any other type leaves it at 0. Full-width
	 * dialogs ignore this value and use 278dp. The orientation type is returned to the caller.
	 */
	public int adjustLayoutSize() {
		int orientation = DeviceUtils.getOrientationType(context);
		int screenPadding = DeviceUtils.dpToPx(context, 11.0F);
		int width = 0;
		if (orientation == 1) {
			width = (int) ((DeviceUtils.getScreenHeight(context) - screenPadding * 2) * 1.15f);
		} else if (orientation == 0) {
			width = DeviceUtils.getScreenWidth(context) - screenPadding * 2;
		}

		if (isFullWidth()) {
			getWindow().setLayout(DeviceUtils.dpToPx(context, 278.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		return orientation;
	}
	
	@Override
	public void onBackPressed() {
		// super alone does nothing because setupDialog made the dialog non-cancelable, so the
		// dismiss call is what actually closes it on back.
		super.onBackPressed();
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupDialog();
	}

	@Override
	public void show() {
		// Sizing runs after super.show, so on the first show onCreate and setContentView have
		// already happened.
		super.show();
		adjustLayoutSize();
	}
}
