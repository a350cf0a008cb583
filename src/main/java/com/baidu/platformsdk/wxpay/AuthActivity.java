/*
 * Starts a fixed proxy activity in another package to run an authorization, then hands its result
 * to a callback supplied by the caller. AuthLogin parks the callback in a static field and
 * launches this activity. onCreate moves the callback into an AuthCallback wrapper, clears the
 * static field, then starts the proxy for a result. Every reported outcome goes through the
 * wrapper, which also finishes this activity.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class AuthActivity extends Activity {
	public static final String INTENT_KEY_PARAMS = "intent_key_params";

	/**
	 * Holds the callback only between AuthLogin and onCreate; a second AuthLogin before then
	 * replaces it.
	 */
	public static IAuthCallback sCallback = null;
	public AuthCallback callback;

	public static void AuthLogin(Activity ctx, String params,
								 IAuthCallback cb) {
		Intent intent = new Intent(ctx, AuthActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, params);
		sCallback = cb;
		ctx.startActivity(intent);
	}

	private void startAuth(final String params) {
		try {
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName(
					"com.baidu.platformsdk.wxpay",
					"com.baidu.platformsdk.wxpay.ProxyAuthActivity");
			intent.setComponent(componentName);
			intent.putExtra("params", params);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			// A launch failure, such as the proxy not being installed, reports code 2 with the
			// exception message.
			callback.onCallback(2, e.getMessage(),"");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			callback.onCallback(2, "unknow error.",null);
			return;
		}

		// Codes 0, 2 and 3 pass through. Any other value becomes 1, including a missing extra,
		// which reads as 1; for example, 5 is reported as 1.
		int authResult = data.getIntExtra("resultCode", 1);
		int code = 1;
		switch (authResult) {
			case 0:
				code = 0;
				break;
			case 2:
				code = 2;
				break;
			case 3:
				code = 3;
				break;
			default:
				break;
		}

		String desc = data.getStringExtra("resultDes");
		String authcode = data.getStringExtra("authCode");
		callback.onCallback(code, desc,authcode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Without a pending callback nothing can receive a result, so the activity just closes.
		if (sCallback == null) {
			finish();
			return;
		}

		callback = AuthCallback.wrap(this, sCallback);
		sCallback = null;

		String params = null;
		if (getIntent() != null) {
			params = getIntent().getStringExtra(INTENT_KEY_PARAMS);
		}

		if (TextUtils.isEmpty(params)) {
			callback.onCallback(0, "params can not be null.", null);
			return;
		}

		startAuth(params);
	}

	public static class AuthCallback {
		public Activity activity;
		public IAuthCallback cpCallback;

		public static AuthCallback wrap(Activity activity,
										IAuthCallback callback) {
			AuthCallback wrapper = new AuthCallback();
			wrapper.activity = activity;
			wrapper.cpCallback = callback;
			return wrapper;
		}

		public void onCallback(int resultCode, String desc,String authcode) {
			// The fourth argument is always null here; afterward the activity is closed unless it
			// is already finishing.
			cpCallback.onCallback(resultCode, desc, authcode, null);
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
	}
}
