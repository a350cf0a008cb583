/*
 * Holds the state of the Kubi amount screen and builds it. KubiChannel fills in the order,
 * balance, account text and pay type through the setters before showing the screen, and
 * KubiPayViewController reads formatted amounts and names back through the getters. initHandler,
 * which is true for positive-amount orders, chooses between the fixed-amount layouts and the
 * free-entry layouts in both orientations. When the screen resumes together with its activity, an
 * invalid pay type or a missing order shows a channel error and goes back. Confirmed amounts are
 * converted to cents and passed to the KuCoinConfirmListener, and the password and balance tip
 * dialogs are each created once and reused.
 */
package com.baidu.platformsdk.pay.channel.kubi;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.CashierController.ScreenChangeListener;
import com.baidu.platformsdk.pay.dialog.PayCenterController;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.utils.ResourceUtils;

public class KubiPayController extends PayCenterController {
	
	/**
	 * Pay type values; isStateValid accepts only these two, so if the default 0 is left in place
	 * the screen backs out.
	 */
	public static final int STATE_BEAN = 1;
	public static final int STATE_KUCOIN = 2;
	
	public VerifyPayPwdDialog verifyPwdDialog;

    public String balanceText;
    public PayOrder order;
    public String hint;
    public PayMethodConfig balance;
    public PayDialogListener dialogListener;
    public KuCoinConfirmListener confirmListener;
    /**
     * KubiChannel hands this listener to the cashier so that the balance tip dialog is resized on
     * screen changes.
     */
    public ScreenChangeListener cashierCallback = new ScreenChangeListenerImpl();
    
    public int payType = 0;
	
    public BalanceTipDialog balanceTipDialog;

	public KubiPayController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}
	
	private boolean isStateValid() {
		return ((payType == STATE_BEAN 
				|| payType == STATE_KUCOIN)
				&& order != null);
	}
	
	/**
	 * Runs on activity resume; if the state is invalid, it shows an error and pops this screen
	 * instead of refreshing it.
	 */
	private void checkStateAndProceed() {
		if (!isStateValid()) {
            PayTips.showPayChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
            return;
        }
				
		// 刷新数据
        refreshContent();
	}
	
	@Override
	public void refreshContent() {
		refreshData(null);
	}
	
	/**
     * 获取选择的充值
     */
    public String getCoinDescription() {
        return order.getProductName();
    }
    
    /**
     * 获取充值金额
     */
    public String getOrderAmount() {
        return PayAmountUtils.formatCentDisplay(order.getTotalPriceCent());
    }
    
    public boolean isBalanceEnough() {
        return PayAmountUtils.isAmountSufficient(balance, order.getTotalPriceCent());
    }
	
    public String getBalanceRemaining() {
        // Formats the cents left over after the order total is taken from the balance.
        return PayAmountUtils.formatCent(PayAmountUtils.remainingCent(balance, order.getTotalPriceCent()));
    }
    
	/**
	 * 获取余额
	 */
	public String getBalanceFormatted() {
        // Shows the payable amount derived from the balance config, the same value that
        // isAmountExceedingBalance compares against.
        return PayAmountUtils.formatCentDisplay(PayAmountUtils.computePayCent(balance));
    }
	
	/**
	 * 获取支付渠道名称
	 */
	public String getPayTypeName() {
		String channelName = "";
		// Any pay type other than the two constants gives an empty name.
		switch (payType) {
		case STATE_BEAN:
			channelName = ResourceUtils.getString(getContext(), "bdp_paycenter_91_bean");
			break;
		case STATE_KUCOIN:
			channelName = ResourceUtils.getString(getContext(), "bdp_paycenter_ku_coin");
			break;
		}
		return channelName;
	}
	
	/**
	 * 输入界面提示信息
	 */
	public String buildExchangeRateText() {
		// Fills the exchange-ratio template with the pay type name, the order ratio and the
		// product name, so order must already be set.
		String content = String.format(ResourceUtils.getString(getContext(), "bdp_paycenter_exchange_ratio_unit"),
				getPayTypeName(), order.getRatio(), order.getProductName());
		return content;
	}
	
	public String getBalanceText() {
		return balanceText;
	}
	
	public String getHint() {
		return hint;
	}
	
	public void showKuCoinDialog() {
    	// The dialog is created only once; the listener and hint set here stay with it, so a later
    	// setDialogListener does not reach a dialog that already exists.
    	if(verifyPwdDialog == null){
    		verifyPwdDialog = new VerifyPayPwdDialog(getActivity());
    		verifyPwdDialog.setListener(dialogListener);
    		verifyPwdDialog.setHintArg(ResourceUtils.getString(getContext(), "bdp_paycenter_91_bean"));
    	}
    	verifyPwdDialog.show();
    }
	
    public void startDialogAnimation() {
    	if (verifyPwdDialog != null) {
    		verifyPwdDialog.restoreSavedPassword();
    	}
    }
    
    public void stopDialogAnimation() {
    	if(verifyPwdDialog != null){
    		verifyPwdDialog.setupDialog();
    	}
    }

	@Override
	public OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        KubiPayViewController ctrl = new KubiPayViewController(viewControllerManager, this);
        ctrl.setLandscape(true);
        // initHandler is read for each layout choice, so order must be set before the view
        // controllers are created.
        ctrl.setExtraLayoutId(ResourceUtil.getLayoutId(context, (initHandler() ? "bdp_paycenter_layout_accountinfo_kucoin_fix_landscape" : "bdp_paycenter_layout_accountinfo_nofix_landscape")));
        ctrl.setContentLayoutId(ResourceUtil.getLayoutId(context, (initHandler() ? "bdp_paycenter_paycontent_kucoin_fix_lands" : "bdp_paycenter_paycontent_kucoin_nofix")));
        return ctrl;
    }

	@Override
	public OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        KubiPayViewController ctrl = new KubiPayViewController(viewControllerManager, this);
        ctrl.setLandscape(false);
        ctrl.setExtraLayoutId(ResourceUtil.getLayoutId(context, initHandler() ? "bdp_paycenter_layout_accountinfo_fix" : "bdp_paycenter_layout_accountinfo_nofix"));
        ctrl.setContentLayoutId(ResourceUtil.getLayoutId(context, initHandler() ? "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix"));
        return ctrl;
    }
	
	@Override
	public void onResume(boolean activityResume, Bundle state) {
		super.onResume(activityResume, state);
		// Only a resume that comes with the activity rechecks the state and refreshes; other
		// resumes keep the current content.
		if (activityResume) {
			checkStateAndProceed();	
		}
	}
	
	@Override
	public void onScreenOrientationChanged(){
		super.onScreenOrientationChanged();
		// Only a password dialog that is showing is resized when the orientation changes.
		if(verifyPwdDialog != null && verifyPwdDialog.isShowing()){
			verifyPwdDialog.adjustLayoutSize();
		}
	}
	
	public void dismissKuCoinDialog() {
		if (verifyPwdDialog != null) {
			verifyPwdDialog.dismiss();
		}
	}
	
	public void dismissLoadingDialog() {
		if (balanceTipDialog != null) {
			balanceTipDialog.dismiss();
		}
	}

	public ScreenChangeListener getCashierCallback() {
		return cashierCallback;
	}

	public void setOnKuCoin91beanConfirmListener(KuCoinConfirmListener listener) {
		confirmListener = listener;
	}
	
	/**
	 * Converts yuan to cents with floatToCent, the same conversion as the balance check.
	 */
	public void notifyAmountConfirmed(float money) {
		// If no listener is set, the confirmed amount is dropped without notice.
		if (confirmListener != null) {
			confirmListener.onPayMoney(PayAmountUtils.floatToCent(money));
		}
	}
	
	/**
	 * True only when the entered amount in cents is above the payable balance; an amount equal to
	 * the balance is allowed.
	 */
	public boolean isAmountExceedingBalance(float money) {
		// Comparison uses floatToCent, as notifyAmountConfirmed does.
		return PayAmountUtils.floatToCent(money) > PayAmountUtils.computePayCent(balance);
	}
	
	public boolean initHandler() {
		// True for positive-amount orders; this flag decides between fixed-amount and
		// entered-amount layouts and behaviour across the screen, and it requires order to be set.
		return order.isPositiveAmount();
	}

	public void setBalance(PayMethodConfig balance) {
		this.balance = balance;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void showBalanceText(TextView kubiBalanceView) {
		String moneyStr = getBalanceFormatted() + ResourceUtils.getString(getContext(), "bdp_paycenter_coin_unit");
        if (moneyStr != null) {
            kubiBalanceView.setText(moneyStr);
        }
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setBalanceText(String balanceText) {
		this.balanceText = balanceText;
	}

	public void setOrder(PayOrder recharge) {
		this.order = recharge;
	}

	public void setDialogListener(PayDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/**
	 * The constructor is private, so only the field initializer above creates an instance.
	 */
	public class ScreenChangeListenerImpl implements ScreenChangeListener {

		private ScreenChangeListenerImpl() {
		}

		@Override
		public void onScreenChanged() {
			if (balanceTipDialog != null && balanceTipDialog.isShowing()) {
				balanceTipDialog.adjustLayoutSize();
			}
		}
	}

	/**
	 * Reuses one tip dialog and updates its title and text before each show.
	 */
	public void showBalanceTip(String title, String tips) {
		if (balanceTipDialog == null) {
			balanceTipDialog = new BalanceTipDialog(getActivity());
		}
		balanceTipDialog.setTips(title, tips);
		balanceTipDialog.show();
	}
}
