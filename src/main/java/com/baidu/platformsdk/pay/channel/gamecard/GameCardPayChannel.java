/*
 * Runs the prepaid game card payment. startPay builds a GameCardPayController, records a tag and
 * calls setupPanel, which fills the panel and shows it. When the user picks a card and an amount,
 * the listener passes the card number and password to doCardPay. doCardPay updates the request and
 * sends it through PayRequests.payByPrepaidCard. The callback turns the result code into a success
 * task, a failure task or a network-error tip. The order field keeps the last successful
 * CardPayResult, whose serial is reused if a later result fails.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.PayRequests;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.flow.ChannelListPayFlow;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.result.PayStatus;
import com.baidu.platformsdk.utils.Logger;

public class GameCardPayChannel extends ChannelListPayFlow {

	/**
	 * Set only on a result with code 0; read on a recognised failure to recover the cash order
	 * serial.
	 */
	public CardPayResult order;
	public GameCardPayController payController;

	public void setupPanel() {
		// A fixed-amount request shows a balance. While the flow is running, that balance comes
		// from channelAmountCent rather than from the request amount. A custom amount shows 0.
		if (request.isPositiveAmount()) {
			// 指定面额，显示金额
			if (isRunning()) {
				payController.setBalance(channelAmountCent);
			} else {
				payController.setBalance(request.getTotalPriceCent());
			}
		} else {
			// 自定义面额不需要显示
			payController.setBalance(0L);
		}
		// Data, unit mode and the listener are all set before showNext, so the panel is shown
		// already filled and wired.
		payController.bindData(channelRegistry, request);

		payController.setMoneyUnitMode(request.isPositiveAmount());
		payController.setOnGameCardPayMoneySelectListener(new GameCardPayMoneySelectListener() {

			@Override
			public void onMoneySelected(ChannelOption<GameCardInfo> channel,
					long amount, String mCardNumber, String mCardPwd) {
				// 卡密不写入日志
				Logger.log(getClass(), "payChannel name :"
						+ channel.getChannelName() + ",money cent :"+amount+" , cardNumber:"+mCardNumber);
				TagRecorder.onTag(getPayController(GameCardPayChannel.this).getContext(),
						TagIds.tagId(27));
				// Hands the selection to doCardPay through the static wrapper.
				startCardPay(GameCardPayChannel.this, channel, amount, mCardNumber, mCardPwd);
			}
		});
		controllerManager.showNext(payController, null);

	}

	@Override
	public void startPay() {
		// A fresh controller is created on every startPay, so it must exist before setupPanel,
		// which dereferences payController throughout.
		payController = new GameCardPayController(controllerManager);
		TagRecorder.onTag(payController.getContext(), TagIds.tagId(26));
		setupPanel();
	}

	private void doCardPay(ChannelOption<GameCardInfo> option, long amount, String cardNumber, String cardPwd) {
		// For a custom-amount request, the chosen card amount becomes the total price; a
		// fixed-amount request keeps its total and only the channel amount changes. For example, a
		// custom request with 5000 chosen ends with total 5000 and channel 5000 cents.
		if (!request.isPositiveAmount()) {
			request.setTotalPriceCent(amount);
		}
		this.channel = option;
		request.setPayChannelCent(amount);
		payController.showLoading();
		PayTips.logRequestOrder(GameCardPayChannel.class, request);
		boolean success = PayRequests.payByPrepaidCard(
				controllerManager.getActivity(), option, payParams, payInfo,
				orderInfo, request, cardNumber, cardPwd,
				new ResultCallback() {

					public void onResult(int code, String message,
							CardPayResult info) {
						getPayController(GameCardPayChannel.this).hideLoading();
						// An empty serial is passed on when there is no result object or stored
						// order.
						String serial = "";
						if (code == 0) {
							order = info;
							if (info != null) {
								serial = info.getCashOrderSerial();
							}
							submitPayment(GameCardPayChannel.this, PayStatus.success, message, serial);
						} else if (PayCodeUtils.isValidCode(code)) {
							if (order != null) {
								serial = order.getCashOrderSerial();
							}
							notifyPayment(GameCardPayChannel.this, PayStatus.fail, message, serial);
						} else {
							// Any other code starts no task; only the network-error tip is shown.
							PayTips.showNetworkErrorTip(getPayController(GameCardPayChannel.this).getContext());
						}

					}

					@Override
					public void onCallback(int code, String msg, Object r) {
						// Casts the untyped result to CardPayResult; a result of any other type
						// would throw ClassCastException here.
						onResult(code, msg, (CardPayResult) r);
					}
				});

		// On a false return, the loading shown above is hidden here and a request-failure tip is
		// displayed.
		if (!success) {
			payController.hideLoading();
			PayTips.showRequestFailTip(payController.getContext());
		}
	}

	/**
	 * The static accessors let the anonymous listener and callback reach instance members.
	 */
	public static GameCardPayController getPayController(GameCardPayChannel payChannel) {
		return payChannel.payController;
	}

	/**
	 * submitPayment and notifyPayment both forward unchanged to startTask; they differ only in
	 * where they are called, on success or on a recognised failure.
	 */
	public static void submitPayment(GameCardPayChannel payChannel, PayStatus status, String resultMsg,
			String orderSerial) {
		payChannel.startTask(status, resultMsg, orderSerial);
	}

	public static void notifyPayment(GameCardPayChannel payChannel, PayStatus status, String resultMsg,
			String orderSerial) {
		payChannel.startTask(status, resultMsg, orderSerial);
	}

	public static void startCardPay(GameCardPayChannel payChannel, ChannelOption channel, long amount, String number,
			String pwd) {
		payChannel.doCardPay(channel, amount, number, pwd);
	}

}
