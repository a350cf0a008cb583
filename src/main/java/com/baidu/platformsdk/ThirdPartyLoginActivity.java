package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.coder.ThirdPartyLoginRequest;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * The OAuth login page of a third-party platform: shows the platform's login page (config's login
 * URL), takes the OAuth parameters the page redirects to the callback URL with, logs in with them
 * (a47) and finishes with the result extras: the code, and the LoginUser (0) or LoginContext
 * (37100, 37101) as data.
 */
public class ThirdPartyLoginActivity extends Activity {

    public static final String EXTRA_CONFIG = "third_party_config";
    public static final String RESULT_CODE = "set_result_intent_key_result_code";
    public static final String RESULT_DATA = "set_result_intent_key_result_data";

    private ThirdPartyConfig config;
    /**
     * Set on the first callback redirect so a second redirect does not log in twice.
     */
    private boolean loggingIn;

    /**
     * The result comes back through the caller's onActivityResult with requestCode.
     */
    public static void showForResult(Activity activity, int requestCode, ThirdPartyConfig config) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        // With no config or login URL there is nothing to show, so it finishes with no result set
        // (RESULT_CANCELED).
        if (config == null || TextUtils.isEmpty(config.getLoginUrl())) {
            finish();
            return;
        }
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true keeps the WebView from loading the URL itself.
                return onRedirect(url);
            }
        });
        setContentView(web);
        web.loadUrl(config.getLoginUrl());
    }

    /** A page load to the callback URL carries the OAuth result: it is sent, not loaded. */
    boolean onRedirect(String url) {
        // Any other URL loads as usual; the match is a prefix, so a query or fragment after the
        // callback URL still counts.
        if (url == null || !url.startsWith(config.getCallbackUrl())) {
            return false;
        }
        if (!loggingIn) {
            loggingIn = true;
            // Drops the callback URL and any leading ?, # or /: the callback URL followed by
            // "?code=x&state=y" gives "code=x&state=y".
            String params = url.substring(config.getCallbackUrl().length()).replaceFirst("^[?#/]+", "");
            login(params);
        }
        // Later redirects are still swallowed while the first login is under way.
        return true;
    }

    private void login(String oAuthParams) {
        ThirdPartyLoginRequest request = ThirdPartyLoginRequest.create(this, config.getPlatformType(),
                oAuthParams, "2");
        HttpRequester.create().send(request, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                Intent result = new Intent();
                result.putExtra(RESULT_CODE, resultCode);
                // Data that is not Parcelable is left out; the code goes out regardless.
                if (data instanceof Parcelable) {
                    result.putExtra(RESULT_DATA, (Parcelable) data);
                }
                // Codes 0, 37100, 37101 and 37103 are left to the caller; only the others get a
                // toast.
                if (resultCode != 0 && resultCode != 37103 && resultCode != 37100 && resultCode != 37101) {
                    ToastUtil.show(ThirdPartyLoginActivity.this, resultDesc);
                }
                // RESULT_OK whenever the request answered; the real outcome is in the RESULT_CODE
                // extra.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
