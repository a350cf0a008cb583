/*
 * Starts the passport SDK's web login, registration and landscape login flows, and reports each
 * outcome to the one LoginResultListener held by the instance. Each start method builds a DTO with
 * the login or register type, the social-login entry flag, any extra params and a URL-encoded JSON
 * stat payload. It hands that DTO to the PassportSDK singleton together with an anonymous
 * WebAuthListener. That listener logs the result and maps success to code 0 and failure to -1001
 * through getCallback. Every start method except startHorizontalLogin then calls configTitleBar on
 * the shared PassportViewManager. The host Activity must forward onActivityResult to
 * handleActivityResult.
 */
package com.baidu.platformsdk.account.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.platformsdk.account.LoginResultListener;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.PassportViewManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.TitleBtnCallback;
import com.baidu.sapi2.dto.PassNameValuePair;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebRegDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.Log;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginManager {
    /**
     * Receives every login and register outcome; it may be null, and then results are only logged,
     * because each handler checks getCallback before calling it.
     */
    public LoginResultListener callback = null;

    /**
     * Passed to PassportSDK.startLogin and startHorizontalScreenLogin; startRegister does not use
     * it.
     */
    public Context context;
    public final static String TAG = "PassportSDKManager";
    /**
     * Public so callers can assign it; dismissProgressDialog acts on it only when it is non-null
     * and showing.
     */
    public ProgressDialog progressDialog;

    /**
     * handleActivityResult reacts only to results that carry this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1002;

    public AccountLoginManager(Context context, LoginResultListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 根据登录类型进行登录
     */
    public void loginByType(String type) {
        // Either value of domainIndex leads to the same call, so every type goes to
        // startLoginWithParams with null params and gets only the default social-login flag.
        if (SdkConstants.domainIndex == 0) {
            startLoginWithParams(type, null);
        } else {
            startLoginWithParams(type, null);
        }
    }

    /**
     * 普通登录
     */
    public void startLogin(String type) {
        // Unlike startLoginWithParams, this path accepts no caller params but also sets the
        // browse-mode agreement flag.
        PassportSDK sdk = PassportSDK.getInstance();
        WebLoginDTO dto = new WebLoginDTO();
        dto.loginType = type;
        dto.config = null;
        // 接受浏览模式协议
        dto.isAcceptBrowseModeAgreement = true;
        // 展示社会化登录入口
        dto.extraParams.add(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
        // 附加的统计信息
        JSONObject json = new JSONObject();
        try {
            // The stat payload is a one-entry JSON object, encoded with the platform default
            // charset because the single-argument URLEncoder.encode is used; a JSONException is
            // only printed and leaves statExtra unset.
            json.put("testkey1", "testValue1");
            dto.statExtra = URLEncoder.encode(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is anonymous so it can reach this instance through
        // AccountLoginManager.this; each SapiResult is cast to WebAuthResult, so any other subtype
        // would throw ClassCastException.
        sdk.startLogin(context, new WebAuthListener() {
            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((WebAuthResult) result);
            }

            @Override
            public void onFailure(SapiResult result) {
                handleFailure((WebAuthResult) result);
            }

            public void handleSuccess(WebAuthResult result) {
                Log.i(TAG, "login onSuccess()", String.format("注册成功（%d:%s）", result.getResultCode(), result
                        .getResultMsg()), "account type", result.accountType);
                // The field is read again on each getCallback call; success always reports code 0
                // with the SDK's message and null data.
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(0, result.getResultMsg(), null);
                }
            }

            public void handleFailure(WebAuthResult result) {
                Log.i(TAG, "login onFailed()", String
                        .format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
                if (getCallback(AccountLoginManager.this) != null) {
                    // Every failure is folded into -1001, so the SDK's own result code survives
                    // only in the log line above.
                    getCallback(AccountLoginManager.this).onLoginResult(-1001, result.getResultMsg(), null);
                }
            }

        }, dto);


        // Runs right after startLogin returns and installs the title module and button callback on
        // the PassportViewManager singleton.
        configTitleBar();
    }

    /**
     * 注册
     */
    public void startRegister(String type) {
        PassportSDK sdk = PassportSDK.getInstance();
        WebRegDTO dto = new WebRegDTO();
        dto.regType = type;
        // Registration takes no context argument; the DTO carries only regType.
        sdk.startRegister(new WebAuthListener() {

            @Override
            public void beforeSuccess(SapiAccount session) {
                Log.i(TAG, "login beforeSuccess()");
            }

            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((WebAuthResult) result);
            }

            @Override
            public void onFailure(SapiResult result) {
                handleFailure((WebAuthResult) result);
            }

            public void handleSuccess(WebAuthResult result) {
                Log.i(TAG, "login onSuccess()", String.format("注册成功（%d:%s）", result.getResultCode(), result
                        .getResultMsg()), "account type", result.accountType);
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(0, result.getResultMsg(), null);
                }
            }

            public void handleFailure(WebAuthResult result) {
                Log.i(TAG, "login onFailed()", String
                        .format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(-1001, result.getResultMsg(), null);
                }
            }

        }, dto);

        configTitleBar();
    }


    /**
     * 横屏登录
     */
    public void startHorizontalLogin(String type, List<PassNameValuePair> params) {
        PassportSDK sdk = PassportSDK.getInstance();
        WebLoginDTO dto = new WebLoginDTO();
        dto.loginType = type;
        dto.config = null;
        // 展示社会化登录入口
        dto.extraParams.add(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
        // Caller params are appended after the social-login flag, so that flag always comes first
        // in extraParams; null params add nothing.
        if (params != null) {
            dto.extraParams.addAll(params);
        }
        // 附加的统计信息
        JSONObject json = new JSONObject();
        try {
            json.put("testkey1", "testValue1");
            dto.statExtra = URLEncoder.encode(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Landscape variant of startLoginWithParams; it does not call configTitleBar, so the title
        // bar keeps whatever was set before.
        sdk.startHorizontalScreenLogin(context, new WebAuthListener() {
            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((WebAuthResult) result);
            }

            @Override
            public void onFailure(SapiResult result) {
                handleFailure((WebAuthResult) result);
            }

            public void handleSuccess(WebAuthResult result) {
                // The current session is read only so its username can be logged.
                String username = SapiAccountManager.getInstance().getSession().username;
                Log.i(TAG, "login onSuccess()", String.format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg()), "account type", result.accountType, "登录方式", result.getLoginType(), "登录username=", username);
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(0, result.getResultMsg(), null);
                }

            }

            public void handleFailure(WebAuthResult result) {
                Log.i(TAG, "login onFailed()", String.format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(-1001, result.getResultMsg(), null);
                }

            }
        }, dto);
    }

    /**
     * 带附加参数的登录
     */
    public void startLoginWithParams(String type, List<PassNameValuePair> params) {
        // Target of loginByType; builds the same DTO as startHorizontalLogin but opens the regular
        // login page.
        PassportSDK sdk = PassportSDK.getInstance();
        WebLoginDTO dto = new WebLoginDTO();
        dto.loginType = type;
        dto.config = null;
        // 展示社会化登录入口
        dto.extraParams.add(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
        if (params != null) {
            dto.extraParams.addAll(params);
        }
        // 附加的统计信息
        JSONObject json = new JSONObject();
        try {
            json.put("testkey1", "testValue1");
            dto.statExtra = URLEncoder.encode(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sdk.startLogin(context, new WebAuthListener() {
            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((WebAuthResult) result);
            }

            @Override
            public void onFailure(SapiResult result) {
                handleFailure((WebAuthResult) result);
            }

            public void handleSuccess(WebAuthResult result) {
                String username = SapiAccountManager.getInstance().getSession().username;
                Log.i(TAG, "login onSuccess()", String.format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg()), "account type", result.accountType, "登录方式", result.getLoginType(), "登录username=", username);
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(0, result.getResultMsg(), null);
                }
            }

            public void handleFailure(WebAuthResult result) {
                Log.i(TAG, "login onFailed()", String.format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
                if (getCallback(AccountLoginManager.this) != null) {
                    getCallback(AccountLoginManager.this).onLoginResult(-1001, result.getResultMsg(), null);
                }
            }
        }, dto);

        // The title bar is reconfigured on every call, so each login replaces the previous title
        // module and callback.
        configTitleBar();
    }

    /**
     * Passes a default TitleViewModule, and both button handlers do nothing but return false.
     */
    private void configTitleBar() {
        PassportViewManager manager = PassportViewManager.getInstance();
        PassportViewManager.TitleViewModule module = new PassportViewManager.TitleViewModule();
        manager.configTitle(module);
        // 设置标题按钮监听
        manager.setTitleBtnCallback(new TitleBtnCallback() {
            @Override
            public boolean onLeftBtnClick() {
                return false;
            }


            @Override
            public boolean onRightClick() {
                return false;
            }


        });
    }


    /**
     * Static accessor used by the anonymous listeners; it returns null when no listener was given
     * and throws NullPointerException if instance is null.
     */
    public static LoginResultListener getCallback(AccountLoginManager instance) {
        return instance.callback;
    }

    /**
     * 需要在Activity的onActivityResult函数中被调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param activity
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // 用户打通成功，在onActivityResult中接受通知
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // Both conditions must hold, so a cancelled result or any other request code is
            // ignored silently; the toast is shown with the long duration.
            Toast.makeText(activity, "爱奇艺帐号打通成功", Toast.LENGTH_LONG).show();

        }
    }


    private void dismissProgressDialog(Activity activity) {
        // Does nothing if the dialog is null or already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissal is skipped while the activity is finishing.
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

}
