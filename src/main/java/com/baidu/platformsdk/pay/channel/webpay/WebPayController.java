/*
 * Shows a payment web page in a WebView and turns a special navigation into a result callback.
 * setPendingUrl must be called before the view is initialized, because onInitView configures the
 * WebView and loads pendingUrl once; later loads go through loadWebUrl, which records currentUrl
 * for the retry button. PayWebViewClient intercepts any navigation whose URL contains
 * ACTION_PREFIX and, for the BDPPayResult action, passes its numeric Result and its Message to
 * payResultListener. The back key reports CANCEL_CODE through the same listener, and load errors
 * switch to the loading view's error state until the user retries.
 */
package com.baidu.platformsdk.pay.channel.webpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.result.ResultCallback;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.UrlUtil;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * h5支付逻辑<br>
 */
@SuppressLint({ "SetJavaScriptEnabled" })
public class WebPayController extends ViewController {

	public static final int MODE_WEB = 0;

	public static final int MODE_CLIENT = 1;
	
	// Result code sent to the listener when the user presses back.
	public static final int CANCEL_CODE = 1000;

	// Marker searched for anywhere in a navigated URL; everything from it onward is parsed as the
	// action and its parameters.
	public static final String ACTION_PREFIX = "BDP_91_SDK_ACTION=";
	public static final String PAY_RESULT_ACTION = "BDPPayResult";

	public static final String RESULT_KEY = "Result";
	public static final String MESSAGE_KEY = "Message";

	// URL last handed to the WebView after buildUrl; the retry button reloads it.
	public String currentUrl;
	public String pendingUrl;

	public WebView webView;
	public PayCenterLoadingView loadingView;

	public ResultCallback payResultListener;

	public WebPayController(ViewControllerManager controllerManager) {
		super(controllerManager);
	}

	@Override
	public View onCreateView(Activity activity) {
		LayoutInflater flater = LayoutInflater.from(activity);
		View view = flater.inflate(
				ResourceUtil.getLayoutId(activity, "bdp_paycenter_layout_webpay"), null);
		webView = (WebView) view.findViewById(ResourceUtil.getId(activity,
				"bdp_paycenter_layout_web"));
		loadingView = (PayCenterLoadingView) view.findViewById(ResourceUtil
				.getId(activity, "bdp_paycenter_loading_bar"));
		return view;
	}

	@Override
	public boolean onBackPressed() {
		// Back is always consumed, so the view does not close by itself; the listener decides what
		// to do with the cancel result, and without a listener nothing happens.
		if (payResultListener != null) {
			payResultListener.onResult(CANCEL_CODE, ResourceUtils.getString(getContext(),
					"bdp_passport_pay_cancel"));
		}
		return true;
	}

	@Override
	public void onInitView(Activity activity, View view) {
		super.onInitView(activity, view);
		initWebSettings();
		// 设置重试监听
		loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {

			@Override
			public void onRetry() {
				// Reloads currentUrl and hides the error view, undoing the state that
				// onReceivedError set.
				reloadUrl();
				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});

		// pendingUrl is read only here, so a later setPendingUrl has no effect unless loadWebUrl
		// is called.
		loadWebUrl(pendingUrl);
	}

	public void setOnPayResultListener(ResultCallback listener) {
		payResultListener = listener;
	}

	private void initWebSettings() {
		// JavaScript is enabled for the page, and any file download the page requests is handed to
		// DownloadUtils instead of being shown.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				DownloadUtils.startDownload(getActivity(), url);
			}
		});
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setWebChromeClient(new PayWebChromeClient());
		webView.setWebViewClient(new PayWebViewClient());
		webView.requestFocus();
	}

	private void reloadUrl() {
		loadWebUrl(currentUrl);
	}

	/**
	 * 设置Web支付URL
	 */
	public void setPendingUrl(String url) {
		this.pendingUrl = url;
	}

	/**
	 * 加载Web支付URL
	 */
	public void loadWebUrl(String url) {

		// The URL first passes through UrlUtil.buildUrl; before onCreateView has set webView, it
		// is neither loaded nor recorded in currentUrl.
		url = UrlUtil.buildUrl(getContext(), url);

		Logger.debug(WebPayController.class.getSimpleName(), "loadWebUrl :" + url);
		if (webView != null) {
			currentUrl = url;
			webView.loadUrl(url);
		}
	}

	/**
	 * webview chrome
	 */
	public class PayWebChromeClient extends WebChromeClient {

		private PayWebChromeClient() {
		}

		//您可以用来显示Javascript的对话框，或者是取消对话框的请求,当本地调用javascript的alert，confirm以及prompt方法时，都会被这个方法拦截
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,  
                String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * 进度改变时调用
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Progress is ignored while the loading view is in its error state, so the about:blank
			// load started by onReceivedError cannot reach 100 and bring the hidden WebView back.
			if (loadingView.isError()) {
				return;
			}
			
			// Progress from 1 to 99 shows the spinner, 100 hides it and reveals the page, and 0
			// changes nothing.
			if (newProgress > 0 && newProgress < 100) {
				loadingView.showLoading();
			} else if (newProgress == 100) {
				loadingView.hideLoading();
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

	/***
	 * weview client
	 */
	public class PayWebViewClient extends WebViewClient {

		private PayWebViewClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error view replaces the page, and loading about:blank clears the failed content;
			// currentUrl still points at the failed page, so retry loads it again.
			loadingView.showError();

			webView.setVisibility(View.GONE);
			webView.clearView();
			webView.loadUrl("about:blank");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL certificate error cancels the request instead of proceeding.
			handler.cancel();
		}

		/**
		 * 改变网页跳转
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// 拦截安全支付结果判断
			if (handlePayResultUrl(url)) {
				return true;
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		/**
		 * 判断是不是支付结果的URL
		 */
		private boolean handlePayResultUrl(String url) {
			// Any URL containing the marker is consumed and never loaded, whatever its action;
			// only BDPPayResult with a numeric Result reaches the listener.
			if (url.indexOf(ACTION_PREFIX) != -1) {

				// 从前缀处截取
				String urlAction = url.substring(url.indexOf(ACTION_PREFIX));

				// 格式:BDP_91_SDK_ACTION=BDPPayResult&Result=%@&Message=%@
				Pair<String, HashMap<String, String>> actionPair = parseResultUrl(urlAction);

				// For example, a URL ending in ?BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=ok
				// yields the action BDPPayResult with Result 0 and Message ok, so the listener
				// gets onResult(0, "ok").
				HashMap<String, String> urlParams = actionPair.second;

				if (actionPair.first.equals(PAY_RESULT_ACTION)) {

					// 获取攜带的参数
					String codeStr = urlParams.get(RESULT_KEY);
					String message = urlParams.get(MESSAGE_KEY);
					
					try {
						Logger.debug(getClass().getSimpleName(), "interceptResult url:"+urlAction);
						// A missing or non-numeric Result makes Integer.valueOf throw
						// NumberFormatException, which is caught, so the listener is simply not
						// called.
						int resultCode = Integer.valueOf(codeStr);
						if (payResultListener != null) {
							payResultListener.onResult(resultCode, message);
						}
					} catch (NumberFormatException e) {
					}
				}

				return true;
			}
			
			return false;
		}
		
		/**
		 * 支付结果URL解析
		 */
		private Pair<String, HashMap<String, String>> parseResultUrl(String url) {
			StringBuffer tempBuf = new StringBuffer(url);
			// Removes the marker, which the caller guarantees is at the start of the string.
			tempBuf.delete(0, ACTION_PREFIX.length());
			String urlStr = tempBuf.toString();
			// The first segment is the action and the rest are key=value pairs; a string made only
			// of '&' characters splits to an empty array, which leaves the action empty.
			String[] params = urlStr.split("&");
			String action = "";
			HashMap<String, String> pairs = new HashMap<String, String>(2);
			if (params.length > 0) {
				action = params[0];
				String pair[];
				for (int i = 1; i < params.length; i++) {
					// Splitting at the first '=' keeps any further '=' in the value; segments
					// without '=' are dropped, both sides are URL-decoded, and a repeated key
					// keeps its last value.
					pair = params[i].split("=", 2);
					if (pair.length == 2) {
						pairs.put(URLDecoder.decode(pair[0]),
								URLDecoder.decode(pair[1]));
					}
				}
			}
			return new Pair<String, HashMap<String, String>>(action, pairs);
		}

	}

}
