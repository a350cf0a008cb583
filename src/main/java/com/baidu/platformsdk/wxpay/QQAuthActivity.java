/*
 * Starts a fixed proxy activity in another package to run an authorization and returns code,
 * description, auth code and token to a caller's callback. QQAuthLogin stores the callback
 * statically and starts this activity. onCreate wraps the callback, clears the static field and
 * launches the proxy for a result. The wrapper delivers each outcome and then finishes this
 * activity.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class QQAuthActivity extends Activity {
	public static final String INTENT_KEY_PARAMS = "intent_key_params";

	/**
	 * Set by QQAuthLogin and cleared in onCreate; a later QQAuthLogin before onCreate replaces it.
	 */
	public static IAuthCallback sCallback = null;
	public AuthCallback callback;

	public static void QQAuthLogin(Activity ctx, String params,IAuthCallback cb) {
		Intent intent = new Intent(ctx, QQAuthActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, params);
		sCallback = cb;
		ctx.startActivity(intent);
	}

	private void startAuth(final String params) {
		try {
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName("com.baidu.platformsdk.wxpay",
					"com.baidu.platformsdk.wxpay.ProxyQQAuthActivity");
			intent.setComponent(componentName);
			intent.putExtra("params", params);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			// A launch failure reports code 2 with empty strings for description, auth code and
			// token.
			if (callback != null)
				callback.onCallback(2, "", "", "");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			callback.onCallback(2, "unknow error.",null,null);
			return;
		}

		// Codes 0, 2 and 3 pass through. Any other value becomes 1, including a missing extra,
		// which reads as 1; for example, 7 is reported as 1.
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
		// The token goes through as the fourth value; it is null when the result intent has no
		// such extra.
		String token = data.getStringExtra("token");
		callback.onCallback(code, desc,authcode,token);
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
			callback.onCallback(0, "params can not be null.", null,null);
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

		/**
		 * Forwards all four values unchanged, then finishes the activity unless it is already
		 * finishing.
		 */
		public void onCallback(int resultCode, String desc,String auth_code,String token) {
			cpCallback.onCallback(resultCode, desc, auth_code, token);
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
	}
}
