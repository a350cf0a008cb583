/*
 * Shows a web page in a square dialog window and lets the page drive the app through a JavaScript
 * bridge. onCreate loads the URL from the launching intent with an encrypted user-info request
 * appended as the enter parameter. The bridge lets the page read that value, show toasts, upgrade
 * a guest account, open other apps or pages, close the dialog or end the process. A static flag
 * allows only one instance to show at a time. Every early exit and cancel path reports through
 * setCancelResult, and a local broadcast can also cancel the dialog from outside.
 */
package com.bridetra.platform.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.crypto.SecureCodec;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.kwdownload.utils.PackageUtil;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.util.DkNoProguard;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionDialogActivity extends BaseActivity implements DkNoProguard {

	public WebView mWebView;
	public LinearLayout mBdp_layout_net_error;
	public TextView mBdp_web_view_loading;
	public AuthenticationBroadcast mBroadcast;
	public static final String URL_KEY = "URL_KEY";

	/**
	 * Shared across instances; set by the instance that first passes the checks in onCreate and
	 * cleared only by that instance in onDestroy.
	 */
	public static boolean isCreated = false;
	/**
	 * True only for the instance that set isCreated, so a rejected second instance does not clear
	 * the flag or the showing state when it is destroyed.
	 */
	private boolean mOwnsDialog = false;
	public static boolean isCreated(){
		return isCreated;
	}

	/**
	 * Encrypted user-info request, built in onCreate before the bridge can be called; sent as the
	 * enter query parameter and returned by getPublicParameter.
	 */
	public String postData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the window does not close the dialog; only the page, the close button
		// or a broadcast ends it.
		setFinishOnTouchOutside(false);

		// The receiver is registered before the early returns below, so the unregister in
		// onDestroy always matches a registration.
		mBroadcast = new AuthenticationBroadcast(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AuthenticationBroadcast.NAME_CHANGE_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast, filter);

		String url = getIntent().getStringExtra(URL_KEY);
		// No URL: reports -5001 "continue" and closes without taking the single-instance flag.
		if (url == null){
			setCancelResult(-5001, "continue", null);
			finish();
			return;
		}

		// Another instance is already showing: this one reports -5002 "cancel" and leaves the flag
		// to its owner.
		if(isCreated){
			setCancelResult(-5002, "cancel", null);
			finish();
			return;
		}else{
			isCreated = true;
			mOwnsDialog = true;
		}

		BDPlatformService.setAntiAddictionShowing(true);

		setContentView(ResourceUtil.getLayout(this,"bdp_view_controller_account_anti_addiction_h5"));

		screenOrientationPadding();

		postData = RequestManager.getRequestBuilder().buildUserInfoRequest();
		postData = SecureCodec.encryptString(postData);

		mWebView = (WebView) findViewById(ResourceUtil
				.getId(this, "webView"));
		mWebView.setHorizontalScrollBarEnabled(false);

		mBdp_layout_net_error = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "bdp_layout_net_error"));
		mBdp_web_view_loading = (TextView) findViewById(ResourceUtil
				.getId(this, "bdp_web_view_loading"));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		JSBridge bridge = new JSBridge();
		mWebView.addJavascriptInterface(bridge, "BaiDuMobileGameJsBridge");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the loading text once progress passes 85, without waiting for 100.
				if (newProgress > 85 && mBdp_web_view_loading != null) {
					if (mBdp_web_view_loading.getVisibility() != View.GONE)
						mBdp_web_view_loading.setVisibility(View.GONE);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// Both checks pass only for URLs that begin with "https", so only those show the
				// loading text.
				if (url.startsWith("http") && url.startsWith("https")) {
					super.onPageStarted(webView, url, favicon);
					mBdp_web_view_loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				handler.useHttpAuthUsernamePassword();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Swaps the web view for the error layout and wires its buttons: retry reloads the
				// URL that failed, and close finishes the activity.
				mBdp_layout_net_error.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mBdp_web_view_loading.setVisibility(View.GONE);
				Button bdp_btn_retry = (Button) mBdp_layout_net_error
						.findViewById(ResourceUtil.getId(
								AntiAddictionDialogActivity.this,
								"bdp_btn_retry"));

				ImageView imgClose = (ImageView) findViewById(ResourceUtil
						.getId(AntiAddictionDialogActivity.this, "imgClose"));
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				bdp_btn_retry
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mBdp_layout_net_error
										.setVisibility(View.GONE);
								mWebView.setVisibility(View.VISIBLE);
								mWebView.loadUrl(failingUrl);
							}
						});
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Cancelling refuses the page on any certificate error instead of proceeding.
				if (handler != null) {
					handler.cancel();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean overrideUrlLoading = false;
				// Returns false, letting the WebView load the URL itself, only for URLs beginning
				// with "https"; any other URL returns true and is not loaded here.
				if (url.startsWith("http") && url.startsWith("https")) {
					overrideUrlLoading = false;
				} else {
					overrideUrlLoading = true;
				}
				return overrideUrlLoading;
			}
		});

		if (!TextUtils.isEmpty(url)) {
			try {
				StringBuffer builder = new StringBuffer(url);
				if (!url.contains("?") && !url.contains("？")) {
					builder.append("?&enter="+ URLEncoder.encode(postData,"UTF-8"));
				} else {
					builder.append("&enter=" + URLEncoder.encode(postData,"UTF-8"));
				}
				HashMap<String, String> map = new HashMap<String, String>();
				// Sends the original URL, without the enter parameter, as the Referer header.
				map.put("Referer",url);
				mWebView.loadUrl(builder.toString(),map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the owning instance resets the shared flag and the SDK's showing state.
		if (mOwnsDialog) {
			isCreated = false;
			BDPlatformService.setAntiAddictionShowing(false);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcast);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Left empty, so the back key does not close the dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	// Sizes the dialog window as a square: screen width in portrait, screen height in landscape, minus 64dp
	private void screenOrientationPadding() {
		// Worked example: 64dp at density 3 is 192px, so a portrait screen 1080px wide gives an
		// 888 x 888 window. An orientation value matching neither case leaves length at 0.
		int screenOrientation = DeviceUtils.getScreenOrientation(getBaseContext());
		int padding = DeviceUtils.dip2px(getBaseContext(), 64.0F);
		int length = 0;
		switch (screenOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			length = DeviceUtils.getScreenWidth(this);
			length -= padding;
			break;
		case 0:
			length = DeviceUtils.getScreenHeight(this);
			length -= padding;
			break;
		default:
			break;
		}
		getWindow().setLayout(length, length);
	}

	/**
	 * Brings the home screen forward first, then kills its own process and exits the VM, so
	 * nothing runs after this call.
	 */
	public void killProgress() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}

	/**
	 * Exposed to page script as BaiDuMobileGameJsBridge. The WebView calls these methods on its
	 * own background thread, not the UI thread.
	 */
	public class JSBridge implements DkNoProguard {

		@JavascriptInterface
		public String getPublicParameter() {
			// Only if postData was never set does this fall back to a freshly built request, which
			// is not passed through SecureCodec.
			if(postData != null){
				return postData;
			}
			return RequestManager.getRequestBuilder().buildUserInfoRequest();
		}

		@JavascriptInterface
		public void showToast(String msg) {
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			ToastUtil.showToast(AntiAddictionDialogActivity.this, msg);
		}

		@JavascriptInterface
		public synchronized void guestToFullMember() {
			BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(AntiAddictionDialogActivity.this);

			// Does nothing for non-guests or when no user is logged in. On success the SDK is told
			// to log in again and the dialog closes; other result codes leave it open.
			if (user != null && user.isGuest()) {
				BDPlatformSDK.getInstance().guestToFullMember(DKPlatformInternal.getInstance().getAppId(), new ResultCallback<Void>() {

					@Override
					public void onCallback(int resultCode, String resultDesc, Void data) {
						if (resultCode == 0) {
							BDPlatformPassportContext.getInstance().notifyLoginAgain(AntiAddictionDialogActivity.this,"bdp_account_login_again");
							finish();
						}
					}
				}, 0);
			}
		}

		@JavascriptInterface
		public void closeFloatView() {
			// Gives the same -5002 "cancel" result as the other cancel paths.
			setCancelResult(-5002, "cancel", null);
			finish();
		}

		@JavascriptInterface
		public synchronized void openUrl(String msg) {
			try {
				// Expects JSON such as {"type":1,"url":"..."}. A missing type reads as 0 and a
				// missing url as an empty string. Malformed JSON or an activity that cannot be
				// found is logged and ignored.
				JSONObject json = new JSONObject(msg);
				int type = json.optInt("type");
				String url = json.optString("url");
				switch (type) {
				case 0:
					// Type 0 opens the QQ app if it is installed, or else shows a toast asking the
					// user to install it; the url is not used.
					if (PackageUtil.isAppInstall(AntiAddictionDialogActivity.this, "com.tencent.mobileqq")) {
						final Intent intent = getPackageManager()
								.getLaunchIntentForPackage("com.tencent.mobileqq");
						startActivity(intent);
					} else {
						Toast.makeText(AntiAddictionDialogActivity.this,
								"请安装QQ客户端", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					try {
						// Type 1 first finishes whatever activity is on top, then opens the
						// container with function code 10001, adding the url when one is given.
						DKPlatformInternal.getInstance().getActivityManager().getTopActivity().finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent intent = new Intent(AntiAddictionDialogActivity.this, DKContainerActivity.class);
					intent.putExtra("function_code", 10001);
					if (!TextUtils.isEmpty(url)) {
						intent.putExtra("dk_operate_url", url);
					}
					DKPlatformInternal.getInstance().getActivityManager().startContainerActivity(AntiAddictionDialogActivity.this, intent, null);
					break;
				// Types 2 and 3 both open the url with ACTION_VIEW in whichever app handles it.
				case 2:
					Intent onlineServiceIntent = new Intent();
					onlineServiceIntent.setAction("android.intent.action.VIEW");
					Uri webUrlOS = Uri.parse(url);
					onlineServiceIntent.setData(webUrlOS);
					startActivity(onlineServiceIntent);
					break;
				case 3:
					Uri uri = Uri.parse(url);
					final Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(webIntent);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}


		@JavascriptInterface
		public synchronized void exitApp() {
			killProgress();
		}
	}

	private void setCancelResult(int resultCode, String desc, Parcelable userData) {
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", resultCode);
		intent.putExtra("intent_key_callback_result_desc", desc);
		intent.putExtra("intent_key_callback_extradata", userData);
		// Always RESULT_OK; the caller tells outcomes apart by the result code extra, such as
		// -5001 or -5002.
		setResult(Activity.RESULT_OK, intent);
	}

	public static class AuthenticationBroadcast extends BroadcastReceiver {
		public static final String NAME_CHANGE_ACTION = "broadcast_action_NAME_change";
		/**
		 * Weak, so a registered receiver does not keep a finished activity alive; a cleared
		 * reference makes onReceive do nothing.
		 */
		public final WeakReference<AntiAddictionDialogActivity> activityRef;

		public AuthenticationBroadcast(AntiAddictionDialogActivity activity) {
			activityRef = new WeakReference<AntiAddictionDialogActivity>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().setCancelResult(-5002, "cancel", null);
				activityRef.get().finish();
			}
		}
	}
}
