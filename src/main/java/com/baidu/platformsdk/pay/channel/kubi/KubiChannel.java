/*
 * Runs the Kubi balance payment flow. startPay creates the KubiPayController and starts an
 * asynchronous balance query; a successful reply is stored in balance and passed on to doPay. If
 * the balance covers the order and the payable amount is positive, payWithKuCoin hands the order,
 * the balance and the account name to the controller and shows its screen; otherwise a tip dialog
 * shows the remaining balance. The screen later reports a confirmed amount in cents through
 * KuCoinConfirmListener, which sets the request's channel amount and calls requestPayment; that
 * result becomes a success or fail task, or a network error tip.
 */
package com.baidu.platformsdk.pay.channel.kubi;

import android.widget.Toast;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelPayFlow;
import com.baidu.platformsdk.pay.coder.PaymentResult;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayMethodConfig;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * 
 * Kubi 类型渠道支付流程
 *
 */
public class KubiChannel extends NamedChannelPayFlow {
	
	public static final String CHANNEL_NAME = "Kubi";

    /**
     * Balance configuration from the latest successful queryBalance reply; it is null until then,
     * and doPay, isBalanceSufficient and payWithKuCoin all read it.
     */
    public PayMethodConfig balance;
    public KubiPayController payController;
    /**
     * Result of the last successful payment; its order serial is passed to startTask.
     */
    public PaymentResult payResult;
    
    public KubiChannel() {
        super(CHANNEL_NAME);
    }
    
    @Override
    public void startPay() {
    	// A new controller is created on each startPay; queryBalance and every callback below use
    	// it, so it must exist before the query starts.
    	payController = new KubiPayController(controllerManager);
    	TagRecorder.onTag(payController.getContext(), TagIds.getTag(36));
    	queryBalance();
    }

 
    
    private void doPay() {
        // Both checks must pass: the balance must cover the order total, and the computed pay
        // amount must be above zero, so an empty balance never opens the amount screen.
        if (isBalanceSufficient()) {
            payWithKuCoin();
        } else {
        	
        	String payChannelName = ResourceUtils.getString(payController.getContext(), "bdp_paycenter_ku_coin");
        	
        	// 余额不足时提示无法支付
        	CashierController cashier = null;
            // Without a flow manager or cashier, the flow stops here and no tip is shown.
            if (this.flowManager != null) {
            	cashier = this.flowManager.getCashier();
            }

        	if (cashier == null) {
        		return;
        	}
        	
        	// Registers the controller's listener so the tip dialog is resized when the cashier
        	// screen changes.
        	cashier.addScreenChangeListener(payController.getCashierCallback());
        	payController.showBalanceTip(String.format(ResourceUtils.getString(payController.getContext(), "bdp_paycenter_tip_bean_pay_title"), payChannelName), 
        			String.format(ResourceUtils.getString(payController.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), payChannelName, PayAmountUtils.formatRemaining(balance)));
        	
        }
    }

    private boolean isBalanceSufficient() {
        return PayAmountUtils.isAmountSufficient(balance, request.getTotalPriceCent())
        		&& PayAmountUtils.computePayCent(balance) > 0;
    }


	private void payWithKuCoin() {

		// The listener is installed before the screen is shown, because the view controller
		// confirms amounts through notifyAmountConfirmed, which calls it.
		payController.setOnKuCoin91beanConfirmListener(new KuCoinConfirmListener() {
			
			@Override
			public void onPayMoney(long money) {
				Logger.log(getClass(), "onPayMoney ." + money);
				// A positive-amount order always pays its full total and ignores money; otherwise
				// the confirmed amount in cents becomes both the order total and the channel
				// amount.
				if (request.isPositiveAmount()) {  // 大于0金额订单
					request.setPayChannelCent(request.getTotalPriceCent());
				} else {
					TagRecorder.onTag(payController.getContext(), TagIds.getTag(37));
					request.setTotalPriceCent(money);
					request.setPayChannelCent(money);
				}
				
				requestPayment();
			}
		});
		
		PayUser user = PayRequests.getPayUser(payController.getContext());
		// With no logged-in pay user, a toast is shown and the amount screen is never opened.
		if(user == null){
			Toast.makeText(payController.getContext(), ResourceUtil.getString(payController.getContext(), "bdp_paycenter_tips_unlogin"), Toast.LENGTH_SHORT).show();
			return;
		}
		payController.setBalanceText(user.getDisplayAccountName());
		payController.setOrder(request);
		payController.setBalance(balance);
		payController.setPayType(KubiPayController.STATE_KUCOIN);
		
		controllerManager.showNext(payController, null);
		
	}
	
	private void requestPayment() {
		// Nothing is sent unless this flow's channel code is Kubi.
		if (!CHANNEL_NAME.equals(this.channel.getChannelCode())) {
			return;
		}

		// Show loading animation.
		payController.showLoading();

		PayTips.logRequestOrder(KubiChannel.class, request);

		// payByBalance returns whether the request was sent; the callback comes later and hides
		// the loading shown above.
		boolean submitted = PayRequests.payByBalance(controllerManager.getActivity(), channel, request, payInfo, orderInfo,
				new ResultCallback() {

			public void onResult(int resultCode, String resultDesc, PaymentResult payResult) {
				payController.hideLoading();
				// Code 0 is success. Other codes that isValidCode accepts are reported as
				// failures. Any other code is handled as a network error, and no task is started.
				if (resultCode == 0) {
					KubiChannel.this.payResult = payResult;
					startTask(PayStatus.success, resultDesc, KubiChannel.this.payResult != null ? KubiChannel.this.payResult.getOrderSerial() : "");
				} else if (PayCodeUtils.isValidCode(resultCode)) {
					startTask(PayStatus.fail, resultDesc, KubiChannel.this.payResult != null ? KubiChannel.this.payResult.getOrderSerial() : "");
				} else {
					PayTips.showNetworkErrorTip(payController.getContext());
					ActionLogger.log(224, false, payController.getContext());
				}
			}

			@Override
			public void onCallback(int resultCode, String resultDesc, Object data) {
				// Routes the generic callback to onResult; data is cast, so it must be a
				// PaymentResult or null.
				onResult(resultCode, resultDesc, (PaymentResult) data);
			}

		});

		if (!submitted) {
			payController.hideLoading();
			PayTips.showRequestFailTip(payController.getContext());
		} else {
			ActionLogger.log(223, true, payController.getContext());
		}
	}
	
	private void queryBalance() {
		
		ResultCallback listener = new ResultCallback() {

			public void onResult(int resultCode, String resultDesc,
					PayMethodConfig config) {
				payController.hideLoading();
				// Only a zero code with a non-null config goes on to doPay; for a valid error
				// code, the server's description is shown as a toast.
				if (resultCode == 0 && config != null) {
					KubiChannel.this.balance = config;
					doPay();
				} else if (PayCodeUtils.isValidCode(resultCode)) {
					PayTips.showToast(payController.getContext(), resultDesc);
				} else {
					PayTips.showNetworkErrorTip(payController.getContext());
				}
			}

			@Override
			public void onCallback(int resultCode, String resultDesc,
					Object data) {
				onResult(resultCode, resultDesc, (PayMethodConfig)data);
			}
			
		};
		
		payController.showLoadingMessage(ResourceUtils.getString(payController.getContext(), "bdp_paycenter_tips_query_balance"));
		// If the query cannot be sent, the callback never runs, so the loading is hidden here and
		// a request-fail tip is shown.
		if (!PayRequests.queryPlainBalance(payController.getContext(), request.getTotalPriceCent(), listener)) {
			payController.hideLoading();
			PayTips.showRequestFailTip(payController.getContext());
		}
	}
	
}
