/*
 * Builds a vertical layout of a JavaScript-enabled WebView that takes all spare height, a thin
 * page-load progress bar and a bar of back, forward and refresh buttons. The WebViewClient
 * callbacks drive the shared state: page start and finish flip the loading flag, swap the refresh
 * icon, re-check which navigation buttons are enabled and show or hide the progress bar. The
 * chrome client feeds load progress and page titles. The refresh button reads the loading flag to
 * choose between stopping and reloading, and sms: and wtai call links are turned into system
 * intents instead of being loaded.
 */
package com.baidu.platformsdk.pay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.UrlUtil;

/**
 * 带控制台的WebView，拥有：返回、前进、刷新和进度条等功能
 */
@SuppressLint("SetJavaScriptEnabled")
public class ControlableWebView extends LinearLayout {

    /**
     * Receives each page title the WebView reports; it is set through setOnWebViewTitleListener
     * and skipped while null.
     */
    public interface WebViewTitleListener {
        void onTitleReceived(String title);
    }

    public WebView webView;
    public LinearLayout controlBar;

    public ImageView backButton;
    public ImageView forwardButton;
    public ImageView refreshButton;
    public ProgressBar progressBar;

    /**
     * True between onPageStarted and onPageFinished; while it is set the refresh button stops the
     * load, and otherwise it reloads.
     */
    public boolean loading;

    public WebViewTitleListener titleListener;

    /**
     * Last WebView height seen by the layout listener; starting at -1 makes the first real layout
     * count as a change.
     */
    public int lastHeight = -1;

    /**
     * Both constructors take an Activity and build every child view in init, so all view fields
     * are set once construction returns.
     */
    public ControlableWebView(Activity context) {
        super(context);
        init(context);
    }

    public ControlableWebView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Takes a View visibility constant such as View.GONE and hides only the button bar; the
     * WebView and progress bar stay.
     */
    public void setControlBarVisibility(int visibility) {
        controlBar.setVisibility(visibility);
    }

    public void setOnWebViewTitleListener(WebViewTitleListener listener) {
        this.titleListener = listener;
    }

    private void init(Activity context) {
        setOrientation(LinearLayout.VERTICAL);

        // Zero height with weight 1 lets the WebView fill whatever height the progress bar and
        // button bar leave.
        LayoutParams webViewParams = new LayoutParams(LayoutParams.FILL_PARENT,
                0);
        webViewParams.weight = 1;
        webView = new WebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Initial zoom is 25 percent; the zoom settings above let the user change it.
        webView.setInitialScale(25);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Loading ends here, so the refresh button gets its idle drawable back and
                // back/forward are re-checked against the updated history.
                loading = false;
                refreshButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_web_menu_bbs_5"));
                updateNavButtons();
                hideProgressBar();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new page marks loading, shows the loading drawable on refresh and resets the
                // progress bar to 0 before progress events arrive.
                loading = true;
                refreshButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_web_menu_bbs_4"));
                updateNavButtons();
                showProgressBar();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Strips every "sms:" from the link and opens an SMS composer; for "sms:123" the
                // composer is addressed to "smsto:123". Returning true keeps the WebView from
                // loading the link.
                if (url != null && url.startsWith("sms:")) {
                    String phone = url.replace("sms:", "");
                    sendSmsTo(phone, "");
                    return true;
                }

                if (url != null && url.startsWith("wtai://wp/mc")) {
                    String[] parts = url.split(";", 2);
                    if (parts.length >= 2) {
                        AccountFormatValidator.callPhone(getContext(), parts[1]);
                    }
                    return true;
                }

                // Any other link goes to the default handling, so the WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100, matching the bar's max of 100.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (titleListener != null) {
                    titleListener.onTitleReceived(title);
                }
            }
        });

        // Each time the WebView's height changes, a layout request is posted 300 ms later so the
        // page is laid out again at the new height. An unchanged height posts nothing, which keeps
        // the listener from looping on the layout pass it triggers.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (lastHeight != webView.getHeight()) {
                    lastHeight = webView.getHeight();
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.requestLayout();
                        }
                    }, 300);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(5, 5, 5, 20);
        addView(webView, webViewParams);

        // 5 pixels tall and full width, placed between the WebView and the button bar.
        LayoutParams progressBarParams = new LayoutParams(LayoutParams.FILL_PARENT, 5);

        progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(ResourceUtil.getDrawableId(
                getContext(), "bdp_web_progressbar")));
        progressBar.setMax(100);
        addView(progressBar, progressBarParams);

        LayoutParams controlBarParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        controlBar = new LinearLayout(getContext());
        // Zero dp gives no padding; the buttons sit centered in the bar.
        int padding = DeviceUtils.dpToPx(getContext(), 0.0f);
        controlBar.setPadding(padding, padding, padding, padding);
        controlBar.setGravity(Gravity.CENTER);
        controlBar.setBackgroundResource(ResourceUtil.getDrawableId(getContext(),
                "bdp_web_bg_bbs_menu"));
        addView(controlBar, controlBarParams);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButton = new ImageView(getContext());
        forwardButton = new ImageView(getContext());
        refreshButton = new ImageView(getContext());
        // Refresh starts with its idle drawable; back and forward get theirs from the
        // updateNavButtons call at the end of init.
        refreshButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_web_menu_bbs_5"));

        controlBar.addView(backButton, btnParams);
        controlBar.addView(forwardButton, btnParams);
        controlBar.addView(refreshButton, btnParams);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the bar before navigating; onPageStarted shows it again if the step starts
                // a load.
                hideProgressBar();
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideProgressBar();
                webView.goForward();
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only the URL is passed on; user agent, content disposition, MIME type and length
                // are ignored.
                DownloadUtils.startDownload(getContext(), url);
            }
        });

        // Before any page loads the history is empty, so both navigation buttons start disabled
        // with their disable drawables.
        updateNavButtons();
    }

    private void showProgressBar() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Mirrors WebView history onto the buttons: each one is enabled with its normal drawable when
     * that direction has history, and disabled with its _disable drawable otherwise.
     */
    private void updateNavButtons() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_web_menu_bbs_0"));
        } else {
            backButton.setEnabled(false);
            backButton.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_web_menu_bbs_0_disable"));
        }
        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_web_menu_bbs_1"));
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_web_menu_bbs_1_disable"));
        }
    }

    /**
     * Removes all children, including the WebView; afterward the fields still point at the
     * detached views.
     */
    public void clearViews() {
        this.removeAllViews();
    }

    /**
     * Starts the system send-to activity through this view's context, using an smsto: URI built
     * from the number.
     */
    private void sendSmsTo(String number, String body) {
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        this.getContext().startActivity(intent);
    }

    /**
     * Steps back and returns true when the history allows; otherwise it returns false, so the
     * caller can apply its own back handling.
     */
    public boolean goBack2() {
        if (webView.canGoBack()) {
            hideProgressBar();
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Replaces the bar's layout params, which overrides the WRAP_CONTENT height set in init with a
     * fixed 36 dp or 44 dp; pass the current Configuration orientation.
     */
    public void setControlBarHeight(int orientation) {
        // 横屏时导航条矮一些，其余情况占用高度多一些
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(getContext(), 36.0f)));

        } else {
            controlBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(getContext(), 44.0f)));
        }
    }

    /**
     * Builds the request URL with UrlUtil and loads it only when it differs from the current URL,
     * so repeating the same URL does not reload the page. A WebView with no page yet returns null
     * here and always loads.
     */
    public void loadUrl(String url) {
        String reqUrl = UrlUtil.buildUrl(getContext(), url);
        if (webView.getUrl() == null || !webView.getUrl().equals(reqUrl)) {
            webView.loadUrl(reqUrl);
        }
    }
}
