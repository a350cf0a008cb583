/*
 * Builds and drives a fixed-mode cashier pay panel. It inflates one layout, fills two
 * payment-channel slots from the first two channels the cashier's provider returns, and counts
 * usable vouchers. It sets the pay button label from the pay state that the account-amount model
 * resolves. The primaryGroup, secondaryGroup and currentGroup fields are shared by the slot views,
 * the button label and the click handlers: whichever channel is current is named on the button and
 * handed to startChannel. Pay-button clicks either start the current channel or go through
 * dispatchPayAction to the account-amount presenter. Voucher and channel requests are forwarded to
 * the PayModeCallback given to the constructor. Views must be bound before any data is bound,
 * because the binding and refresh methods write straight into the looked-up views.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.cashier.PayModeController;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelProvider;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelUtils;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for fixed pay mode – a simpler two-channel layout with optional
 * details and confirmation rows.
 */
public class FixPayViewController extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PayModeController.PayModeCallback {

    /** Callback for pay button click events. */
    public static interface PayButtonClickListener {
        void onPayAction(int payState, Voucher voucher, PayAmountInfo amountInfo, long couponValue);
    }

    public interface StateCallback {
        void setState(int state);

        boolean hasState();

        boolean checkState(int state);
    }

    /**
     * Inflated layout holding every child view that bindViews looks up; getView returns it to
     * callers.
     */
    public View rootView;
    public Context context;
    public ViewController viewController;
    public CashierController cashierInfo;
    /**
     * Presenter from the cashier's account-amount page; its info object is cached in
     * accountAmountModel, whose resolvePayState picks both the button label and the click route.
     */
    public AccountAmountPresenter accountAmountManager;
    public AccountAmountInfo accountAmountModel;
    /**
     * Receives the voucher and channel events that this class forwards through its own
     * PayModeCallback methods.
     */
    public PayModeController.PayModeCallback callback;
    public PayButtonClickListener payButtonListener;
    /**
     * Popups that release and stopTasks close when they are showing; both may stay null.
     */
    public PendingPoller pendingPoller;
    public HintPopup hintPopup;

    public TextView goodsNameText;
    public TextView payMoneyText;
    public Button payButton;

    public LinearLayout payChannelLayout;
    public TextView voucherReduceText;
    public TextView voucherTitleText;
    public View voucherLayout;

    public View firstModeView;
    public TextView firstModeNameText;
    public ImageView firstModeIcon;
    public ImageView firstModeSelectIcon;
    public View firstModeBg;
    public ImageView firstModeMarkIcon;
    public TextView firstModeOfferText;

    public View secondModeView;
    public TextView secondModeNameText;
    public ImageView secondModeIcon;
    public ImageView secondModeSelectIcon;
    public View secondModeBg;
    public ImageView secondModeMarkIcon;
    public TextView secondModeOfferText;

    public View moreModeView;
    public TextView moreModeText;

    /**
     * primaryGroup and secondaryGroup fill the first and second channel slots. currentGroup is the
     * selected channel: its code is appended to the pay button label and startChannel receives it.
     */
    public PayChannelProvider payChannelProvider;
    public List<PayChannel> channelGroups;
    public PayChannel currentGroup;
    public PayChannel primaryGroup;
    public PayChannel secondaryGroup;
    public Voucher currentVoucher;
    /**
     * Replaced by the model's balance voucher list in bindPayData.
     */
    public List<Voucher> vouchers = new ArrayList<>();
    /**
     * Number of vouchers whose able-user field equals "0". When no voucher is chosen,
     * setmCurrentVoucher shows this count or a no-voucher text.
     */
    public int availableVoucherCount;
    public int preUIType;

    /**
     * Last button and value seen by isSameCheckState, used to spot a repeated check event.
     */
    public View lastCheckedButton;
    public boolean lastChecked;

    public long startTime;
    public long endTime;
    public long lastTime;
    public long waitTime;

    public View firstCheckRow;
    public CheckBox firstCheckBox;
    public TextView firstCheckText;
    public View firstCheckDivider;
    public View secondCheckRow;
    public CheckBox secondCheckBox;
    public View secondCheckButton;
    public TextView secondCheckText;
    public TextView secondCheckHint;
    public ImageView firstRowIcon;
    public View secondCheckDivider;
    public View thirdCheckRow;
    public CheckBox thirdCheckBox;
    public View thirdCheckButton;
    public TextView thirdCheckText;
    public TextView thirdCheckHint;
    public ImageView secondRowIcon;
    public View thirdCheckDivider;
    public View detailContainer;
    public TextView detailText;
    public View confirmRow;
    public Button confirmButton;
    public ImageView confirmIcon;

    public boolean allowAutoSelect = true;
    /**
     * Last value passed to setPayChannelEnable. A false-to-true change redraws the channel
     * selection once.
     */
    public boolean payChannelEnabled = false;

    /**
     * Keeps the controller and callback, caches the account-amount presenter and its info,
     * inflates the layout, then binds views and pay data in that order.
     */
    public FixPayViewController(Context context, ViewController viewController, CashierController cashierController,
            PayModeController.PayModeCallback options) {
        super(context);
        this.viewController = viewController;
        cashierInfo = cashierController;
        accountAmountManager = cashierController.getAccountAmountPage();
        cashierController.getAccountAmountPage();
        callback = options;

        // Read before any binding, because bindPayData iterates this model's vouchers and
        // refreshPayButton resolves its state.
        accountAmountModel = accountAmountManager.getInfo();
        if (DeviceUtils.getDeviceType(getContext()) == 0) {
            // Inflated with no parent view; ids and layout names are resolved by name through
            // ResourceUtil at runtime.
            rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_view_fix_account_new"), null);
        } else {
            rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_paycenter_view_fix_account_new"), null);
        }

        // bindViews must run first: bindPayData and the refresh methods it calls write to views
        // found there, and bindViews also sets the context field they pass to ResourceUtil.
        bindViews();
        bindPayData();
    }

    // Accessors used by the anonymous listeners below.
    public static AccountAmountInfo getAccountModel(FixPayViewController controller) {
        return controller.accountAmountModel;
    }

    public static PayChannel currentGroupOf(FixPayViewController controller) {
        return controller.currentGroup;
    }

    public static CashierController cashierInfoOf(FixPayViewController controller) {
        return controller.cashierInfo;
    }

    public static void refreshPayButtonTextOf(FixPayViewController controller) {
        controller.updatePayButtonText();
    }

    public static void refreshChannelViewsOf(FixPayViewController controller) {
        controller.refreshChannelViews();
    }

    public static void selectSecondaryChannelOf(FixPayViewController controller) {
        controller.selectSecondaryChannel();
    }

    /**
     * Ticks the first and third boxes, hides the detail container if present, and shows the
     * confirm row.
     */
    private void checkFirstAndThird() {
        firstCheckBox.setChecked(true);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(true);
        if (detailContainer != null) {
            detailContainer.setVisibility(View.GONE);
        }
        confirmRow.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the header and footer setup hooks, then refreshState; all three have empty bodies.
     */
    private void setupView() {
        initHeaderViews();
        initFooterViews();
        refreshState();
    }

    /**
     * Fills the goods header, takes the first two provider channels into the two slots, counts
     * usable vouchers, then selects the primary channel and sets the button label.
     */
    private void bindPayData() {
        // The goods name and the formatted recharge amount are written only when the cashier
        // reports beans available; otherwise the layout's own text stays.
        if (cashierInfo.isBeanAvailable()) {
            goodsNameText.setText(cashierInfo.getExchangeUnit());
            String rechargeMoney = String.format(ResourceUtils.getString(context, "bdp_paycenter_order_list_recharge_money"), cashierInfo.getBeanDisplay());
            payMoneyText.setText(rechargeMoney);
        }
        payChannelProvider = cashierInfo.getPayChannelPage();
        channelGroups = payChannelProvider.getChannels();
        // With a null or empty channel list primaryGroup stays null, the first slot keeps its
        // layout defaults, and setmCurrentGroup later returns early, leaving currentGroup null.
        if (channelGroups != null && channelGroups.size() > 0) {
            primaryGroup = channelGroups.get(0);
        }
        if (primaryGroup != null) {
            // A non-zero priority shows the mark icon and the channel's extra-info offer text;
            // zero priority hides only the mark icon.
            if (primaryGroup.getPriority() != 0) {
                firstModeMarkIcon.setImageResource(PayChannelUtils.getMarkIcon(getContext(), primaryGroup));
                firstModeMarkIcon.setVisibility(View.VISIBLE);
                firstModeOfferText.setText(primaryGroup.getExtraInfo());
                firstModeOfferText.setVisibility(View.VISIBLE);
            } else {
                firstModeMarkIcon.setVisibility(View.GONE);
            }
            // The icon drawable is found from the channel name, while the visible label is the
            // channel code.
            firstModeIcon.setImageResource(ResourceUtil.getDrawableId(context, PayChannelUtils.getIconName(primaryGroup.getChannelName())));
            firstModeNameText.setText(primaryGroup.getChannelCode());
        }
        // Requires at least two channels; with exactly one, secondaryGroup stays null and
        // refreshChannelViews hides the second and more slots.
        if (channelGroups != null && channelGroups.size() > 1) {
            secondaryGroup = channelGroups.get(1);
        }
        if (secondaryGroup != null) {
            if (secondaryGroup.getPriority() != 0) {
                secondModeMarkIcon.setImageResource(PayChannelUtils.getMarkIcon(getContext(), secondaryGroup));
                secondModeMarkIcon.setVisibility(View.VISIBLE);
                secondModeOfferText.setText(secondaryGroup.getExtraInfo());
                secondModeOfferText.setVisibility(View.VISIBLE);
            } else {
                secondModeMarkIcon.setVisibility(View.GONE);
                secondModeOfferText.setVisibility(View.GONE);
            }
            secondModeIcon.setImageResource(ResourceUtil.getDrawableId(context, PayChannelUtils.getIconName(secondaryGroup.getChannelName())));
            secondModeNameText.setText(secondaryGroup.getChannelCode());
        }
        // Reset before counting, so binding again does not add to an earlier count. Example:
        // able-user values "0", "1", "0" give a count of 2.
        availableVoucherCount = 0;
        vouchers = accountAmountModel.getBalanceVouchers();
        for (Voucher voucher : vouchers) {
            // The isEmpty check comes first, so a null able-user value is skipped instead of
            // reaching equals.
            if (!TextUtils.isEmpty(voucher.getAbleUser()) && voucher.getAbleUser().equals("0")) {
                ++availableVoucherCount;
            }
        }
        // Order matters: refreshChannelViews sets currentGroup before refreshPayButton builds a
        // label that appends currentGroup's code.
        refreshChannelViews();
        refreshPayButton();
    }

    /**
     * Only pay states 2, 4 and 7 change the text. Each builds the "use" prefix, then the current
     * channel code, then the formatted amount. State 2 uses the balance-gap text, state 4 the
     * remaining text and state 7 the rebate text. Any other state leaves the button text
     * unchanged. A null currentGroup adds no channel code.
     */
    private void updatePayButtonText() {
        String prefix = ResourceUtils.getString(getContext(), "bdp_paycenter_string_use");
        // Each branch re-resolves the state through the cashier's account page. State 2 takes its
        // amount from that same object, while states 4 and 7 read it from the cached
        // accountAmountModel.
        if (cashierInfo.getAccountAmountPage().getInfo().resolvePayState() == 2) {
            String amountText = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), cashierInfo.getAccountAmountPage().getInfo().getBalanceGapText());
            // Label is prefix, then channel code, then the formatted amount; e.g. prefix "Use",
            // code "X" and an amount string give "UseX" followed by the amount text.
            StringBuffer stringBuffer = new StringBuffer(prefix).append(currentGroup == null ? "" : currentGroup.getChannelCode()).append(amountText);
            payButton.setText(stringBuffer.toString());
        } else if (cashierInfo.getAccountAmountPage().getInfo().resolvePayState() == 4) {
            String amountText = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), accountAmountModel.getRemainingText());
            StringBuffer stringBuffer = new StringBuffer(prefix).append(currentGroup == null ? "" : currentGroup.getChannelCode()).append(amountText);
            payButton.setText(stringBuffer.toString());
        } else if (cashierInfo.getAccountAmountPage().getInfo().resolvePayState() == 7) {
            String amountText = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_add_amount_pay"), accountAmountModel.getRebateText());
            StringBuffer stringBuffer = new StringBuffer(prefix).append(currentGroup == null ? "" : currentGroup.getChannelCode()).append(amountText);
            payButton.setText(stringBuffer.toString());
        }
    }

    /**
     * Looks up every view by resource name and attaches the click listeners for the pay button,
     * voucher row and the three channel slots.
     */
    private void bindViews() {
        // The context field is assigned here rather than in the constructor, from the view
        // controller; later ResourceUtil lookups in this class use it.
        context = viewController.getContext();
        goodsNameText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_pay_money"));
        payButton = (Button) rootView.findViewById(ResourceUtil.getId(context, "bdp_btn_pay"));
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A running activity-notice marquee is stopped before any payment path begins.
                if (ActivityNoticesView.activityData != null) {
                    ActivityNoticesView.stopMarquee();
                }
                int payState = FixPayViewController.getAccountModel(FixPayViewController.this).resolvePayState();
                // States 0, 2, 4 and 7 start the external channel held in currentGroup. States 1,
                // 3 and 6 go to dispatchPayAction. Any other state does nothing.
                switch (payState) {
                    case 0: {
                        FixPayViewController.cashierInfoOf(FixPayViewController.this).startChannel(FixPayViewController.currentGroupOf(FixPayViewController.this));
                        return;
                    }
                    case 1:
                    case 3:
                    case 6: {
                        // The state is resolved again rather than reusing payState; the balance
                        // voucher, the kudian pay-amount info and the payable amount are passed
                        // along. dispatchPayAction routes 1, 3 and 6 to presenter calls that
                        // ignore the long value.
                        FixPayViewController.this.dispatchPayAction(FixPayViewController.getAccountModel(FixPayViewController.this).resolvePayState(), FixPayViewController.getAccountModel(FixPayViewController.this).getBalanceVoucher(), FixPayViewController.getAccountModel(FixPayViewController.this).getKudianVoucher(), FixPayViewController.getAccountModel(FixPayViewController.this).getPayableAmount());
                        return;
                    }
                    case 2:
                    case 4: {
                        // The label is refreshed before the channel starts, so it shows the
                        // current amount and channel code.
                        FixPayViewController.refreshPayButtonTextOf(FixPayViewController.this);
                        FixPayViewController.cashierInfoOf(FixPayViewController.this).startChannel(FixPayViewController.currentGroupOf(FixPayViewController.this));
                        return;
                    }
                    case 7: {
                        FixPayViewController.refreshPayButtonTextOf(FixPayViewController.this);
                        // Last case: it falls out of the switch instead of returning, with the
                        // same effect.
                        FixPayViewController.cashierInfoOf(FixPayViewController.this).startChannel(FixPayViewController.currentGroupOf(FixPayViewController.this));
                    }
                }
            }
        });
        voucherLayout = rootView.findViewById(ResourceUtil.getId(context, "bdp_voucher_layout"));
        voucherLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening voucher choice is left to the callback given to the constructor.
                FixPayViewController.this.onVoucherRequested();
            }
        });
        firstModeView = rootView.findViewById(ResourceUtil.getId(context, "bdp_paymod_first"));
        firstModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the first slot re-selects the primary channel through
                // refreshChannelViews, then the label is rebuilt with its code.
                FixPayViewController.refreshChannelViewsOf(FixPayViewController.this);
                FixPayViewController.this.refreshPayButton();
            }
        });
        secondModeView = rootView.findViewById(ResourceUtil.getId(context, "bdp_paymod_second"));
        secondModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // selectSecondaryChannel does nothing when there is no secondary channel, but the
                // label is rebuilt either way.
                FixPayViewController.selectSecondaryChannelOf(FixPayViewController.this);
                FixPayViewController.this.refreshPayButton();
            }
        });
        moreModeView = rootView.findViewById(ResourceUtil.getId(context, "bdp_paymod_more"));
        moreModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The "more" slot forwards the currently selected channel to the callback, which
                // decides how other channels are offered.
                FixPayViewController.this.onChannelSelected(FixPayViewController.currentGroupOf(FixPayViewController.this));
            }
        });
        // Child views are looked up inside each slot view, because both slots reuse the same child
        // ids; a lookup from rootView would return only the first match.
        firstModeNameText = (TextView) firstModeView.findViewById(ResourceUtil.getId(context, "bdp_tv_payment_text"));
        firstModeIcon = (ImageView) firstModeView.findViewById(ResourceUtil.getId(context, "bdp_iv_payment_icon"));
        firstModeSelectIcon = (ImageView) firstModeView.findViewById(ResourceUtil.getId(context, "bdp_iv_paymod_icon_select"));
        firstModeBg = firstModeView.findViewById(ResourceUtil.getId(context, "bdp_rl_paymod_bg"));
        firstModeMarkIcon = (ImageView) firstModeView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_iv_payment_ic_mark"));
        firstModeOfferText = (TextView) firstModeView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_specialofferdesc_text"));
        secondModeNameText = (TextView) secondModeView.findViewById(ResourceUtil.getId(context, "bdp_tv_payment_text"));
        secondModeIcon = (ImageView) secondModeView.findViewById(ResourceUtil.getId(context, "bdp_iv_payment_icon"));
        secondModeSelectIcon = (ImageView) secondModeView.findViewById(ResourceUtil.getId(context, "bdp_iv_paymod_icon_select"));
        secondModeBg = secondModeView.findViewById(ResourceUtil.getId(context, "bdp_rl_paymod_bg"));
        secondModeMarkIcon = (ImageView) secondModeView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_iv_payment_ic_mark"));
        secondModeOfferText = (TextView) secondModeView.findViewById(ResourceUtil.getId(context, "bdp_paycenter_tv_specialofferdesc_text"));
        // The "more" slot never shows a selection icon, keeps a transparent background and has
        // fixed text.
        moreModeView.findViewById(ResourceUtil.getId(context, "bdp_iv_paymod_icon_select")).setVisibility(View.INVISIBLE);
        moreModeView.findViewById(ResourceUtil.getId(context, "bdp_rl_paymod_bg")).setBackgroundResource(ResourceUtil.getColorId(context, "bdp_transparent"));
        moreModeText = (TextView) moreModeView.findViewById(ResourceUtil.getId(context, "bdp_tv_payment_text"));
        moreModeText.setText(ResourceUtil.getStringId(context, "bdp_paycenter_recommend_pay_other_mode_select"));
        payChannelLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "bdp_pay_channel_layout"));
        voucherReduceText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "bdp_voucher_reduce"));
        voucherTitleText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "bdp_voucher_title"));
    }

    /**
     * Selects the primary channel and highlights slot one. When a secondary exists, the second and
     * more slots are shown with the second unhighlighted; otherwise both are hidden.
     */
    private void refreshChannelViews() {
        // setmCurrentGroup returns early when primaryGroup is null, so currentGroup stays
        // unchanged in that case.
        this.setmCurrentGroup(this.primaryGroup);
        if (this.primaryGroup != null) {
            this.firstModeSelectIcon.setVisibility(View.VISIBLE);
            this.firstModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_bg_pay_mod_round"));
        }
        if (this.secondaryGroup != null) {
            this.secondModeView.setVisibility(View.VISIBLE);
            this.moreModeView.setVisibility(View.VISIBLE);
            this.secondModeSelectIcon.setVisibility(View.INVISIBLE);
            this.secondModeBg.setBackgroundResource(ResourceUtil.getColorId(this.context, "bdp_transparent"));
            return;
        }
        // INVISIBLE rather than GONE keeps the slots' space in the layout.
        this.secondModeView.setVisibility(View.INVISIBLE);
        this.moreModeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the highlight and currentGroup to the second slot; a null secondary leaves everything
     * unchanged.
     */
    private void selectSecondaryChannel() {
        if (this.secondaryGroup == null) return;
        this.setmCurrentGroup(this.secondaryGroup);
        this.firstModeSelectIcon.setVisibility(View.INVISIBLE);
        this.firstModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_transparent"));
        this.secondModeSelectIcon.setVisibility(View.VISIBLE);
        this.secondModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_bg_pay_mod_round"));
    }

    public PayChannel getmCurrentGroup() {
        return this.currentGroup;
    }

    public Voucher getmCurrentVoucher() {
        return this.currentVoucher;
    }

    public int getPreUIType() {
        return this.preUIType;
    }

    /**
     * Rebinds views only if no root view exists; otherwise returns the one inflated in the
     * constructor.
     */
    public View getView() {
        if (this.rootView == null) {
            this.bindViews();
        }
        return this.rootView;
    }

    @Override
    public synchronized void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
    }

    /**
     * Handles the check rows and confirm controls. A row toggles its box, and the second and third
     * rows also click their paired button. The icons re-route to a row or the confirm row, and the
     * confirm button dispatches the resolved pay state.
     */
    @Override
    public void onClick(View view) {
        if (!ClickUtils.isFastClick()) {
            return;
        }
        if (view == this.firstCheckRow) {
            this.firstCheckBox.toggle();
        } else if (view == this.secondCheckRow) {
            this.secondCheckBox.toggle();
            // performClick runs whatever listener the paired button has, after the box is toggled.
            this.secondCheckButton.performClick();
        } else if (view == this.thirdCheckRow) {
            this.thirdCheckBox.toggle();
            this.thirdCheckButton.performClick();
        } else if (view == this.confirmRow) {
            this.setUIType(0);
            this.resetSelection();
        } else if (view != this.secondCheckButton && view != this.thirdCheckButton) {
            if (view == this.firstRowIcon) {
                // The icon forwards to the next row's click, so its effect is whatever that row's
                // listener does.
                this.secondCheckRow.performClick();
            } else if (view == this.secondRowIcon) {
                this.thirdCheckRow.performClick();
            } else if (view == this.confirmIcon) {
                this.confirmRow.performClick();
            } else if (view == this.confirmButton) {
                // Same route as the pay button's states 1, 3 and 6, but any resolved state is
                // passed; dispatchPayAction ignores states it has no case for.
                this.dispatchPayAction(this.accountAmountModel.resolvePayState(), this.accountAmountModel.getBalanceVoucher(), this.accountAmountModel.getKudianVoucher(), this.accountAmountModel.getPayableAmount());
            }
        }
    }

    /**
     * These lifecycle and refresh hooks have empty bodies, so calling them has no effect.
     */
    public void onStateChanged(int i) {
    }

    public void onPause2() {
    }

    public void onResume2() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDismiss() {
    }

    public void onReset() {
    }

    public void onRefresh() {
    }

    public void refreshState() {
    }

    /**
     * Sets channel availability and the label by pay state. States 0, 2, 4 and 7 enable the
     * channel slots and include the channel code. States 1, 3 and 6 disable them and use a fixed
     * prefix with the amount due. Any other state leaves both unchanged.
     */
    public void refreshPayButton() {
        int payState = this.accountAmountModel.resolvePayState();
        switch (payState) {
            case 0: {
                // Enabling comes before the label is built. A false-to-true change runs
                // refreshChannelViews, which sets currentGroup to the primary channel, so the
                // label names that channel.
                this.setPayChannelEnable(true);
                String prefix = ResourceUtils.getString(this.getContext(), "bdp_paycenter_string_use");
                String amountText = this.getContext().getString(ResourceUtil.getStringId(this.getContext(), "bdp_paycenter_add_amount_pay"), this.cashierInfo.getAccountAmountPage().getInfo().getAmountDueText());
                StringBuffer stringBuffer = new StringBuffer(prefix).append(this.currentGroup == null ? "" : this.currentGroup.getChannelCode()).append(amountText);
                this.payButton.setText(stringBuffer.toString());
                break;
            }
            case 2:
            case 4:
            case 7: {
                this.setPayChannelEnable(true);
                this.updatePayButtonText();
                break;
            }
            case 3:
            case 6: {
                // Disabling greys the channel area and clears both slot highlights but keeps
                // currentGroup as it was.
                this.setPayChannelEnable(false);
                String prefix = ResourceUtils.getString(this.getContext(), "bdp_paycenter_string_use_voucher");
                String amountText = this.getContext().getString(ResourceUtil.getStringId(this.getContext(), "bdp_paycenter_add_amount_pay"), this.cashierInfo.getAccountAmountPage().getInfo().getAmountDueText());
                // No channel code is appended here; the label is the voucher prefix plus the
                // amount due.
                StringBuffer stringBuffer = new StringBuffer(prefix).append(amountText);
                this.payButton.setText(stringBuffer.toString());
                break;
            }
            case 1: {
                this.setPayChannelEnable(false);
                String prefix = ResourceUtils.getString(this.getContext(), "bdp_paycenter_baidu_balance_card");
                String amountText = this.getContext().getString(ResourceUtil.getStringId(this.getContext(), "bdp_paycenter_add_amount_pay"), this.cashierInfo.getAccountAmountPage().getInfo().getAmountDueText());
                StringBuffer stringBuffer = new StringBuffer(prefix).append(amountText);
                this.payButton.setText(stringBuffer.toString());
                break;
            }
        }
    }

    private void initHeaderViews() {
    }

    private void initFooterViews() {
    }

    private void dismissPending() {
    }

    private void resetPrimaryGroup() {
    }

    private void resetSecondaryGroup() {
    }

    private void resetVoucherView() {
    }

    private void resetDetailView() {
    }

    private void resetFooterView() {
    }

    /**
     * Removes the highlight from both slots without changing currentGroup or the slot contents.
     */
    private void resetPayModeView() {
        this.firstModeSelectIcon.setVisibility(View.INVISIBLE);
        this.firstModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_transparent"));
        this.secondModeSelectIcon.setVisibility(View.INVISIBLE);
        this.secondModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_transparent"));
    }

    private synchronized void resetSelection() {
    }

    /**
     * Clears all three boxes, hides the detail container if present, and hides the confirm row.
     */
    private void uncheckAll() {
        this.firstCheckBox.setChecked(false);
        this.secondCheckBox.setChecked(false);
        this.thirdCheckBox.setChecked(false);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.GONE);
        }
        this.confirmRow.setVisibility(View.GONE);
    }

    private void setBalanceEnabled(boolean bl) {
    }

    private void setCardEnabled(boolean bl) {
    }

    /**
     * Switches the channel area between enabled and greyed states. On disable it clears slot
     * highlights, and on a false-to-true change it re-selects the primary channel. E.g. enabled,
     * then disabled, then enabled again restores slot one's highlight and currentGroup.
     */
    private void setPayChannelEnable(boolean bl) {
        if (bl) {
            this.payChannelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            this.payChannelLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
            this.resetPayModeView();
        }
        if (!this.payChannelEnabled && bl) {
            this.refreshChannelViews();
        }
        // Updated after the comparison above, so the redraw happens only on the transition and not
        // on repeated enables.
        this.payChannelEnabled = bl;
        // Turning clickability off stops the three slot listeners from firing while the area is
        // disabled.
        this.firstModeView.setClickable(bl);
        this.secondModeView.setClickable(bl);
        this.moreModeView.setClickable(bl);
    }

    /**
     * Shows the account amount details section.
     */
    private void checkFirstWithDetails() {
        this.firstCheckBox.setChecked(true);
        this.secondCheckBox.setChecked(false);
        this.thirdCheckBox.setChecked(false);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.VISIBLE);
            // The label is rebuilt only when the detail container exists.
            this.updatePayButtonText();
        }
        this.confirmRow.setVisibility(View.GONE);
    }

    /**
     * Ticks the first and second boxes, hides details, and shows the confirm row.
     */
    private void checkFirstAndSecond() {
        this.firstCheckBox.setChecked(true);
        this.secondCheckBox.setChecked(true);
        this.thirdCheckBox.setChecked(false);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.GONE);
        }
        this.confirmRow.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first-checked row is ticked, no details shown — confirm button
     * visible.
     */
    private void checkFirstOnly() {
        this.firstCheckBox.setChecked(true);
        this.secondCheckBox.setChecked(false);
        this.thirdCheckBox.setChecked(false);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.GONE);
        }
        this.confirmRow.setVisibility(View.VISIBLE);
    }

    /**
     * Ticks only the second box, hides details, and shows the confirm row.
     */
    private void checkSecondOnly() {
        this.firstCheckBox.setChecked(false);
        this.secondCheckBox.setChecked(true);
        this.thirdCheckBox.setChecked(false);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.GONE);
        }
        this.confirmRow.setVisibility(View.VISIBLE);
    }

    /**
     * Second-checked is ticked with details shown, confirm button hidden.
     */
    private void checkSecondWithDetails() {
        this.firstCheckBox.setChecked(false);
        this.secondCheckBox.setChecked(true);
        this.thirdCheckBox.setChecked(false);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.VISIBLE);
            this.updatePayButtonText();
        }
        this.confirmRow.setVisibility(View.GONE);
    }

    /**
     * Third-checked ticked with details shown, confirm button hidden.
     */
    private void checkThirdWithDetails() {
        this.firstCheckBox.setChecked(false);
        this.secondCheckBox.setChecked(false);
        this.thirdCheckBox.setChecked(true);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.VISIBLE);
            this.updatePayButtonText();
        }
        this.confirmRow.setVisibility(View.GONE);
    }

    /**
     * Ticks only the third box, hides details, and shows the confirm row.
     */
    private void checkThirdOnly() {
        this.firstCheckBox.setChecked(false);
        this.secondCheckBox.setChecked(false);
        this.thirdCheckBox.setChecked(true);
        if (this.detailContainer != null) {
            this.detailContainer.setVisibility(View.GONE);
        }
        this.confirmRow.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the given channel current and highlights its slot by matching channel names. If it
     * matches neither slot, it replaces the first slot's contents. E.g. primary A, secondary B,
     * choosing C shows C selected in slot one and leaves B in slot two.
     */
    public void setmCurrentGroup(PayChannel payChannel) {
        // With no primary channel nothing is drawn and currentGroup is not updated.
        if (this.primaryGroup == null) {
            return;
        }
        // payChannel must be non-null here, since its name is read for the comparison.
        if (this.primaryGroup.getChannelName().equals(payChannel.getChannelName())) {
            this.firstModeSelectIcon.setVisibility(View.VISIBLE);
            this.firstModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_bg_pay_mod_round"));
            this.secondModeSelectIcon.setVisibility(View.INVISIBLE);
            this.secondModeBg.setBackgroundResource(ResourceUtil.getColorId(this.context, "bdp_transparent"));
        } else if (this.secondaryGroup != null && this.secondaryGroup.getChannelName().equals(payChannel.getChannelName())) {
            this.firstModeSelectIcon.setVisibility(View.INVISIBLE);
            this.firstModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_transparent"));
            this.secondModeSelectIcon.setVisibility(View.VISIBLE);
            this.secondModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_bg_pay_mod_round"));
        } else {
            // A channel from outside the two slots becomes the new primary, so later
            // refreshChannelViews calls re-select it rather than the provider's first channel.
            this.primaryGroup = payChannel;
            if (payChannel.getPriority() != 0) {
                this.firstModeMarkIcon.setImageResource(PayChannelUtils.getMarkIcon(this.getContext(), payChannel));
                this.firstModeMarkIcon.setVisibility(View.VISIBLE);
            } else {
                this.firstModeMarkIcon.setVisibility(View.GONE);
            }
            this.firstModeIcon.setImageResource(ResourceUtil.getDrawableId(this.context, PayChannelUtils.getIconName(payChannel.getChannelName())));
            this.firstModeNameText.setText(payChannel.getChannelCode());
            this.firstModeOfferText.setText(payChannel.getExtraInfo());
            this.firstModeSelectIcon.setVisibility(View.VISIBLE);
            this.firstModeBg.setBackgroundResource(ResourceUtil.getDrawableId(this.context, "bdp_bg_pay_mod_round"));
            this.secondModeSelectIcon.setVisibility(View.INVISIBLE);
            this.secondModeBg.setBackgroundResource(ResourceUtil.getColorId(this.context, "bdp_transparent"));
        }
        // Reached on every path except the early return, so currentGroup always matches the
        // highlighted slot after a successful call.
        this.currentGroup = payChannel;
    }

    /**
     * Stores the voucher, rewrites the voucher row text and colour by voucher type, and sets the
     * model's pay mode. It then rebuilds the button label from the newly resolved state.
     */
    public void setmCurrentVoucher(Voucher voucher) {
        this.currentVoucher = voucher;
        if (this.currentVoucher != null) {
            // Default reduce text from the formatted face value; the rebate and discount branches
            // below overwrite it.
            this.voucherReduceText.setText(String.format(ResourceUtils.getString(this.context, "bdp_paycenter_pay_voucher_reduce"), String.valueOf(this.currentVoucher.getFaceValue())));
            this.voucherTitleText.setVisibility(View.GONE);
            Voucher.VoucherType type = this.currentVoucher.getVoucherType();
            // Rebate type 0 and 1 use different title suffixes with the same reduce text; other
            // rebate types keep the default reduce text.
            if (type == Voucher.VoucherType.Rebate_Voucher) {
                int rebateType = this.currentVoucher.getRebateType();
                this.voucherTitleText.setVisibility(View.VISIBLE);
                this.voucherReduceText.setTextColor(Color.parseColor("#ff0000"));
                if (rebateType == 0) {
                    this.voucherTitleText.setText(this.currentVoucher.getTitle() + "\u5143\u8fd4\u5229\u4f18\u60e0\u5238");
                    this.voucherReduceText.setText(new StringBuilder("\u4f18\u60e0\u5238\u53ef\u8fd4").append(this.currentVoucher.getFaceValue()).append("\u5143").toString());
                } else if (rebateType == 1) {
                    this.voucherTitleText.setText(this.currentVoucher.getTitle() + "%\u8fd4\u5229\u4f18\u60e0\u5238");
                    this.voucherReduceText.setText(new StringBuilder("\u4f18\u60e0\u5238\u53ef\u8fd4").append(this.currentVoucher.getFaceValue()).append("\u5143").toString());
                }
            } else if (type == Voucher.VoucherType.Discount_Voucher) {
                this.voucherTitleText.setVisibility(View.VISIBLE);
                this.voucherReduceText.setTextColor(Color.parseColor("#ff0000"));
                this.voucherTitleText.setText(this.currentVoucher.getTitle() + "\u6298\u4f18\u60e0\u5238");
                this.voucherReduceText.setText(new StringBuilder("\u4f18\u60e0\u5238\u62b5\u6263").append(this.currentVoucher.getFaceValue()).append("\u5143").toString());
            } else {
                this.voucherTitleText.setVisibility(View.GONE);
                this.voucherReduceText.setTextColor(Color.parseColor("#000000"));
            }
            // Pay mode 1 for a Baidu-coin voucher, 2 for any other voucher, and 0 when no voucher
            // is chosen.
            if (this.currentVoucher.getVoucherType() == Voucher.VoucherType.Baidu_coin_Voucher) {
                this.accountAmountModel.setPayMode(1);
            } else {
                this.accountAmountModel.setPayMode(2);
            }
        } else {
            this.voucherTitleText.setVisibility(View.GONE);
            // With no voucher chosen, the row shows either a fixed no-voucher text in one colour
            // or the available count in another.
            if (this.availableVoucherCount == 0) {
                this.voucherReduceText.setTextColor(Color.parseColor("#000000"));
                this.voucherReduceText.setText("\u65e0\u53ef\u7528\u4f18\u60e0\u5238");
            } else {
                this.voucherReduceText.setTextColor(Color.parseColor("#ff0000"));
                this.voucherReduceText.setText(this.availableVoucherCount + " \u5f20\u53ef\u7528");
            }
            this.accountAmountModel.setPayMode(0);
        }
        // Runs after setPayMode, so the label reflects the state the model resolves with the new
        // mode.
        this.refreshPayButton();
    }

    public void setOnPayButtonClickListener(PayButtonClickListener payButtonClickListener) {
        this.payButtonListener = payButtonClickListener;
    }

    public void setPreUIType(int n) {
        this.preUIType = n;
    }

    /**
     * Returns true only when the same button reports the same value as the previous call;
     * otherwise it records the new pair. E.g. (box, true) gives false, a repeat gives true, then
     * (box, false) gives false.
     */
    private boolean isSameCheckState(CompoundButton compoundButton, boolean bl) {
        if (this.lastCheckedButton == compoundButton && this.lastChecked == bl) {
            return true;
        }
        this.lastCheckedButton = compoundButton;
        this.lastChecked = bl;
        return false;
    }

    private void setUIType(int n) {
    }

    /**
     * Runs the pending-dismiss hook, closes either popup if it is showing, then calls
     * refreshState; both hooks have empty bodies.
     */
    public void release() {
        this.dismissPending();
        if (this.pendingPoller != null && this.pendingPoller.isPopupShowing()) {
            this.pendingPoller.dismissPopup();
        }
        if (this.hintPopup != null && this.hintPopup.isPopupShowing()) {
            this.hintPopup.dismissPopup();
        }
        this.refreshState();
    }

    /**
     * Closes whichever popups are showing, without the extra hooks that release runs.
     */
    public void stopTasks() {
        if (this.pendingPoller != null && this.pendingPoller.isPopupShowing()) {
            this.pendingPoller.dismissPopup();
        }
        if (this.hintPopup != null && this.hintPopup.isPopupShowing()) {
            this.hintPopup.dismissPopup();
        }
    }

    /**
     * Re-applies the UI type saved by setPreUIType through setUIType, whose body is empty.
     */
    public void restoreUIType() {
        this.setUIType(this.getPreUIType());
    }

    /**
     * Maps a pay state to one presenter call. States 5 and 8 pass the long amount, 1, 3 and 6 do
     * not, and any other state does nothing.
     */
    public void dispatchPayAction(int n, Voucher voucher, PayAmountInfo payAmountInfo, long l) {
        switch (n) {
            case 5: {
                this.accountAmountManager.selectBalanceVoucherDeduct(voucher, l);
                break;
            }
            case 1: {
                this.accountAmountManager.payByBalanceChannel();
                break;
            }
            case 3: {
                this.accountAmountManager.payBalanceVoucherDirect(voucher);
                break;
            }
            case 6: {
                this.accountAmountManager.payKudianVoucherDirect(payAmountInfo);
                break;
            }
            case 8: {
                // Last case: it leaves the switch without a break, with the same effect.
                this.accountAmountManager.selectKudianVoucherWithAmount(payAmountInfo, l);
            }
        }
    }

    /**
     * The forwarding methods below need the callback passed to the constructor to be non-null.
     */
    @Override
    public void onVoucherRequested() {
        this.callback.onVoucherRequested();
    }

    @Override
    public void onChannelSelected(PayChannel payChannel) {
        this.callback.onChannelSelected(payChannel);
    }

    @Override
    public void onVoucherConfirmed(Voucher voucher, PayChannel payChannel) {
        this.callback.onVoucherConfirmed(voucher, payChannel);
    }

}
