/*
 * Decides what happens after a login for a user whose access token is held here. If SdkConfig does
 * not ask to guide users toward a Baidu account, it saves the login record, updates the session
 * and sets the finish result at once. Otherwise it shows NotBaiduBindController and answers that
 * screen's listener calls: a verify-code request after an email-or-phone format check, and a bind
 * request through AccountApi.bindVisitor. A successful bind clears the passport user's BDUSS and,
 * if the server sent a guide, shows a tip screen whose OK button opens a login screen chosen by
 * the login entry mode.
 */
package com.baidu.platformsdk.account;

import android.os.Bundle;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.CallableTask;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.concurrent.Callable;

public class VisitorBindController3 {
    private ViewControllerManager controllerManager;
    /**
     * Set only on the guided path in startConvertFlow; the API callbacks below use it, so they
     * rely on that path having run.
     */
    private NotBaiduBindController convertController;
    /**
     * Supplies the access token sent with both the verify-code request and the bind request. It is
     * also the user that is saved and set on the session when no guide is needed.
     */
    private LoginUser loginUser;

    public VisitorBindController3(ViewControllerManager controllerManager, LoginUser user) {
        this.controllerManager = controllerManager;
        this.loginUser = user;
    }

    public void startConvertFlow() {
        // 是否需要提示绑定
        if (!SdkConfig.getInstance().isGuideUserToBaidu()) {
            // On this path no binding screen appears: the record is saved through a task, the
            // session user is updated, and the activity's finish result is set to 0.
            runAccountTask();
            SessionContext.getInstance().updateLoginUser(controllerManager.getActivity(), loginUser);
            controllerManager.setFinishActivityCallbackResult(
                    0,
                    ResourceUtils.getString(controllerManager.getActivity(), "bdp_passport_login"),
                    null);
            return;
        }

        convertController = new NotBaiduBindController(controllerManager);
        convertController.setOnConvert2BaiduActionListener(new NotBaiduBindController.ConvertListener() {
            @Override
            public boolean requestVerifyCode(String account) {
                return bindAccountByName(account);
            }

            @Override
            public boolean submitBinding(String account, String password, String verifyCode) {
                // The listener passes the password before the verify code, while
                // bindVisitorAccount takes the verify code before the password, so the arguments
                // are reordered here.
                return bindVisitorAccount(account, verifyCode, password);
            }
        });
        controllerManager.showNextWithoutStack(convertController, null);
    }

    // 保存登录记录
    private void runAccountTask() {
        CallableTask<Void> task = new CallableTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                SessionContext.getInstance().saveLoginRecord(controllerManager.getActivity(), loginUser);
                return null;
            }
        }, null);
        task.execute();
    }

    // 校验账号格式并请求绑定
    private boolean bindAccountByName(final String account) {
        // An account passes if either check matches. Otherwise a toast is shown, and false tells
        // the binding screen that no request was made.
        final boolean isEmailAccount = AccountFormatValidator.isEmail(account);
        final boolean isPhoneAccount = AccountFormatValidator.isPhoneNumber(account);
        if (!isEmailAccount && !isPhoneAccount) {
            ToastUtil.show(controllerManager.getActivity(), ResourceUtil.getStringId(controllerManager.getActivity(), "bdp_account_visitor_bind_wrong_account"));
            return false;
        }
        // The returned value tells the caller whether the request started. The result goes to the
        // binding screen together with the phone flag, so it can word its reply for each account
        // type.
        return AccountApi.requestBindVerifyCode(controllerManager.getActivity(), account, loginUser.getAccessToken(), new ResultCallback<Void>() {
            @Override
            public void onCallback(int result, String message, Void data) {
                convertController.handleVerifyCodeResult(result, message, isPhoneAccount, account);
            }
        });
    }

    // 调用绑定
    private boolean bindVisitorAccount(String account, final String verifyCode, final String password) {
        // The loading status is shown before the request and hidden in the callback whether the
        // bind succeeds or fails.
        convertController.loadStatusShow(null);
        return AccountApi.bindVisitor(controllerManager.getActivity(), account, password, verifyCode,
                loginUser.getAccessToken(), new ResultCallback<Object>() {
                    @Override
                    public void onCallback(int result, String message, Object data) {
                        if (result == 0) {
                            handleLoginResult(data);
                        } else {
                            // On failure this records a client-code tag and toasts the returned
                            // message; on success control goes to handleLoginResult.
                            TagRecorder.onTag(controllerManager.getActivity(), TagIds.fromClientCode(18));
                            ToastUtil.show(controllerManager.getActivity(), message);
                        }
                        convertController.loadStatusHide();
                    }
                });
    }

    // 处理登录结果
    private void handleLoginResult(Object data) {
        TagRecorder.onTag(controllerManager.getActivity(), TagIds.fromClientCode(17));

        // 绑定成功，去掉Token
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null) {
            loginUser.setBaiduBDUSS(null);
        }

        // With no LoginContext, or with no guide inside it, the activity simply finishes; only a
        // guide leads to the tip screen.
        if (data == null || !(data instanceof LoginContext)) {
            controllerManager.finishActivity();
            return;
        }

        LoginContext loginContext = (LoginContext) data;
        if (loginContext.getGuide() == null) {
            controllerManager.finishActivity();
            return;
        }

        TipUpgradeDoneController tipController = new TipUpgradeDoneController(
                controllerManager,
                loginContext.getGuide().getTitle(),
                loginContext.getGuide().getContent());
        tipController.setOkText(ResourceUtils.getString(controllerManager.getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));
        tipController.setOnOkClickListener(new TipUpgradeDoneController.OnOkClickListener() {
            @Override
            public void onOkClick() {
                TagRecorder.onTag(controllerManager.getActivity(), TagIds.fromClientCode(2));
                Bundle bundle = new Bundle();
                // Mode 0 opens LoginBaiduViewNewControllerFt with no bundle, and mode 1 opens
                // AccountController with bundle_key_index set to 0. Any other mode does nothing,
                // so the tip screen stays shown.
                switch (AccountApi.getLoginEntryMode(controllerManager.getActivity())) {
                    case 0: {
                        LoginBaiduViewNewControllerFt next = new LoginBaiduViewNewControllerFt(controllerManager);
                        controllerManager.showNextWithoutStack(next, null);
                        break;
                    }
                    case 1: {
                        bundle.putInt("bundle_key_index", 0);
                        AccountController next = new AccountController(controllerManager);
                        controllerManager.showNextWithoutStack(next, bundle);
                        break;
                    }
                }
            }
        });
        controllerManager.showNextWithoutStack(tipController, null);
    }
}
