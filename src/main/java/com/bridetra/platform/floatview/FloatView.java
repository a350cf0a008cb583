/*
 * initWithData must run first. It inflates the layout from layoutName(), which subclasses override
 * to swap layouts, finds the web view and loading label, and loads the URL passed as data. The
 * container then shows getView() and forwards lifecycle calls and back presses; each of these
 * checks the web view for null, so they do nothing before setup.
 */
package com.bridetra.platform.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.bridetra.platform.view.DKBaseView;
import com.bridetra.platform.view.ProcessState;

/**
 * The float view's operations page: the H5 page named by "dk_operate_url" in a web view. Back goes
 * back in the page's history, then closes the container.
 */
public class FloatView extends DKBaseView {
    /**
     * These stay null until initWithData runs, so getView returns null before then.
     */
    public View root;
    public WebView webView;
    public TextView loading;
    public String url;

    public FloatView(Activity activity) {
        super(activity);
    }

    /**
     * Any layout returned here must contain the ids float_web_view and float_web_view_loading, or
     * the lookups below yield null.
     */
    protected String layoutName() {
        return "dk_floatview_h5";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWithData(Object data) {
        root = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, layoutName()), null);
        webView = (WebView) root.findViewById(ResourceUtil.getId(activity, "float_web_view"));
        loading = (TextView) root.findViewById(ResourceUtil.getId(activity, "float_web_view_loading"));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on so the H5 page's scripts and local storage
        // work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Runs for every finished page, including pages reached by links or goBack.
                loading.setVisibility(View.GONE);
            }
        });
        // Data that is not a String counts as no URL. A null or empty URL hides the label at once,
        // because no page will load to hide it.
        url = data instanceof String ? (String) data : null;
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public ProcessState getViewType() {
        return ProcessState.VT_FloatView;
    }

    /** An upload or page error the container reports. */
    public void showError(String message) {
        ToastUtil.showToast(activity, message);
    }

    public void onBackPressed() {
        // Back steps through the page history first; only when no history is left does it finish
        // the whole activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // After destroy the web view must not be used again.
            webView.destroy();
        }
    }
}
