/*
 * Holds the state of one cashier screen and runs the password check for the bean balance. Callers
 * fill the order, parameters, account, user and pay type through the setters. On the first show,
 * onResume builds the AccountAmountPresenter, PayChannelProvider and NoticeInfo pages, and
 * refreshContent creates a PayFlowManager bound to this controller. When payType is 4,
 * checkBeanPassword stores a callback and shows a VerifyPayPwdDialog; submitting calls
 * checkPassword, and the server reply sets pwdVerified and reports back through pwdCallback.
 * onDestory resets the flow manager and clears the shared model fields, so getters that
 * dereference payParams or account need those fields set again before use.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.password.BeanResultCallback;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountPresenter;
import com.baidu.platformsdk.pay.cashier.activity.NoticeInfo;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelProvider;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelFilter;
import com.baidu.platformsdk.pay.channel.flow.PayFlowManager;
import com.baidu.platformsdk.pay.channel.kubi.PayDialogListener;
import com.baidu.platformsdk.pay.channel.kubi.VerifyPayPwdDialog;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CashierController extends PayCenterController {

    /**
     * Result codes. onResume passes 9998, the value of CODE_CANCEL, to onPartPayResult when the
     * screen is shown again.
     */
    public static final int CODE_CANCEL = 9998;
    public static final int CODE_DISMISS = 10001;
    public static final int CODE_ERROR = 9999;

    public static final int CODE_SUCCESS = 10000;
    /**
     * Pay mode chosen through setSelectedMode. Unlike mSelectedModeSetting, onDestory does not
     * clear it.
     */
    public PayActionInfo mSelectedMode;
    public PayActionInfo mSelectedModeSetting;

    /**
     * Created on the first refreshContent and nulled in onDestory. On a later show, onResume
     * destroys its current flow.
     */
    public PayFlowManager mPayFlowCenter;

    /**
     * Model objects supplied by the setters. getPayAmount, getExchangeUnit and getRatioText
     * dereference payParams without a null check, while isBeanAvailable treats a null payParams as
     * false.
     */
    public PayOrder payParams;
    public PayParam payInfo;
    public PayMethodConfig account;
    public PayUser user;

    /**
     * Link for the find-password page, fetched by requestFindPwdUrl. showBeanDialog only asks for
     * it again while it is empty.
     */
    public String findPwdUrl;
    /**
     * Created on the first showBeanDialog call and reused afterwards; hideBeanDialog dismisses it
     * but keeps the reference.
     */
    public VerifyPayPwdDialog beanDialog;
    /**
     * Gets true after a successful check and false after a failed one. Every dismissal of the
     * dialog also sends false, and hideBeanDialog dismisses it after a success, so a success
     * delivers true and then false.
     */
    public ResultCallback pwdCallback;
    /**
     * Set only through setPwdVerifiedOf, after the server accepts a password. Once true,
     * checkBeanPassword returns true at once.
     */
    public boolean pwdVerified = false;
    /**
     * Pay type code, 1 by default. The values 1, 3 and 4 count as bean types, and a successful
     * check under type 4 switches it to 1.
     */
    public int payType = 1;
    public boolean pwdSkipped = false;

    /**
     * Created in onResume on the first show. getBeanBalance and startChannel need
     * accountAmountPage, and onDestory and onLoadComplete call the other two pages directly.
     */
    public AccountAmountPresenter accountAmountPage;
    public NoticeInfo activityPage;
    public PayChannelProvider payChannelPage;
    public ViewControllerManager viewManager;

    /**
     * Notified on orientation change; the list is created by the first addScreenChangeListener
     * call.
     */
    public List<ScreenChangeListener> resultListeners;
    public CashierController(ViewControllerManager container) {
        super(container);
        viewManager = container;
    }

    /**
     * Takes the absolute value of what PayAmountUtils.remainingCent returns for the account and
     * order total, so a result of -300 and one of 300 both give 300.
     */
    private long getRemainAmount() {
        long remainCent = PayAmountUtils.remainingCent(getAccount(), getPayAmount());
        return Math.abs(remainCent);
    }

    private long getPayAmount() {
        return this.payParams.getTotalPriceCent();
    }

    private void hideBeanDialog() {
        if (beanDialog != null) {
            beanDialog.dismiss();
        }
    }

    /**
     * Asks the server for the find-password link. On result code 0 it stores the URL and calls
     * setupDialog on the existing beanDialog. Any other code leaves findPwdUrl unchanged, so the
     * next showBeanDialog asks again.
     */
    private void requestFindPwdUrl() {
        PayRequests.fetchPasswordUrl(getContext(),0, new com.baidu.platformsdk.ResultCallback() {

            public void onResult(int resultCode,
                                 String message, String url) {
                Logger.debug(this.getClass(), "getFindPwdUrl BaiduBean resultCode:" + resultCode + ", url :" + url);
                if (resultCode == 0) {
                    CashierController.setFindPwdUrl(CashierController.this, url);
                    beanDialog.setupDialog();
                }
            }

            // Generic callback entry: casts the result to String and forwards it to onResult.
            @Override
            public void onCallback(int resultCode, String message, Object result) {
                onResult(resultCode, message, (String) result);
            }
        });
    }


    public boolean isPwdVerified() {
        return pwdVerified;
    }

    /**
     * Builds the dialog only once. Submit is wired to checkPassword through onBeanPasswordInput,
     * and the listener's onCancel opens the find-password page in WebActivity with the stored URL.
     */
    public void showBeanDialog() {
        if (beanDialog == null) {
            beanDialog = new VerifyPayPwdDialog(getActivity());
            beanDialog.setHintArg(ResourceUtils.getString(getActivity(), "bdp_paycenter_baidu_bean"));
            beanDialog.setListener(new PayDialogListener() {

                @Override
                public void onSubmit(String pwd) {
                    CashierController.onBeanPasswordInput(CashierController.this, pwd);
                }

                @Override
                public void onCancel() {
                    String title =
                            ResourceUtils.getString(getContext(), "bdp_account_login_find_pass");
                    WebActivity.show(getActivity(), title, CashierController.getFindPwdUrl(CashierController.this));
                }
            });

            // Fires on every dismissal, whether by the user or by hideBeanDialog, and reports
            // false to the current pwdCallback if one is set.
            beanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (CashierController.getPwdCallback(CashierController.this) != null) {
                        CashierController.getPwdCallback(CashierController.this).onResult(false);
                    }
                }
            });
        }
        // The OK text is applied after show on every call, so a reused dialog gets it too.
        beanDialog.show();
        beanDialog.setPayButtonText(getActivity().getString(ResourceUtil.getStringId(getActivity(),"bdp_ok")));
        // url为空时才重新请求
        if (TextUtils.isEmpty(this.findPwdUrl)) {
            requestFindPwdUrl();
        }
    }


    /**
     * False when payParams is null; otherwise the order's isPositiveAmount result.
     */
    public boolean isBeanAvailable() {
        return payParams == null ? false : payParams.isPositiveAmount();
    }

    /**
     * Delegates to account.hasAmount, so setAccount must have supplied an account.
     */
    public boolean isAccountEnough() {
        return account.hasAmount();
    }


    public PayChannelProvider getPayChannelPage() {
        return payChannelPage;
    }

    public AccountAmountPresenter getAccountAmountPage() {
        return accountAmountPage;
    }

    public NoticeInfo getActivityPage() {
        return activityPage;
    }

    public PayFlowManager getPayFlowCenter() {
        return mPayFlowCenter;
    }

    public PayActionInfo getSelectedMode() {
        return mSelectedMode;
    }

    public String getUserName() {
            return user.getDisplayAccountName();
    }

    /**
     * Computes the account's payable cents and formats them with formatCent, while getBeanDisplay
     * and getRemainText use formatCentDisplay.
     */
    public String getAccountDisplay() {
        long palPayableMark = PayAmountUtils.computePayCent(account);

        return PayAmountUtils.formatCent(palPayableMark);
    }

    public String getExchangeUnit() {
        return this.payParams.getProductName();
    }

    public String getBeanDisplay() {
        return PayAmountUtils.formatCentDisplay(this.getPayAmount());
    }

    public String getRemainText() {
        return PayAmountUtils.formatCentDisplay(this.getRemainAmount());
    }

    public PayOrder getPayParams() {
        return payParams;
    }

    public String getRatioText() {
        // The format string receives the order ratio first and the product name second.
        return String.format(ResourceUtils.getString(getContext(), "bdp_paycenter_baidubean_exchange_ratio_unit"), this.payParams.getRatio(), this.payParams.getProductName());
    }

    /**
     * Same cent computation as getAccountDisplay, returned unformatted.
     */
    public long getAccountBalance() {
        return PayAmountUtils.computePayCent(account);
    }

    public PayMethodConfig getAccount() {
        return account;
    }

    public boolean isBeanPayType() {
        // True for 1, 3 or 4; isNotBeanPayType is its exact negation.
        return payType == 1 || payType == 3 || payType == 4;
    }

    public boolean isNotBeanPayType() {
        return payType != 1 && payType != 3 && payType != 4;
    }

    public boolean isPayTypeFour() {
        return payType == 4;
    }

    public boolean isPwdSkipped() {
        return pwdSkipped;
    }

    public PayParam getPayInfo() {
        return payInfo;
    }

    public PayActionInfo getSelectedModeSetting() {
        return mSelectedModeSetting;
    }

    /**
     * Builds a PayModeController that uses the same layout resource for both its extra and content
     * areas, with channel type 1.
     */
    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        PayModeController landscape = new PayModeController(manager, this);
        landscape.setLandscape(true);
        int extraLayoutID = ResourceUtil.getLayoutId(this.getContext(), "bdp_paycenter_view_fix_account_new");
        this.isBeanAvailable();
        landscape.setExtraLayoutId(extraLayoutID);
        int contentLayoutID = ResourceUtil.getLayoutId(this.getContext(), "bdp_paycenter_view_fix_account_new");
        landscape.setContentLayoutId(contentLayoutID);
        landscape.setChannelType(1);
        return landscape;
    }

    /**
     * Builds the same configuration as onCreateLandscapeViewController, call for call.
     */
    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        PayModeController portrait = new PayModeController(manager, this);
        portrait.setLandscape(true);
        int extraLayoutID = ResourceUtil.getLayoutId(this.getContext(), "bdp_paycenter_view_fix_account_new");
        this.isBeanAvailable();
        portrait.setExtraLayoutId(extraLayoutID);
        int contentLayoutID = ResourceUtil.getLayoutId(this.getContext(), "bdp_paycenter_view_fix_account_new");
        portrait.setContentLayoutId(contentLayoutID);
        portrait.setChannelType(1);
        return portrait;
    }

    /**
     * Resets and drops the flow manager, clears the model fields, then releases the channel and
     * notice pages. Those two pages are only created in onResume, so onResume must have run first.
     */
    @Override
    public void onDestory() {
        super.onDestory();
        if (this.mPayFlowCenter != null) {
            Logger.debug(CashierController.class, "onDestory mPayFlowCenter " + this.mPayFlowCenter);
            this.mPayFlowCenter.reset();
            mPayFlowCenter = null;
        }

        payParams = null;
        payInfo = null;
        mSelectedModeSetting = null;
        user = null;
        account = null;
        payChannelPage.release();
        activityPage.release();
    }

    /**
     * On the first show it records the cashier action and builds and loads the three pages. On any
     * later show it destroys the current pay flow, if there is one, and passes 9998 to
     * onPartPayResult.
     */
    @Override
    public void onResume(boolean isFirstShow, Bundle bundle) {
        super.onResume(isFirstShow, bundle);
        if (isFirstShow) {
            ActionRecorder.getInstance(this.getContext()).record("cashier");
            this.accountAmountPage = new AccountAmountPresenter(this, this.viewManager);

            this.payChannelPage = new PayChannelProvider(this);
            this.payChannelPage.load();
            this.activityPage = new NoticeInfo(this);
            this.activityPage.load();
        } else {
            if (this.mPayFlowCenter != null) {
                this.mPayFlowCenter.destroyCurrentFlow();
            }

            this.onPartPayResult(9998);
        }

    }


    /**
     * Used by the dialog's submit listener to hand the typed password to checkPassword.
     */
    public static void onBeanPasswordInput(CashierController controller, String pwd) {
        controller.checkPassword(pwd);
    }

    /**
     * Static accessors used by the anonymous callbacks.
     */
    public static String setFindPwdUrl(CashierController controller, String findPwdUrl) {
        return controller.findPwdUrl = findPwdUrl;
    }

    public static ResultCallback getPwdCallback(CashierController controller) {
        return controller.pwdCallback;
    }

    public static VerifyPayPwdDialog getBeanDialog(CashierController controller) {
        return controller.beanDialog;
    }

    public static String getFindPwdUrl(CashierController controller) {
        return controller.findPwdUrl;
    }

    /**
     * Stores the flag and returns the same value.
     */
    public static boolean setPwdVerifiedOf(CashierController controller, boolean verified) {
        controller.pwdVerified = verified;
        return verified;
    }

    /**
     * Loads the channel and notice pages again; both must already exist from onResume.
     */
    @Override
    public void onLoadComplete() {
        this.payChannelPage.load();
        this.activityPage.load();
    }

    /**
     * Refreshes with a null argument and creates the flow manager only on the first call, binding
     * it to this controller. initHandler simply calls this.
     */
    @Override
    public void refreshContent() {
        this.refreshData(null);
        if (this.mPayFlowCenter == null) {
            this.mPayFlowCenter = new PayFlowManager();
            this.mPayFlowCenter.setCashier(this);
        }

    }

    /**
     * Forwards the status code to the base class's onPartOperation.
     */
    public void onPartPayResult(int payStatus) {
        this.onPartOperation(payStatus);
    }

    /**
     * Reads the amount from the account amount page rather than from account, so it needs the page
     * that onResume creates.
     */
    public long getBeanBalance() {
        return this.accountAmountPage.getCurrentPayableAmount();
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setSelectedMode(PayActionInfo modeInfo) {
        this.mSelectedMode = modeInfo;
    }

    public void setSelectedModeSetting(PayActionInfo modeInfo) {
        mSelectedModeSetting = modeInfo;
    }

    public void setPwdSkipped(boolean pwdSkipped) {
        this.pwdSkipped = pwdSkipped;
    }

    public void setAccount(PayMethodConfig account) {
        this.account = account;
    }

    public void initHandler() {
        this.refreshContent();
    }

    public void setPayParams(PayOrder payParams) {
        this.payParams = payParams;
    }

    public void setPayInfo(PayParam payInfo) {
        this.payInfo = payInfo;
    }

    public void setUser(PayUser user) {
        this.user = user;
    }

    public void setPwdCallback(ResultCallback callback) {
        this.pwdCallback = callback;
    }

    /**
     * The list is created even when the listener is null; a null listener is then ignored.
     */
    public void addScreenChangeListener(ScreenChangeListener listener) {
        if (this.resultListeners == null) {
            this.resultListeners = new ArrayList<ScreenChangeListener>();
        }
        if (listener == null) {
            return;
        }
        this.resultListeners.add(listener);
    }

    /**
     * Does nothing before the first add, or when the listener is null.
     */
    public void removeScreenChangeListener(ScreenChangeListener listener) {
        if ((this.resultListeners == null) || (listener == null)) {
            return;
        }
        this.resultListeners.remove(listener);
    }

    /**
     * After the base handling, notifies every registered listener in list order, then resizes the
     * password dialog if it is showing.
     */
    @Override
    public void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (this.resultListeners != null) {
            Iterator<ScreenChangeListener> iterator = this.resultListeners.iterator();

            while (iterator.hasNext()) {
                ScreenChangeListener listener = iterator.next();
                listener.onScreenChanged();
            }
        }

        if (this.beanDialog != null && this.beanDialog.isShowing()) {
            this.beanDialog.adjustLayoutSize();
        }

    }

    public void startChannel(PayChannel channel) {
        // The channel reaches the account amount page only when PayChannelFilter's check returns
        // false; otherwise nothing happens here.
        if (!PayChannelFilter.isFreeBaiduBean(this.getContext(), channel)) {
            this.accountAmountPage.startPaymentChannel(channel);
        }

    }

    /**
     * Shows the loading state and sends the password to the server. If verifyPayPassword returns
     * false, the loading state is removed and a request-failure tip is shown.
     */
    private void checkPassword(String pwd) {
        this.showLoading();
        if (!PayRequests.verifyPayPassword(this.getActivity(), pwd, new com.baidu.platformsdk.ResultCallback() {

            public void onResult(int resultCode,
                                 String token, Void param) {
                CashierController.this.hideLoading();
                // The flag is set before the callback runs, so a callback that calls
                // checkBeanPassword gets true; the dialog is hidden afterwards.
                if (resultCode == 0) {
                    CashierController.setPwdVerifiedOf(CashierController.this, true);
                    if (CashierController.getPwdCallback(CashierController.this) != null) {
                        CashierController.getPwdCallback(CashierController.this).onResult(true);
                    }
                    CashierController.this.hideBeanDialog();
                } else {
                    if (CashierController.getPwdCallback(CashierController.this) != null) {
                        CashierController.getPwdCallback(CashierController.this).onResult(false);
                    }
                    CashierController.this.showBeanDialog();
                    if (PayCodeUtils.isValidCode(resultCode)) {
                        PayTips.showTip(CashierController.this.getContext(),
                                "bdp_paycenter_tips_pwd_error");
                    } else {
                        CashierController.getBeanDialog(CashierController.this).restoreSavedPassword();
                        PayTips.showNetworkErrorTip(CashierController.this.getContext());
                    }
                }
            }

            @Override
            public void onCallback(int resultCode, String message, Object result) {
                onResult(resultCode, message, (Void) result);
            }

        })) {
            this.hideLoading();
            PayTips.showRequestFailTip(this.getContext());
        }
    }

    /**
     * Returns true at once when the password is already verified or when payType is not 4. For
     * type 4 it installs a callback, shows the dialog and returns false, so the caller must wait
     * for BeanResultCallback, which may be null. A true result also sets payType to 1.
     */
    public boolean checkBeanPassword(BeanResultCallback callback) {
        if (this.isPwdVerified()) {
            return true;
        }
        if (this.isPayTypeFour()) {
            this.setPwdCallback(new ResultCallback() {

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        CashierController.this.setPayType(1);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
            this.showBeanDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each registered listener is called from onScreenOrientationChanged.
     */
    public interface ScreenChangeListener {

        void onScreenChanged();
    }

    /**
     * Type of pwdCallback; checkBeanPassword wraps the caller's BeanResultCallback in one.
     */
    public interface ResultCallback {

        void onResult(boolean result);
    }

}
