/*
 * Shows a login button that starts an external authorization through KKAuthActivity.authLogin and
 * turns the result into an account login. On result 0, the returned string is passed as an auth
 * code to AccountApi.loginWithKkAuthCode. A successful login starts the VisitorBindController3
 * convert flow with the returned LoginUser; code 95 shows a dialog and any other code shows a
 * toast. On result 1, whether package "com.kk.bridetra" is installed, and its version code, decide
 * between a toast and opening the install panel of LoginBaiduViewNewControllerFt.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.VisitorBindController3;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.AppUtils;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.kkauth.KkAuthCallback;
import com.baidu.platformsdk.kkauth.KKAuthActivity;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.ResultCallback;

public class WankeLoginController implements View.OnClickListener {
    public View view;
    public LinearLayout loginButton;
    /**
     * Supplies the context, the activity and the view manager. The callbacks check it again before
     * each use.
     */
    public final ViewController controller;
    public final boolean showHint;

    /**
     * Inflates the view immediately, so controller must be non-null.
     */
    public WankeLoginController(ViewController controller, boolean showHint) {
        this.controller = controller;
        this.showHint = showHint;
        initView();
    }

    /**
     * Inflates without a parent. The click is bound only if the layout contains the btnLogin id.
     */
    private void initView() {
        final Context context = controller.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int resLayoutId =
                ResourceUtil.getLayoutId(context, "bdp_controller_account_login_wanke");
        view = inflater.inflate(resLayoutId, null);
        loginButton = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "btnLogin"));
        bindClick();
    }

    private void bindClick() {
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is needed to launch the authorization; all result handling happens in the
        // callback below.
        KKAuthActivity.authLogin(controller.getActivity(),
                "YOUR_KK_APP_ID", "super", "code", new KkAuthCallback() {
                    @Override
                    public void onCallback(int resultCode, final String resultDesc) {
                        switch (resultCode) {
                            // For this code, resultDesc carries the authorization code rather than
                            // a message.
                            case 0:// 获取authorization成功
                                if (WankeLoginController.this != null && getController() != null) {
                                    AccountApi.loginWithKkAuthCode(getController().getContext(), resultDesc, new ResultCallback<Object>() {
                                        @Override
                                        public void onCallback(int resultCode, final String resultDesc,
                                                               Object data) {
                                            Logger.log("result", "resultCode===" + resultCode);
                                            Logger.log("result", "resultDesc===" + resultDesc);
                                            if (getController() == null) {
                                                return;
                                            }

                                            // The loading indicator is hidden before branching, so
                                            // it closes on success and on every error.
                                            getController().loadStatusHide();

                                            // On success, data is cast to LoginUser and passed to
                                            // the bind flow, so a successful result must carry
                                            // one.
                                            if (resultCode == 0) {

                                                // 帐号绑定
                                                 new VisitorBindController3(getController()
                                                         .getViewControllerManager(), (LoginUser) data).startConvertFlow();// 用户信息要传
                                                // 错误码
                                            } else if (resultCode == 95) {
                                                // Code 95 gets a dialog instead of a toast;
                                                // dismissing it does nothing further.
                                                DialogUtil.showMessageDialog(getController()
                                                        .getContext(), resultDesc,new DismissCallback() {
                                                    @Override
                                                    public void onDismiss() {

                                                    }
                                                });

                                            } else {
                                                ToastUtil.showMessage(getController()
                                                        .getContext(), resultDesc);
                                            }
                                        }
                                    });

                                }
                                break;
                            case 1:// 不能获取authorization
                                if (getController() != null) {
                                    // Example: version code 2 shows the callback's message, while
                                    // version code 1 or lower shows the too-old message and opens
                                    // the install panel.
                                    if (AppUtils.isAppInstalled(getController().getContext(),
                                            "com.kk.bridetra")) {
                                        // 版本号
                                        if (AppUtils.getVersionCode(getController().getContext(),
                                                "com.kk.bridetra") > 1) {
                                            ToastUtil.showToast(getController().getContext(), resultDesc);
                                        } else {
                                            ToastUtil.showToast(getController().getContext(), "玩刻版本过低");

                                            if (getController() instanceof LoginBaiduViewNewControllerFt) {
                                                ((LoginBaiduViewNewControllerFt) getController()).openKkInstall();
                                            }
                                        }

                                    } else {
                                        // When the package is not installed, no toast is shown.
                                        // The install panel opens only if the controller is a
                                        // LoginBaiduViewNewControllerFt.
                                        if (getController() instanceof LoginBaiduViewNewControllerFt) {
                                            ((LoginBaiduViewNewControllerFt) getController()).openKkInstall();
                                        }
                                    }
                                }
                                break;
                            // Any other authorization result code is ignored.
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Normally returns the view built in the constructor, and rebuilds it only if the field was
     * cleared.
     */
    public View getView() {
        if (view == null) {
            initView();
        }
        return view;
    }

    private ViewController getController(){
        return controller;
    }
}
