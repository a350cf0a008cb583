/*
 * Runs a screen-less permission request: onCreate hands this activity to a PermissionUtil and
 * forwards the system's activity and permission results back to it. When it reports the overall
 * outcome, that is passed on to the static callBack and the activity finishes.
 */
package com.bridetra.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.util.PermissionUtil;

public class GamePermissionActivity extends Activity {
	public final int REQUEST_PERMISSION_CODE = 10002;
	public PermissionUtil mPermissionUtil;
	/**
	 * Static, so a listener set through setCallBack before the activity starts is seen by it, and
	 * it stays set after finish.
	 */
	public static PermissionUtil.OnApplyPermissionListener callBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermission();
	}

	private void requestPermission() {
		mPermissionUtil = new PermissionUtil(this);
		mPermissionUtil.setOnApplyPermissionListener(new PermissionUtil.OnApplyPermissionListener() {
			@Override
			public void onAfterApplyAllPermission(boolean allgranted) {
				if (callBack != null) {
					callBack.onAfterApplyAllPermission(allgranted);
				}
				// Finishes whether or not all were granted, so the activity lasts for only one
				// request round.
				finish();
			}
		});
		mPermissionUtil.applyPermissions();
	}

	public static void setCallBack(PermissionUtil.OnApplyPermissionListener callBack) {
		GamePermissionActivity.callBack = callBack;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mPermissionUtil is created in onCreate, before any result can arrive here.
		mPermissionUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] granResults) {
		super.onRequestPermissionsResult(requestCode, permissions, granResults);
		mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, granResults);
	}
}
