/*
 * Drives the balance and voucher payment choices of the cashier. When constructed, it builds an
 * AccountAmountInfo from the cashier's account and order. It hands out a lazily created
 * PayListener whose callbacks start the matching flow on the cashier's pay flow center. Every flow
 * shares one PayActionInfo kept on the cashier as the selected mode setting. Voucher action info
 * is merged into it, and the channel amount in the pay params is set just before a flow starts.
 * Vouchers worth more than the order first go through a confirmation dialog, reused across
 * selections, and only its OK button starts the payment.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import android.content.Context;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.dialog.TipsDialog;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.PayAmountInfo;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 百度币（券）、酷点（券）支付流程的处理类
 */
public class AccountAmountPresenter{

    public CashierController cashier;
    
    public ViewControllerManager viewControllerManager;
    
    public AccountAmountInfo info;
    
    public TipsDialog tipsDialog;

    /**
     * 构造方法，初始化变量
     * @param controller 收银台
     * @param manager 基类Controller管理器
     */
    public AccountAmountPresenter(CashierController controller, ViewControllerManager manager) {
        this.cashier = controller;
        viewControllerManager = manager;
        // initInfo reads the account and pay params immediately, so both must already be available
        // on the cashier when the presenter is created.
        initInfo();
    }
    
    /**
     * 关闭提示
     */
    public void dismissTips(){
        // Acts only when the dialog exists and is showing. It then calls setDialogWidth and does
        // not close the dialog.
        if(tipsDialog != null && tipsDialog.isShowing()){
            tipsDialog.setDialogWidth();
        }
    }

    /**
     * Callbacks from the views. createPayListener supplies the implementation, and each method
     * starts or prepares a payment.
     */
    public interface PayListener {

        /**
         * 确定资金渠道
         */
        void onPayConfirm();

        /**
         * 百度币券选择
         */
        void onBalanceVoucherSelected(Voucher balanceVoucher);

        /**
         * 使用部分百度币券支付
         */
        void onBalanceVoucherDeducted(Voucher vcher, long payAmount);

        void onPayModeChanged(int payMode);

        /**
         * 酷点渠道代金券抵用
         */
        void onKudianVoucherSelected(PayAmountInfo kudianVoucher);

        void onKudianVoucherDeducted(PayAmountInfo kudianVoucher, long payAmount);
    }



    public PayListener payListener;

    public AccountAmountInfo getInfo() {
        return info;
    }

    /** The balance part of the cashier shows once the account (balance and vouchers) is known. */
    public boolean isAvailable() {
        return info != null && cashier.getAccount() != null;
    }

    /**
     * Replaces info with a fresh instance, so any chosen voucher, pay mode or input text on the
     * previous one is lost. The arguments follow setupAmounts in order: balance and total price,
     * channels as the balance voucher list, the not-bean flag as the blocked flag, bean
     * availability as the enabled flag, and discounts as the kudian list.
     */
    public void initInfo() {
        info = new AccountAmountInfo();
        info.setupAmounts(cashier.getAccount().getAmountCent(), cashier.getPayParams().getTotalPriceCent(), cashier.getAccount().getChannels(),
                cashier.isNotBeanPayType(), cashier.isBeanAvailable(), cashier.getAccount().getDiscounts());
    }

    /**
     * Resolves the state for each branch. For example, payMode 1 with total 1000 and balance 300
     * gives MODE_BALANCE_ALT and returns 700. States without a listed branch return 0.
     */
    public long getCurrentPayableAmount() {
        long payableAmount = 0;
        if (info.resolvePayState() == AccountAmountInfo.MODE_BALANCE_ALT) {
            payableAmount = info.getBalanceGap();
        } else if (info.resolvePayState() == AccountAmountInfo.MODE_VOUCHER_ALT) {
            payableAmount = info.getRemainingKudian();
        } else if (info.resolvePayState() == AccountAmountInfo.MODE_KUDIAN_ALT2) {
            payableAmount = info.getRebateAmount();
        }
        return payableAmount;
    }

    /**
     * True in the same two cases the view handles: voucher paying or balance input.
     */
    public boolean canSubmitPayment() {
        return info.isVoucherPaying() || info.needsBalanceInput();
    }

    /**
     * For the two voucher states, merges the chosen voucher's action info into the shared record.
     * info's chosen voucher must have been set for that state, since it is dereferenced without a
     * check.
     */
    private void applyPayModeRecord(int currentMode) {
        if (currentMode == AccountAmountInfo.MODE_VOUCHER_ALT) {
            Voucher balanceVoucher = info.getBalanceVoucher();
            getOrCreatePayRecord().merge(balanceVoucher.getActionInfo());
        } else if (currentMode == AccountAmountInfo.MODE_KUDIAN_ALT2) {
            PayAmountInfo kudianVoucher = info.getKudianVoucher();
            getOrCreatePayRecord().merge(kudianVoucher.getChannel());
        }
    }

    public boolean isWalletEnabled() {
        return cashier.isPayTypeFour();
    }

    /**
     * Only MODE_BALANCE_ALT gets PayVersion.DEFAULT; every other state passes null to the flow.
     */
    private PayVersion getPayModeFor(int currentMode) {
        switch (currentMode) {
            case AccountAmountInfo.MODE_BALANCE_ALT:
                return PayVersion.DEFAULT;
            default:
                return null;
        }
    }

    /**
     * The payable amount is computed and the record fetched before the merge. The same record
     * object is then passed to the flow, so the merged voucher data reaches it.
     */
    public void startPaymentChannel(PayChannel channel) {
        long payableAmount = getCurrentPayableAmount();
        PayActionInfo actionInfo = getOrCreatePayRecord();
        applyPayModeRecord(info.resolvePayState());
        cashier.getPayFlowCenter().startFactoryFlow(cashier.getPayParams(), channel, cashier.getPayInfo(), actionInfo, isVoucherMode(), getPayModeFor(info.resolvePayState()), payableAmount, viewControllerManager);
    }

    /**
     * Created on the first call and reused afterwards, so callers always receive a listener.
     */
    public PayListener getListener(){
        if(payListener == null) {
            createPayListener();
        }
        return payListener;
    }

    public void onDestroy(){
    }

    private void createPayListener() {
        payListener = new PayListener() {

            @Override
            public void onPayConfirm() {
                payByBalanceAmountChannel();
            }

            @Override
            public void onPayModeChanged(int payMode) {
                checkAndSelectMode(payMode);
            }

            @Override
            public void onBalanceVoucherSelected(Voucher balanceVoucher) {
                // A voucher worth more than the order total needs confirmation first. With a total
                // of 800, a voucher converting to 1000 cents opens the tip dialog, while one of
                // 800 or less pays directly.
                long payAmount = cashier.getPayParams().getTotalPriceCent();
                if (PayAmountUtils.toCent(balanceVoucher.getFaceValue()) > payAmount) {
                    selectBalanceVoucherDeduct(balanceVoucher, payAmount);
                } else {
                    payBalanceVoucherDirect(balanceVoucher);
                }
            }

            @Override
            public void onKudianVoucherSelected(PayAmountInfo kudianVoucher) {
                // Same split for kudian vouchers, based on their amount.
                long payAmount = cashier.getPayParams().getTotalPriceCent();
                if (PayAmountUtils.toCent(kudianVoucher.getAmount()) > payAmount) {
                    selectKudianVoucherWithAmount(kudianVoucher, payAmount);
                } else {
                    payKudianVoucherDirect(kudianVoucher);
                }
            }

            @Override
            public void onBalanceVoucherDeducted(Voucher voucher, long payAmount) {
                payWithBalanceVoucher(voucher, payAmount);
            }

            @Override
            public void onKudianVoucherDeducted(PayAmountInfo kudianVoucher, long payAmount) {
                payKudianVoucherAmount(kudianVoucher, payAmount);
            }
        };
    }

    /**
     * The full order total becomes the channel amount before the voucher flow starts;
     * payByKudianChannel and payByBalanceAmountChannel do the same for their flows.
     */
    public void payByBalanceChannel(){
        cashier.getPayParams().setPayChannelCent(cashier.getPayParams().getTotalPriceCent());
        cashier.getPayFlowCenter().startVoucherFlow(cashier, cashier.getPayParams(), cashier.getPayInfo(), cashier.getSelectedModeSetting(), viewControllerManager);
    }

    private void payByKudianChannel(){
        cashier.getPayParams().setPayChannelCent(cashier.getPayParams().getTotalPriceCent());
        cashier.getPayFlowCenter().startKudianFlow(cashier, cashier.getPayParams(), cashier.getPayInfo(), cashier.getSelectedModeSetting(), viewControllerManager);
    }

    private void payByBalanceAmountChannel(){
        cashier.getPayParams().setPayChannelCent(cashier.getPayParams().getTotalPriceCent());
        cashier.getPayFlowCenter().startChannelFlow(cashier, cashier.getPayParams(), cashier.getPayChannelPage().getSelectedChannel(), cashier.getPayInfo(), cashier.getSelectedModeSetting(), viewControllerManager);
    }

    private boolean isVoucherMode() {
        return info.resolvePayState() == AccountAmountInfo.MODE_BALANCE_ALT
                || info.resolvePayState() == AccountAmountInfo.MODE_VOUCHER_ALT
                || info.resolvePayState() == AccountAmountInfo.MODE_KUDIAN_ALT2;
    }

    /**
     * Stores a new record on the cashier only when none exists. Merges from several calls
     * therefore accumulate in one object, which the flows also receive through
     * getSelectedModeSetting.
     */
    private PayActionInfo getOrCreatePayRecord(){
        if (cashier.getSelectedModeSetting() == null) {
            cashier.setSelectedModeSetting(new PayActionInfo());
        }
        return cashier.getSelectedModeSetting();
    }
    
    public Voucher selectedBalanceVoucher;

    /**
     * 使用部分百度币券支付
     * @param voucher 百度币券
     * @param payAmount 支付额度
     */
    private void payWithBalanceVoucher(Voucher voucher, long payAmount) {
        PayActionInfo actionInfo = getOrCreatePayRecord();
        actionInfo.merge(voucher.getActionInfo());
        // Unlike the direct paths, this sets the given payAmount as the channel amount instead of
        // the order total.
        cashier.getPayParams().setPayChannelCent(payAmount);
        cashier.getPayFlowCenter().startAlternateChannelFlow(cashier, cashier.getPayParams(), cashier.getPayChannelPage().getSelectedChannel(), cashier.getPayInfo(), cashier.getSelectedModeSetting(), viewControllerManager);

    }


    /**
     * Merges the voucher into the record, then pays the full order total through the voucher flow.
     */
    public void payBalanceVoucherDirect(Voucher voucher) {
        voucher.getActionInfo();
        PayActionInfo actionInfo = getOrCreatePayRecord();
        actionInfo.merge(voucher.getActionInfo());
        payByBalanceChannel();
    }

    public void payKudianVoucherDirect(PayAmountInfo payInfo) {
        PayActionInfo actionInfo = getOrCreatePayRecord();
        actionInfo.merge(payInfo.getChannel());
        payByKudianChannel();
    }

    private void payKudianVoucherAmount(PayAmountInfo payInfo, long payAmount) {
        PayActionInfo actionInfo = getOrCreatePayRecord();
        actionInfo.merge(payInfo.getChannel());
        // As in payWithBalanceVoucher, payAmount rather than the total becomes the channel amount,
        // and the secondary flow is started.
        cashier.getPayParams().setPayChannelCent(payAmount);
        cashier.getPayFlowCenter().startSecondaryChannelFlow(cashier, cashier.getPayParams(), cashier.getPayChannelPage().getSelectedChannel(), cashier.getPayInfo(), cashier.getSelectedModeSetting(), viewControllerManager);
    }

    /**
     * Remembers the voucher in selectedBalanceVoucher so that the dialog's OK button pays with the
     * latest choice. restVoucher is the amount by which the voucher exceeds payAmount; when it is
     * zero, the voucher pays directly with no prompt. The message depends on the voucher type and,
     * for balance vouchers, on whether the account is enabled.
     */
    public void selectBalanceVoucherDeduct(Voucher voucher, long payAmount) {
        selectedBalanceVoucher = voucher;
        Context context = cashier.getActivity();
        long voucherAmount = PayAmountUtils.toCent(selectedBalanceVoucher.getFaceValue());
        long restVoucher = voucherAmount - payAmount;
        String tips = "";
        if (selectedBalanceVoucher.getVoucherType() == Voucher.VoucherType.Balance_Voucher) {
            if (cashier.getAccount().isEnabled()) {
                if (restVoucher == 0L) {
                    payBalanceVoucherDirect(selectedBalanceVoucher);
                    return;
                }
                tips = context.getResources().getString(ResourceUtil.getStringId(context, "bdp_paycenter_balance_voucher_pay_tips"),
                        selectedBalanceVoucher.getFaceValue(), PayAmountUtils.formatCentDisplay(restVoucher));
            } else {
                if (restVoucher == 0L) {
                    payBalanceVoucherDirect(selectedBalanceVoucher);
                    return;
                }
                // 按100取整
                long leftAmount = restVoucher/100*100;
                // leftAmount rounds the excess down to a multiple of 100, and balancePay rounds
                // payAmount up. payAmount 850 with a voucher of 1000 cents gives leftAmount 100
                // and balancePay 900. payAmount 950 leaves an excess of 50, so leftAmount is 0,
                // balancePay is 1000 and the one-amount message is used.
                long balancePay = (payAmount % 100 > 0)? (payAmount/100*100+100): payAmount;
                if (leftAmount == 0) {
                    tips = context.getResources().getString(
                            ResourceUtil.getStringId(context, "bdp_paycenter_balance_voucher_pay_tips_1"),
                            PayAmountUtils.formatCentDisplay(balancePay));
                } else {
                    tips = context.getResources().getString(
                            ResourceUtil.getStringId(context, "bdp_paycenter_balance_voucher_pay_tips"),
                            PayAmountUtils.formatCentDisplay(balancePay), PayAmountUtils.formatCentDisplay(leftAmount));
                }
            }
        } else {
            if (restVoucher == 0L) {
                payBalanceVoucherDirect(selectedBalanceVoucher);
                return;
            }
            tips = context.getResources().getString(ResourceUtil.getStringId(context, "bdp_paycenter_voucher_pay_tips"),
                    selectedBalanceVoucher.getFaceValue());
        }

        // The dialog is built once and reused. Its listener is replaced on every call so that OK
        // acts on the current voucher, while Cancel only cancels the dialog.
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(context);
            tipsDialog.setTitle(context.getResources().getString(ResourceUtil.getStringId(context, "bdp_tips")));
        }
        tipsDialog.setOnTipsClickListener(new TipsDialog.TipsClickListener() {

            @Override
            public void onOkClick() {
                payBalanceVoucherDirect(selectedBalanceVoucher);
            }

            @Override
            public void onCancelClick() {
                tipsDialog.cancel();
            }
            
        });
        tipsDialog.setMessage(tips);
        tipsDialog.show();
    }

    /**
     * Kudian counterpart of selectBalanceVoucherDeduct. It keeps no field for the voucher, because
     * the dialog listener captures payInfo directly. Its type branch checks account visibility
     * instead of enablement.
     */
    public void selectKudianVoucherWithAmount(PayAmountInfo payInfo, long payAmount) {
        Context context = cashier.getActivity();
        long voucherAmount = PayAmountUtils.toCent(payInfo.getAmount());
        long restVoucher = voucherAmount - payAmount;
        String tips = "";
        if (payInfo.getKudianType() == PayAmountInfo.KudianType.Balance_Kudian) {
            if (cashier.getAccount().isVisible()) {
                if (restVoucher == 0L) {
                    payKudianVoucherDirect(payInfo);
                    return;
                }
                tips = context.getResources().getString(ResourceUtil.getStringId(context, "bdp_paycenter_balance_kudian_pay_tips"),
                        payInfo.getAmount(), PayAmountUtils.formatCentDisplay(restVoucher));
            } else {
                if (restVoucher == 0L) {
                    payKudianVoucherDirect(payInfo);
                    return;
                }
                // 按100取整
                long leftAmount = restVoucher/100*100;
                // Same rounding as for balance vouchers: payAmount 1230 with an amount of 1500
                // cents leaves 270, shown as 200, with 1300 to pay.
                long balancePay = (payAmount % 100 > 0)? (payAmount/100*100+100): payAmount;
                if (leftAmount == 0) {
                    tips = context.getResources().getString(
                            ResourceUtil.getStringId(context, "bdp_paycenter_balance_kudian_pay_tips_1"),
                            PayAmountUtils.formatCentDisplay(balancePay));
                } else {
                    tips = context.getResources().getString(
                            ResourceUtil.getStringId(context, "bdp_paycenter_balance_kudian_pay_tips"),
                            PayAmountUtils.formatCentDisplay(balancePay), PayAmountUtils.formatCentDisplay(leftAmount));
                }
            }
        } else {
            if (restVoucher == 0L) {
                payKudianVoucherDirect(payInfo);
                return;
            }
            tips = context.getResources().getString(ResourceUtil.getStringId(context, "bdp_paycenter_kudian_pay_tips"),
                    payInfo.getAmount());
        }

        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(context);
            tipsDialog.setTitle(context.getResources().getString(ResourceUtil.getStringId(context, "bdp_tips")));
        }
        // Replacing the listener here also drops any balance-voucher action that an earlier prompt
        // set on the shared dialog.
        tipsDialog.setOnTipsClickListener(new TipsDialog.TipsClickListener() {

            @Override
            public void onOkClick() {
                payKudianVoucherDirect(payInfo);
            }

            @Override
            public void onCancelClick() {
                tipsDialog.cancel();
            }

        });
        tipsDialog.setMessage(tips);
        tipsDialog.show();
    }

    public void checkAndSelectMode(int payMode) {
        // A payMode rejected by PayAmountUtils.checkPositive ends the request without any payment.
        if (!PayAmountUtils.checkPositive(cashier.getContext(), payMode)) {
            return;
        }
        deductBalanceByMode(payMode);
    }

    private void deductBalanceByMode(int payMode) {
        PayMethodConfig config = PayMethodConfig.createType0(payMode);
        long payAmount = PayAmountUtils.computePayCent(config);
        // The computed cents overwrite the order total in the pay params before
        // payByBalanceAmountChannel reads it, so that flow charges the amount derived from this
        // payMode.
        cashier.getPayParams().setTotalPriceCent(payAmount);
        payByBalanceAmountChannel();
    }

}
