/*
 * Builds the cashier home screen from a CashierController. It shows the account name, the balance
 * with the bean label, and the goods and pay amount, and it inserts notice, balance-pay and
 * channel sub-views into their layout containers. onBindContentView adds the sub-views and stores
 * bodyGroup. onBindLayoutContent finds the text views and sets the first merge-pay visibility.
 * onContentAttached fills the texts and builds the balance-pay part, so it needs the views found
 * earlier. The fix-pay listener keeps three things in step: the password-skip flag, the channel
 * list visibility and the merge-pay panel, which addContentView re-evaluates after each change.
 */
package com.baidu.platformsdk.pay.cashier;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountFixPayView;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountPayView;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.password.BeanResultCallback;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelView;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * 收银台主界面
 */
public class CashierHomeController extends PayCenterContentController  {

    public TextView accountNameView;
    public TextView kubiBalanceView;

    public TextView goodsNameView;
    public TextView payMoneyView;

    public LinearLayout noticeAreaLayout;
    public ActivityNoticesView activityNoticesView;

    public LinearLayout balancePayLayout;
    public AccountAmountPayView accountAmountPayView;

    public LinearLayout channelLayout;
    public CashierChannelView cashierChannelView;
    /**
     * Passed to bindConfig in addChannelView, so setChannelType only takes effect if it is called
     * before onBindContentView.
     */
    public int channelType = 2;
    public CashierController cashierData;
    public ViewGroup bodyGroup;
    /**
     * Null until onBindLayoutContent finds it; addContentView does nothing while it is null.
     */
    public android.view.View mergePayView;
    public TextView addAmountView;

    public CashierHomeController(ViewControllerManager controllerManager,
            CashierController controller) {
        super(controllerManager, controller);
        this.cashierData = controller;
    }

    /**
     * Notices added here fill both directions. onBindLayoutContent also creates a notices view,
     * and the activityNoticesView field refers to whichever was created last, which is the one
     * onPartOperation updates.
     */
    private void addActivityNotices(ViewGroup rootView) {
        noticeAreaLayout = (LinearLayout) rootView
                .findViewById(ResourceUtil.getId(activity, "bdp_paycenter_layout_content_activity_area"));
        activityNoticesView = new ActivityNoticesView(activity, cashierData.getActivityPage());
        noticeAreaLayout.addView(activityNoticesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The amount view is given the controller's account-amount page, and updateTitle later decides
     * whether this container is shown.
     */
    private void addBalancePayView(ViewGroup rootView) {
        balancePayLayout = (LinearLayout) findChildView(rootView, "bdp_paycenter_layout_balance_pay");
        accountAmountPayView = new AccountAmountPayView(activity, cashierData.getAccountAmountPage());
        balancePayLayout.addView(accountAmountPayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The channel view is configured with channelType before it is attached, and it is refreshed
     * again on every UI-type change.
     */
    private void addChannelView(ViewGroup rootView) {
        channelLayout = (LinearLayout) findChildView(rootView, "bdp_paycenter_layout_channel_pay");
        cashierChannelView = new CashierChannelView(activity);
        cashierChannelView.bindConfig(cashierData.getPayChannelPage(), channelType);
        channelLayout.addView(cashierChannelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onPrepareContent() {

    }

    @Override
    public void onContentAttached() {
        rebuildContent();
        bindViews();
        updateTitle();
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_pay_body_home");
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_pay_body_home");
    }

    /**
     * The balance text is the account display followed by the bean label string; for example, an
     * account display of "120" is shown as "120" plus that label.
     */
    private void rebuildContent() {
        this.accountNameView.setText(this.cashierData.getUserName());

        String display = this.cashierData.getAccountDisplay();
        String cashName = ResourceUtils.getString(activity, "bdp_paycenter_baidu_bean");
        display += cashName;
        this.kubiBalanceView.setText(display);
    }

    /**
     * Goods and pay texts are only set when beans are available; otherwise they keep whatever the
     * layout holds.
     */
    private void bindViews() {
        if (cashierData.isBeanAvailable()) {
            goodsNameView.setText(cashierData.getExchangeUnit());
            // The format string takes the bean display as its only argument.
            String payMoney = String.format(
                    ResourceUtils.getString(activity, "bdp_paycenter_order_list_recharge_money"),
                    cashierData.getBeanDisplay());
            payMoneyView.setText(payMoney);
        }
    }

    /**
     * Pay states 2, 4 and 7 show the merge-pay panel and fill the top-up text through
     * clearContent. States 0, 1, 3, 5, 6, 8 and any unlisted value hide it. This runs from
     * onBindLayoutContent, from the password-check callback and from onUITypeChanged.
     */
    private synchronized void addContentView() {
        if (mergePayView == null) {
            return;
        }

        switch (cashierData.getAccountAmountPage().getInfo().resolvePayState()) {
        case 0:
        case 1:
        case 3:
        case 5:
        case 6:
        case 8:
            mergePayView.setVisibility(android.view.View.GONE);
            break;
        case 2:
        case 4:
        case 7:
            mergePayView.setVisibility(android.view.View.VISIBLE);
            clearContent();
            break;
        default:
            mergePayView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * When the account-amount page is unavailable, the balance-pay layout is hidden and nothing is
     * built. With beans available, the fix-pay view is built with the listener below. Otherwise,
     * when the account is enough, the non-fix view is added. If neither holds, the layout stays
     * visible but nothing is added here.
     */
    private void updateTitle() {
        if (!cashierData.getAccountAmountPage().isAvailable()) {
            balancePayLayout.setVisibility(android.view.View.GONE);
            return;
        }
        balancePayLayout.setVisibility(android.view.View.VISIBLE);
        if (cashierData.isBeanAvailable()) {
            accountAmountPayView.buildFixAccountAmountPayView(new AccountAmountFixPayView.UITypeListener() {
                @Override
                public boolean canApplyUIType(int uiType) {
                    // UI types 1, 2 and 4 start a bean-password check and return whatever
                    // checkBeanPassword returns. Any other type is accepted at once with true.
                    if (uiType == 1
                            || uiType == 2
                            || uiType == 4) {
                        return cashierData.checkBeanPassword(new BeanResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // This local shadows the parameter: the branch follows the
                                    // info's current pay mode, not the requested UI type. For
                                    // example, a request for type 4 while the pay mode is 2 pauses
                                    // the fix-pay view.
                                    int uiType = cashierData.getAccountAmountPage().getInfo().getPayMode();
                                    if (uiType == 1) {
                                        accountAmountPayView.recycleFixPayView();
                                    }
                                    else if (uiType == 2) {
                                        accountAmountPayView.pauseFixPayView();
                                    }
                                    else if (uiType == 3) {
                                        accountAmountPayView.hideFixPayView();
                                    }
                                    else  if (uiType == 5) {
                                        accountAmountPayView.resetFixPayView();
                                    }
                                    else if (uiType == 4) {
                                        accountAmountPayView.resumeFixPayView();
                                    }
                                    // Pay mode can change the pay state, so merge-pay visibility
                                    // is recomputed after a successful check.
                                    addContentView();
                                }
                                else if (cashierData.isPayTypeFour()) {
                                    accountAmountPayView.dismissFixPayView();
                                }
                            }
                        });
                    }
                    return true;
                }

                @Override
                public void onUITypeChanged(int uiType) {
                    // Every UI type from 1 to 8 marks the password as skipped, and any other value
                    // clears the flag. The channel list is shown for 2, 4, 7 and unlisted values
                    // and hidden for 1, 3, 5, 6 and 8.
                    switch (uiType) {
                    case 1:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.GONE);
                        break;
                    case 2:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.VISIBLE);
                        break;
                    case 3:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.GONE);
                        break;
                    case 4:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.VISIBLE);
                        break;
                    case 5:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.GONE);
                        break;
                    case 6:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.GONE);
                        break;
                    case 7:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.VISIBLE);
                        break;
                    case 8:
                        cashierData.setPwdSkipped(true);
                        channelLayout.setVisibility(android.view.View.GONE);
                        break;
                    default:
                        cashierData.setPwdSkipped(false);
                        channelLayout.setVisibility(android.view.View.VISIBLE);
                        break;
                    }
                    // The channel view is refreshed after each UI-type change so it reflects the
                    // new skip flag, then the merge-pay panel is re-evaluated.
                    cashierChannelView.refresh();
                    addContentView();
                }

                @Override
                public boolean isLocked() {
                    return cashierData.isPayTypeFour();
                }
            });
        }
        else if (cashierData.isAccountEnough()) {
            accountAmountPayView.addNonFixPayView(cashierData);
        }
    }

    /**
     * 显示需补足的金额，冒号后的部分高亮
     */
    private void clearContent() {
        if (addAmountView == null) {
            return;
        }

        // All three states use the same format string and differ only in the argument: the
        // balance-gap text for state 2, the remaining text for 4 and the rebate text for 7.
        // Highlighting starts one character past the full-width colon. For example, with the colon
        // at index 4 in a 10-character string, characters 5 to 10 are styled; with no colon,
        // indexOf gives -1 and the whole string is styled.
        if (cashierData.getAccountAmountPage().getInfo().resolvePayState() == 2) {
            String balanceStr = getContext().getString(ResourceUtil.getStringId(getContext(),
                    "bdp_paycenter_add_amount_pay"),
                    cashierData.getAccountAmountPage().getInfo().getBalanceGapText());
            PayTips.applyColorAndSizeSpan(addAmountView, balanceStr,
                    0xfff3045e, balanceStr.indexOf("：") + 1, balanceStr.length(), 1f);
        }
        else if (cashierData.getAccountAmountPage().getInfo().resolvePayState() == 4) {
            String remaingStr = getContext().getString(ResourceUtil.getStringId(getContext(),
                    "bdp_paycenter_add_amount_pay"),
                    cashierData.getAccountAmountPage().getInfo().getRemainingText());
            PayTips.applyColorAndSizeSpan(addAmountView, remaingStr,
                    0xfff3045e, remaingStr.indexOf("：") + 1, remaingStr.length(), 1f);
        }
        else if (cashierData.getAccountAmountPage().getInfo().resolvePayState() == 7) {
            String rebateStr = getContext().getString(ResourceUtil.getStringId(getContext(),
                    "bdp_paycenter_add_amount_pay"),
                    cashierData.getAccountAmountPage().getInfo().getRebateText());
            PayTips.applyColorAndSizeSpan(addAmountView, rebateStr,
                    0xfff3045e, rebateStr.indexOf("：") + 1, rebateStr.length(), 1f);
        }
    }

    /**
     * Binds the header text views that rebuildContent and bindViews write to. The notices view is
     * only attached if this layout has the notice area.
     */
    @Override
    public void onBindLayoutContent(ViewGroup contentGroup, LinearLayout payBody) {
        accountNameView = (TextView) contentGroup.findViewById(
                             ResourceUtil.getId(activity, "bdp_paycenter_tv_current_account"));
        kubiBalanceView = (TextView) contentGroup.findViewById(
                             ResourceUtil.getId(activity, "bdp_paycenter_tv_kubi_balance"));
        goodsNameView = (TextView) contentGroup.findViewById(
                             ResourceUtil.getId(activity, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyView = (TextView) contentGroup.findViewById(
                          ResourceUtil.getId(activity, "bdp_paycenter_tv_pay_money"));
        //activity notices
        LinearLayout noticeAreaLayout = (LinearLayout) payBody
            .findViewById(ResourceUtil.getId(activity, "bdp_paycenter_layout_notice_area"));
        activityNoticesView = new ActivityNoticesView(activity, cashierData.getActivityPage());
        if (noticeAreaLayout != null && activityNoticesView != null) {
            noticeAreaLayout.addView(activityNoticesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mergePayView = contentGroup.findViewById(ResourceUtil.getId(getContext(), "bdp_merge_pay_layout"));
        addAmountView = (TextView) contentGroup.findViewById(ResourceUtil.getId(getContext(), "bdp_add_amount"));

        // Sets the first merge-pay visibility as soon as its views are found.
        addContentView();
    }


    @Override
    public void onBindExtraView(ViewGroup rootView) {}

    /**
     * Since shouldShowGiveUpDialog always returns true here, back always opens the give-up dialog
     * and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (shouldShowGiveUpDialog()) {
            cashierData.showGiveUpDialog();
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldShowGiveUpDialog() {
        return true;
    }

    /**
     * bodyGroup is stored so onPartOperation can tell that the sub-views below exist.
     */
    @Override
    public void onBindContentView(ViewGroup rootView) {
        bodyGroup = rootView;

        addActivityNotices(rootView);
        addBalancePayView(rootView);
        addChannelView(rootView);
    }

    /**
     * activityData is a static shared with other controllers, including PayModeController, so
     * clearing it here affects them too.
     */
    @Override
    public void onDestory() {
        super.onDestory();

        if (ActivityNoticesView.activityData != null) {
            ActivityNoticesView.activityData = null;
        }
    }

    /**
     * Orientation hooks are forwarded to the amount view only once it has been built.
     */
    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        if (accountAmountPayView != null) {
            accountAmountPayView.onPayStateChanged();
        }
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        if (accountAmountPayView != null) {
            accountAmountPayView.onPayConfirm();
        }
    }

    /**
     * Codes 9998 and 9999 re-show the notices and pass the code to applyFixPayMode. Code 10001
     * reloads the channel items from the channel page. Other codes only reach super. The bodyGroup
     * check skips all of this before onBindContentView has run.
     */
    @Override
    public void onPartOperation(int operation) {
        super.onPartOperation(operation);

        if (bodyGroup == null) {
            return;
        }

        if (operation == 9998) {
            activityNoticesView.showNotices();

            accountAmountPayView.applyFixPayMode(operation);
        }
        else if (operation == 9999) {
            activityNoticesView.showNotices();

            accountAmountPayView.applyFixPayMode(operation);
        }
        else if (operation == 10001) {
            cashierChannelView.updateChannelItem(cashierData.getPayChannelPage().getChannelList());
        }
    }

    /**
     * Forwarded so this screen reacts to operations even when it is not the one shown.
     */
    @Override
    public void onPartOperationUnCurrShowViewCtrl(int operation) {
        super.onPartOperationUnCurrShowViewCtrl(operation);

        onPartOperation(operation);
    }


    @Override
    public void onResume(boolean isBackFromHome, Bundle bundle) {
        super.onResume(isBackFromHome, bundle);
    }

    /**
     * Resolves the resource name to an id with the activity, then searches only below parent.
     */
    private View findChildView(View parent, String id) {
        return parent.findViewById(ResourceUtil.getId(activity, id));
    }

    public void setChannelType(int type) {
        this.channelType = type;
    }
}
