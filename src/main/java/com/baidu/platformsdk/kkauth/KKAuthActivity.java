/*
 * Hands an auth request to an external activity and reports its outcome. authLogin parks the
 * caller's callback in the static sCallback and starts this activity with the client id, scope and
 * response type as extras; onCreate moves the callback into an AuthCallbackWrapper, clears the
 * static, checks the extras and launches the external activity by explicit component name, adding
 * this app's package name. Launch failure, missing extras and the returned result all go through
 * the wrapper, which calls the callback and then finishes this activity.
 */
package com.baidu.platformsdk.kkauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

/**
 * Starts the AccreditActivity of the KK Bridetra app and passes its result to the callback.
 */
public class KKAuthActivity extends Activity {

    public static final String KEY_SCOPE = "key_scope";
    public static final String KEY_PKG_NAME = "key_pkg_name";
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_RESPONSE_TYPE = "key_response_type";
    /**
     * Hand-off slot between the static authLogin and the new instance; a second authLogin before
     * onCreate runs replaces the first callback.
     */
    public static KkAuthCallback sCallback;
    public AuthCallbackWrapper callback;

    public static void authLogin(Activity activity, String clientId, String scope, String responseType, KkAuthCallback cpCallback) {
        Intent intent = new Intent(activity, KKAuthActivity.class);
        intent.putExtra(KEY_CLIENT_ID, clientId);
        intent.putExtra(KEY_SCOPE, scope);
        intent.putExtra(KEY_RESPONSE_TYPE, responseType);

        // Must be set before startActivity so onCreate finds it.
        KKAuthActivity.sCallback = cpCallback;

        activity.startActivity(intent);
    }

    private void startAuthLogin(String clientId, String scope, String responseType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            ComponentName comp = new ComponentName("com.kk.bridetra", "com.kk.bridetra.ui.activitys.AccreditActivity");
            intent.setComponent(comp);
            intent.putExtra(KEY_PKG_NAME, getPackageName());
            intent.putExtra(KEY_CLIENT_ID, clientId);
            intent.putExtra(KEY_SCOPE, scope);
            intent.putExtra(KEY_RESPONSE_TYPE, responseType);

            // onActivityResult does not check request code 1; any result delivered there is
            // treated as the auth answer.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Launch errors, such as no activity matching the component, are reported with code 1
            // and the exception message.
            callback.onCallback(1,
                    e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // With no result intent there is no resultCode to read, so code 1 is reported.
        if (intent == null) {
            callback.onCallback(1,
                    "unknow error.");
            return;
        }

        // A missing resultCode extra counts as 1.
        int authResult = intent.getIntExtra("resultCode",
                1);
        int errorCode = 1;
        // Codes 0, 1 and 2 pass through unchanged; any other value maps to 0, e.g. resultCode 7
        // reports 0.
        switch (authResult) {
            case 1:
                errorCode = 1;
                break;
            case 2:
                errorCode = 2;
                break;
            case 0:
                errorCode = 0;
                break;
            default:
                errorCode = 0;
                break;
        }
        String resultDes = intent.getStringExtra("resultDes");
        callback.onCallback(errorCode, resultDes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title of activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a pending callback there is no one to report to, so the activity finishes
        // silently.
        if (sCallback == null) {
            finish();
            return;
        }

        callback = AuthCallbackWrapper.wrap(this, sCallback);
        // Cleared so a later instance can't pick up a callback that has already been taken.
        sCallback = null;

        String clientId = null;
        String scope = null;
        String responseType = null;
        if (getIntent() != null) {
            clientId = getIntent().getStringExtra(KEY_CLIENT_ID);
            scope = getIntent().getStringExtra(KEY_SCOPE);
            responseType = getIntent().getStringExtra(KEY_RESPONSE_TYPE);
        }
        // Any empty or missing extra ends the flow with code 1 before the external activity is
        // launched.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(scope)
                || TextUtils.isEmpty(responseType)) {
            callback.onCallback(1,
                    "params can not be null.");
            return;
        }
        Log.i("KKAuth", "KKAuthActivity:" + clientId + "-" + scope + "-" + responseType);
        startAuthLogin(clientId, scope, responseType);
    }

    public static class AuthCallbackWrapper {

        public Activity activity;
        public KkAuthCallback cpCallback;

        public static AuthCallbackWrapper wrap(Activity activity,
                KkAuthCallback cpCallback) {
            AuthCallbackWrapper wrapper = new AuthCallbackWrapper();
            wrapper.activity = activity;
            wrapper.cpCallback = cpCallback;
            return wrapper;
        }

        public void onCallback(int recode, String resultDes) {
            cpCallback.onCallback(recode, resultDes);
            // Skips finish when the activity is already finishing, e.g. on a second callback.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

    }
}
