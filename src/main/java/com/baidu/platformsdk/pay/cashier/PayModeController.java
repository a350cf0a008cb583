/*
 * Hosts the pay-mode screen, which swaps one of three bodies in and out of bodyGroup: the fix-pay
 * main view, a voucher list and a channel list. onBindContentView creates all three, each with a
 * PayModeCallback. The main view's callbacks open a list, and each list's confirm callback returns
 * to the main view through showSelectedPage, which applies the chosen voucher or channel.
 * inVoucherMode is true while a list is shown, so back returns to the main view instead of opening
 * the give-up dialog. Several callbacks and the lifecycle hooks stop the notices marquee, but only
 * when the static activityData is non-null.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmountInfo;
import com.baidu.platformsdk.pay.cashier.accountamount.FixPayViewController;
import com.baidu.platformsdk.pay.cashier.accountamount.VoucherListPanel;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.activity.NoticeInfo;
import com.baidu.platformsdk.pay.cashier.paychannel.ChannelPage;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.dialog.PayCenterContentController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

public class PayModeController extends PayCenterContentController {

    public TextView titleView2;
    public ViewGroup bodyGroup;

    public CashierController cashierData;

    public FixPayViewController fixPayController;

    public LinearLayout bottomLayout;
    public TextView amountView;

    public AccountAmountInfo accountAmount;
    public VoucherListPanel accountAmountPage;
    public ChannelPage channelPage;

    public int channelType = 2;

    /**
     * Set to true by rebuildContent and showChannelPage and to false by showSelectedPage;
     * onBackPressed branches on it.
     */
    public boolean inVoucherMode;
    public Context context;

    public PayModeController(ViewControllerManager controllerManager,
            CashierController cashierData) {
        super(controllerManager, cashierData);
        this.cashierData = cashierData;

        // Activity from the manager, used to resolve all layout and string resources in this
        // class.
        context = controllerManager.getActivity();
    }

    /**
     * Hides bottomLayout when the account-amount page is unavailable; the null check allows for
     * the layout not being bound.
     */
    private void addContentView() {
        if (!cashierData.getAccountAmountPage().isAvailable()) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(android.view.View.GONE);
            }
            return;
        }
    }

    @Override
    public void onContentAttached() {
        bindViews();
        updateTitle();
        addContentView();
    }

    @Override
    public int getPortraitContentLayoutId() {
        return ResourceUtil.getLayoutId(context,
                "bdp_paycenter_pay_body_home");
    }

    @Override
    public int getLandscapeContentLayoutId() {
        return ResourceUtil.getLayoutId(context,
                "bdp_paycenter_pay_body_home");
    }

    /**
     * Replaces the body with the voucher list and hides the notices. The saved selection is
     * restored only after the list view has been created and added.
     */
    public void rebuildContent() {
        inVoucherMode = true;

        String title = ResourceUtils.getString(context, "bdp_paycenter_pay_voucher_select");
        setTitle(title);
        //hide activiteies
        setActivityNoticesVisible(false);

        // Only one body is kept in bodyGroup at a time, so the old one is removed before the new
        // one is added.
        bodyGroup.removeAllViews();
        bodyGroup.addView(accountAmountPage.createView());
        accountAmountPage.restoreSelection();
    }

    /**
     * While a list is showing, back returns to the main view with no voucher change and no
     * channel. Otherwise the give-up dialog opens, since shouldShowGiveUpDialog is always true
     * here.
     */
    @Override
    public boolean onBackPressed() {
        if (inVoucherMode) {
            showSelectedPage(null, false, null);
            return true;
        }

        if (shouldShowGiveUpDialog()) {
            cashierData.showGiveUpDialog();
            return true;
        }
        return false;
    }

    private void updateTitle() {
        //nothing to do.
    }

    private synchronized void clearContent() {
        return;
    }

    @Override
    public void onBindLayoutContent(ViewGroup contentGroup, LinearLayout payBody) {
    }


    @Override
    public void onBindExtraView(ViewGroup rootView) {}

    private void initNoticeView(ViewGroup payBody) {
    }

    @Override
    public void onBindContentView(ViewGroup rootView) {
        bodyGroup = rootView;

        // The main view's callbacks open the voucher list, open the channel list or return to the
        // main view with a new channel.
        fixPayController = new FixPayViewController(getActivity().getBaseContext(), this, cashierData, new PayModeCallback() {
            @Override
            public void onVoucherRequested() {
                rebuildContent();
                if (ActivityNoticesView.activityData != null) {
                    ActivityNoticesView.stopMarquee();
                }
            }

            @Override
            public void onChannelSelected(PayChannel channel) {
                showChannelPage(channel);
                if (ActivityNoticesView.activityData != null) {
                    ActivityNoticesView.stopMarquee();
                }
            }

            @Override
            public void onVoucherConfirmed(Voucher voucher, PayChannel channel) {
                showSelectedPage(voucher, false, channel);
                if (ActivityNoticesView.activityData != null) {
                    ActivityNoticesView.stopMarquee();
                }
            }
        });

        accountAmount = cashierData.getAccountAmountPage().getInfo();
        // Confirming in the voucher list passes true, so the chosen voucher replaces the current
        // one.
        accountAmountPage = new VoucherListPanel(this, accountAmount, new PayModeCallback() {
            @Override
            public void onVoucherRequested() {
                // nothing to do

            }


            @Override
            public void onChannelSelected(PayChannel channel) {
                // nothing to do
            }


            @Override
            public void onVoucherConfirmed(Voucher voucher, PayChannel channel) {
                showSelectedPage(voucher, true, channel);
            }
        });

        // Confirming in the channel list passes false, so the current voucher is kept and only a
        // non-null channel is applied.
        channelPage = new ChannelPage(this, cashierData.getPayChannelPage(), new PayModeCallback() {
            @Override
            public void onVoucherRequested() {
                // nothing to do
            }


            @Override
            public void onChannelSelected(PayChannel channel) {
                // nothing to do
            }


            @Override
            public void onVoucherConfirmed(Voucher voucher, PayChannel channel) {
                showSelectedPage(voucher, false, channel);
            }
        });

        // The inherited back button runs the same logic as the back key, so it also closes a list
        // before offering the give-up dialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Opens on the main view with the panel's ensured voucher applied; the channel is null, so
        // the pay button is not refreshed here.
        showSelectedPage(accountAmountPage.ensureSelectedVoucher(), true, null);
    }


    private void initChannelView(ViewGroup payBody) {
    }

    private void initVoucherView(ViewGroup payBody) {
    }

    private void bindViews() {
    }

    private void refreshButtons() {
    }

    private View findChildView(View parent, String id) {
        return parent.findViewById(ResourceUtil.getId(context, id));
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    @Override
    public boolean shouldShowGiveUpDialog() {
        return true;
    }

    /**
     * Clears the shared static notice data and stops the marquee, but only if the data was set.
     */
    @Override
    public void onDestory() {
        super.onDestory();

        if (ActivityNoticesView.activityData != null) {
            ActivityNoticesView.activityData = null;
            ActivityNoticesView.stopMarquee();
        }
    }

    @Override
    public void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
    }

    @Override
    public void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
    }

    /**
     * Codes 9998 and 9999 re-show the notices and blank the title when the shared notice data has
     * notices. Nothing happens before onBindContentView has stored bodyGroup.
     */
    @Override
    public void onPartOperation(int operation) {
        super.onPartOperation(operation);

        if (bodyGroup == null) {
            return;
        }

        if (operation == 9998) {
            activityNotices.showNotices();

            NoticeInfo activityInfo = ActivityNoticesView.activityData;
            if (activityInfo != null && activityInfo.hasNotices()) {
                setTitle("");
            }
        }
        else if (operation == 9999) {
            activityNotices.showNotices();

            NoticeInfo activityInfo = ActivityNoticesView.activityData;
            if (activityInfo != null && activityInfo.hasNotices()) {
                setTitle("");
            }
        }
    }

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
     * Stops the marquee when the screen pauses, if notice data exists.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (ActivityNoticesView.activityData != null) {
            ActivityNoticesView.stopMarquee();
        }
    }

    @Override
    public void onPrepareContent() {}

    /**
     * Events passed between the main view and the two list pages; each creator handles only the
     * events it needs.
     */
    public interface PayModeCallback {
        void onVoucherRequested();
        void onChannelSelected(PayChannel channel);
        void onVoucherConfirmed(Voucher voucher, PayChannel channel);
    }

    /**
     * Also sets inVoucherMode, so back from the channel list returns to the main view as well.
     */
    public void showChannelPage(PayChannel channel) {
        inVoucherMode = true;
        String title = ResourceUtils.getString(context, "bdp_paycenter_pay_mode_select");
        setTitle(title);

        //hide activiteies
        setActivityNoticesVisible(false);

        channelPage.setSelectedChannel(channel);
        bodyGroup.removeAllViews();
        bodyGroup.addView(channelPage.getContentView());
    }

    /**
     * The voucher is only applied when chanegVoucher is true, and the channel plus a pay-button
     * refresh only when channel is non-null. For example, confirming voucher v and channel c in
     * the channel list leaves the voucher unchanged, sets the group to c and refreshes the button.
     * The title and notice info are then restored and the fix-pay view replaces the current body.
     */
    private void showSelectedPage(Voucher voucher, boolean chanegVoucher, PayChannel channel) {
        if (chanegVoucher) {
            fixPayController.setmCurrentVoucher(voucher);
        }
        if (channel != null) {
            fixPayController.setmCurrentGroup(channel);
            fixPayController.refreshPayButton();
        }

        inVoucherMode = false;

        String title = ResourceUtils.getString(context, "bdp_paycenter_title");
        setTitle(title);

        if (cashierData.getActivityPage() != null) {
            setNoticeInfo(cashierData.getActivityPage());
        }

        bodyGroup.removeAllViews();
        bodyGroup.addView(fixPayController.getView());
    }



    /**
     * Passes the notice info straight to the base class.
     */
    public void setNoticeInfo(NoticeInfo info) {
        super.setActivityNotices(info);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setActivityNoticesVisible(boolean visible) {
        super.setActivityNoticesVisible(visible);
    }
}
