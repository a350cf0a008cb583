/*
 * Builds and launches pay flows and keeps the most recent one as currentFlow. Each start method
 * wires a new PayFlow with the controller manager, order request, channel registry, pay parameters
 * and account info, calls verifyAndStart, and then passes the flow to replaceCurrentFlow, which
 * releases the previous one. startFactoryFlow picks the flow class by the registry's channel name
 * from the static channelFactories map, while the other start methods build cashier, secondary or
 * voucher flows directly. reset drops both the current flow and the cashier reference.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.CashierController;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelFilter;
import com.baidu.platformsdk.pay.channel.ali.AliPayFlow;
import com.baidu.platformsdk.pay.channel.aliqr.AliQrChannel;
import com.baidu.platformsdk.pay.channel.cashcard.YiBaoCashCardChannel;
import com.baidu.platformsdk.pay.channel.creditcard.CreditCardChannel;
import com.baidu.platformsdk.pay.channel.cardpay.CardPayChannel;
import com.baidu.platformsdk.pay.channel.cashierchannel.CashierChannelFlow;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardPayChannel;
import com.baidu.platformsdk.pay.channel.kubi.Bean91Channel;
import com.baidu.platformsdk.pay.channel.kubi.KubiChannel;
import com.baidu.platformsdk.pay.channel.mo9credit.Mo9CreditChannel;
import com.baidu.platformsdk.pay.channel.qqwallet.QQWalletChannel;
import com.baidu.platformsdk.pay.channel.secondary.SecondaryChannelFlow;
import com.baidu.platformsdk.pay.channel.tencentwap.TencentWapChannel;
import com.baidu.platformsdk.pay.channel.voucher.VoucherChannel;
import com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel;
import com.baidu.platformsdk.pay.channel.weixinqr.WeixinQrChannel;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;

import java.util.HashMap;

/**
 * 支付流程管理，启动支付流程，重置流程<br>
 */
public class PayFlowManager {

	/**
	 * Creates a fresh flow for each launch; the base returns null, and each map entry overrides it
	 * with a concrete flow class.
	 */
	public static class PayFlowFactory {
		public PayFlow createFlow() {
			return null;
		}
	}

	public static HashMap<String, PayFlowFactory> channelFactories;
	static {
		// Filled once when the class loads; keys must match PayChannel.getChannelName() exactly,
		// and a second put with the same key would replace the earlier factory.
		channelFactories = new HashMap<String, PayFlowFactory>();
		channelFactories.put("AliPay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new AliPayFlow();
					}
				});

		channelFactories.put("Mo9Pay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new Mo9CreditChannel();
					}
				});

		channelFactories.put("TencentPay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new TencentWapChannel();
					}
				});

		channelFactories.put("RechargeCardPay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new CardPayChannel();

					}
				});

		channelFactories.put("QuickPay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new CreditCardChannel();
					}
				});
		
		channelFactories.put("Bean91Pay", new PayFlowFactory() {
			
			@Override
			public PayFlow createFlow() {
				return new Bean91Channel();
			}
		});

		channelFactories.put("KubiPay", new PayFlowFactory() {
			public PayFlow createFlow() {
				return new KubiChannel();
			}
		});
		
		channelFactories.put("GameCardPay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new GameCardPayChannel();

					}
				});
		
		channelFactories.put("QQWalletPay",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new QQWalletChannel();

					}
				});
		
		channelFactories.put("WeixinWallet",
				new PayFlowFactory() {

					@Override
					public PayFlow createFlow() {
						return new WeixinWalletChannel();
					}
				});
		
		channelFactories.put("YiBaoCashCardPay",
				new PayFlowFactory() {
					
					@Override
					public PayFlow createFlow() {
						return new YiBaoCashCardChannel();
					}
				});
		
		channelFactories.put("WeixinQr",
				new PayFlowFactory() {
					
					@Override
					public PayFlow createFlow() {
						return new WeixinQrChannel();
					}
				});
		
		channelFactories.put("AliQrPay",
				new PayFlowFactory() {
					
					@Override
					public PayFlow createFlow() {
						return new AliQrChannel();
					}
				});
	}

	public CashierController cashier;
	public PayFlow currentFlow;

	/**
	 * 设置当前收银台对象
	 */
	public void setCashier(CashierController cashier) {
		this.cashier = cashier;
	}

	/**
	 * 开始苦点支付
	 */
	public void startKudianFlow(CashierController cashier, PayOrder createRequest,
			PayParam payParams, PayActionInfo accountInfo,
			ViewControllerManager controllerManager) {
		/**
		 * 记录支付方式
		 */
		ActionRecorder.getInstance(
				controllerManager.getActivity()).record(
				"pay_kudian");
		// Same setup as startVoucherFlow except for the recorded action name and the constructor
		// argument 1 instead of 0; the registry is null here, so calling PayFlow.findChannel on
		// this flow would throw NullPointerException.
		PayFlow payFlow = new VoucherChannel(cashier,
				1);
		payFlow.setControllerManager(controllerManager);
		payFlow.setRequest(createRequest);
		payFlow.setChannelRegistry(null);
		payFlow.setPayInfo(payParams);
		payFlow.setOrderInfo(accountInfo);
		payFlow.setFlowManager(this);
		// The setters above must run first because checkChannel and the failure toast read these
		// fields.
		payFlow.verifyAndStart();

		// Replacement happens after verifyAndStart, so the new flow is kept as current even when
		// its channel check failed, and the old flow is released only after the new one has
		// started.
		replaceCurrentFlow(payFlow);
	}

	/**
	 * 开始渠道支付流程<br>
	 * 
	 * @param createRequest
	 *            创建的订单信息
	 * @param paychannel
	 *            支付渠道
	 */
	public void startChannelFlow(CashierController cashier, PayOrder createRequest,
			PayChannel paychannel, PayParam payParams,
			PayActionInfo accountInfo,
			ViewControllerManager controllerManager) {
		// A null request, registry or controller manager stops the launch before any flow is
		// built.
		if (!checkPayParams(createRequest, paychannel, controllerManager)) {
			PayTips.showUnorderTip(controllerManager.getActivity());
			return;
		}

		PayFlow payFlow = new CashierChannelFlow(cashier);
		payFlow.setControllerManager(controllerManager);
		payFlow.setRequest(createRequest);
		payFlow.setChannelRegistry(paychannel);
		payFlow.setPayInfo(payParams);
		payFlow.setOrderInfo(accountInfo);
		payFlow.setFlowManager(this);

		payFlow.verifyAndStart();
		replaceCurrentFlow(payFlow);
	}

	public CashierController getCashier() {
		return cashier;
	}

	/**
	 * Returns false when any of the three arguments is null, and shows the unordered tip only when
	 * a controller manager exists to supply an activity.
	 */
	private boolean checkPayParams(PayOrder createRequest,
			PayChannel paychannel, ViewControllerManager controllerManager) {
		// 检查支付参数
		if (createRequest == null || paychannel == null
				|| controllerManager == null) {

			if (controllerManager != null) {
				PayTips.showUnorderTip(controllerManager
						.getActivity());
			}

			return false;
		}
		return true;
	}

	/***
	 *  启动支付流程，按渠道名从已注册的PayFlow中创建处理者
	 * @param createRequest
	 *            创建的订单信息
	 * @param paychannel
	 *            支付渠道
	 */
	public void startFactoryFlow(PayOrder createRequest,
			PayChannel paychannel, PayParam payParams,
			PayActionInfo accountInfo, boolean isRuning,
			PayVersion isRunningAutoRetryParams, long orderAmountCent,
			ViewControllerManager controllerManager) {

		if (!checkPayParams(createRequest, paychannel,
				controllerManager)) {
			// Nothing more is shown here; the tip from checkPayParams is the only feedback.
			return;
		}

		String channelName = paychannel.getChannelName();
		// An unknown or null channel name finds no factory and leads to the unsupported-version
		// tip instead of a flow.
		PayFlowFactory factory = channelFactories.get(channelName);
		if (factory != null) {

			PayFlow payFlow = factory.createFlow();
			payFlow.setControllerManager(controllerManager);
			payFlow.setRequest(createRequest);
			payFlow.setChannelRegistry(paychannel);
			payFlow.setPayInfo(payParams);
			payFlow.setOrderInfo(accountInfo);
			payFlow.setFlowManager(this);
			// Only this path sets running and the retry parameters; flows started by the other
			// methods keep running false, so their retryPayment falls back to the order's total
			// price.
			payFlow.setRunning(isRuning);
			payFlow.setPayParams(isRunningAutoRetryParams);
			// The order amount in cents is stored as the channel amount, which retryPayment later
			// reads back.
			payFlow.setChannelAmountCent(orderAmountCent);
			payFlow.verifyAndStart();

			replaceCurrentFlow(payFlow);
			// The channel is remembered only after a flow was created for it, so names without a
			// factory are never stored.
			PayChannelFilter.rememberLastUsedChannel(controllerManager
					.getActivity(), paychannel);

		} else {
			PayTips.showTip(controllerManager.getActivity(),
					"bdp_paycenter_tips_un_opay_channel_version");
		}
	}

	/**
	 * 开始渠道支付流程<br>
	 * 
	 * @param createRequest
	 *            创建的订单信息
	 * @param channel
	 *            渠道
	 */
	public void startAlternateChannelFlow(CashierController cashier,
			PayOrder createRequest, PayChannel channel,
			PayParam payParams, PayActionInfo accountInfo,
			ViewControllerManager controllerManager) {
		if (!checkPayParams(createRequest, channel, controllerManager)) {
			PayTips.showUnorderTip(controllerManager.getActivity());
			return;
		}

		// Same wiring as startChannelFlow: a CashierChannelFlow on the given registry.
		PayFlow payFlow = new CashierChannelFlow(cashier);
		payFlow.setControllerManager(controllerManager);
		payFlow.setRequest(createRequest);
		payFlow.setChannelRegistry(channel);
		payFlow.setPayInfo(payParams);
		payFlow.setOrderInfo(accountInfo);
		payFlow.setFlowManager(this);
		payFlow.verifyAndStart();

		// 处理为newflow，通过FlowManager处理
		replaceCurrentFlow(payFlow);

	}

	/**
	 * 替换处理成最新的PayFlow
	 */
	private void replaceCurrentFlow(PayFlow payFlow) {
		// 有必要调用一次
		destroyCurrentFlow();

		// 保存新的handle
		this.currentFlow = payFlow;

	}

	/**
	 * 销毁当前处理者释放其资源
	 */
	public void destroyCurrentFlow() {
		// Releases and clears the current flow; a second call finds null and does nothing, which
		// lets reset and replaceCurrentFlow both call it.
		if (currentFlow != null) {
			Logger.debug(PayFlowManager.class, "destory mPayFlow "
					+ currentFlow);
			currentFlow.release();
			currentFlow = null;
		}
	}

	/**
	 * 启动渠道支付流程
	 */
	public void startSecondaryChannelFlow(CashierController cashier,
			PayOrder createRequest, PayChannel paychannel,
			PayParam payParams, PayActionInfo accountInfo,
			ViewControllerManager controllerManager) {
		if (!checkPayParams(createRequest, paychannel, controllerManager)) {
			PayTips.showUnorderTip(controllerManager.getActivity());
			return;
		}

		// Same wiring as startChannelFlow, except that a SecondaryChannelFlow is built.
		PayFlow payFlow = new SecondaryChannelFlow(cashier);
		payFlow.setControllerManager(controllerManager);
		payFlow.setRequest(createRequest);
		payFlow.setChannelRegistry(paychannel);
		payFlow.setPayInfo(payParams);
		payFlow.setOrderInfo(accountInfo);
		payFlow.setFlowManager(this);

		payFlow.verifyAndStart();
		replaceCurrentFlow(payFlow);

	}

	/**
	 * After this, getCashier returns null until setCashier is called again; the start methods hand
	 * their cashier argument to the flow and do not restore this field.
	 */
	public void reset() {
		destroyCurrentFlow();
		if (cashier != null) {
			cashier = null;
		}
	}

	/**
	 * 开始代金券支付<br>
	 */
	public void startVoucherFlow(
			CashierController cashier,
			PayOrder createRequest, PayParam payParams,
			PayActionInfo accountInfo,
			ViewControllerManager controllerManager) {
		/**
		 * 记录支付方式
		 */
		ActionRecorder.getInstance(
				controllerManager.getActivity()).record(
				"pay_voucher");
		// The voucher flow gets no channel registry and the constructor argument 0; pay_voucher is
		// recorded before the flow starts.
		PayFlow payFlow = new VoucherChannel(cashier,
				0);
		payFlow.setControllerManager(controllerManager);
		payFlow.setRequest(createRequest);
		payFlow.setChannelRegistry(null);
		payFlow.setPayInfo(payParams);
		payFlow.setOrderInfo(accountInfo);
		payFlow.setFlowManager(this);
		payFlow.verifyAndStart();

		replaceCurrentFlow(payFlow);
	}

}
