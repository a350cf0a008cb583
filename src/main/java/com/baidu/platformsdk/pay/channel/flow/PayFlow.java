/*
 * Shared state and steps for one payment attempt. A manager fills the public fields through the
 * setters, then calls verifyAndStart, which runs the subclass's checkChannel and, only if that
 * passes, the subclass's startPay. The startTask variants build a PayResultController from the
 * request, the registry and the selected channel, have it check the pay status, and record an
 * analytics tag. retryPayment chooses the channel amount from running and channelAmountCent, and
 * release is the hook the manager calls when this flow is replaced.
 */
package com.baidu.platformsdk.pay.channel.flow;

import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayParam;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayStatus;

import java.util.List;

/**
 * 支付流程和步骤<br>
 */
public abstract class PayFlow {

	public PayActionInfo orderInfo;
	public PayParam payInfo;
	public PayChannel channelRegistry;
	public ChannelOption<?> channel;
	public ViewControllerManager controllerManager;
	public PayOrder request;

	public PayFlowManager flowManager;
	public PayResultController payTask;

	public boolean running;
	public long channelAmountCent;
	public PayVersion payParams;

	/**
	 * 开始支付
	 */
	public abstract void startPay();

	/**
	 * 检查渠道是否可用<br>
	 * 不同的支付流程对渠道有不同的判断，交由子类实现<br>
	 */
	public abstract boolean checkChannel();

	public void setControllerManager(ViewControllerManager controllerManager) {
		this.controllerManager = controllerManager;
	}

	/**
	 * 根据渠道名查找渠道
	 */
	public ChannelOption<?> findChannel(String channelCode) {
		// Returns the first registry option whose code equals channelCode, or null when the
		// registry is empty or nothing matches; a null channelCode throws NullPointerException at
		// the equals call unless the list is empty.
		List<ChannelOption<?>> items = channelRegistry.getItems();
		if (items.size() == 0) {
			return null;
		}

		for (int index = 0; index < items.size(); index++) {
			if (channelCode.equals(items.get(index).getChannelCode())) {
				return items.get(index);
			}
		}
		return null;
	}

	public ViewControllerManager getControllerManager() {
		return controllerManager;
	}

	public boolean isRunning() {
		return running;
	}

	public void retryPayment() {
		if (isRunning()) {
			// When running, the channel amount is taken from channelAmountCent, which
			// PayFlowManager fills with orderAmountCent; otherwise the full order price is used.
			request.setPayChannelCent(channelAmountCent);
		} else {
			request.setPayChannelCent(request.getTotalPriceCent());
		}
	}

	public void verifyAndStart() {
		// On a failed check a short toast is shown and startPay is skipped, so controllerManager
		// must be set before this call.
		if (!checkChannel()) {
			// 检查支付信息
			Toast.makeText(
					controllerManager.getActivity(),
					ResourceUtil.getStringId(controllerManager.getActivity(),
							"bdp_paycenter_channel_check_fail"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		startPay();
	}

	public void returnCancelResult() {
		// Reads the PayOrderInfo stored under the "order" extra of the activity's intent and
		// passes it to the activity callback with code -3003 and the localized
		// bdp_passport_pay_submit text.
		PayOrderInfo orderInfo = (PayOrderInfo) controllerManager.getActivity()
				.getIntent()
				.getParcelableExtra("order");
		String cancelString = controllerManager.getActivity().getString(
				ResourceUtil.getStringId(controllerManager.getActivity(),
						"bdp_passport_pay_submit"));
		controllerManager.setActivityCallbackResult(-3003, cancelString, orderInfo);
	}

	public void setRequest(PayOrder request) {
		this.request = request;
	}

	public void trackPayEvent(PayStatus payResult, String channelCode, String description) {
		// Tag 57 is used when the request amount is positive and tag 58 otherwise; for example, a
		// request whose amount is not positive records tag 58 with the given status, code and
		// description.
		int tagId = 57;
		if (!request.isPositiveAmount()) {
			tagId = 58;
		}
		
		TagRecorder.onTag(controllerManager.getActivity(),
				TagIds.newTag(tagId).build(payResult, channelCode, description));
	}

	public void setChannelRegistry(PayChannel channel) {
		channelRegistry = channel;
	}

	public void setPayInfo(PayParam payInfo) {
		this.payInfo = payInfo;
	}

	public void setOrderInfo(PayActionInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setPayParams(PayVersion params) {
		this.payParams = params;
	}

	public void startPaymentTask(PayStatus payResult, String channelCode, String description) {
		// Needs channel to be non-null, as NamedChannelPayFlow.checkChannel sets it; the channel's
		// priority goes to the result controller and its icon value becomes the tracked
		// description.
		payTask = new PayResultController(controllerManager, payResult,
				request, channelRegistry, channel.getPriority(),
				channelCode, description);
		// Differs from startTask only in deactivating the controller before the status check.
		payTask.setActive(false);
		payTask.checkPayStatus();
		trackPayEvent(payResult, channelCode, channel.getIcon());
	}

	public void setChannelAmountCent(long channelAmountCent) {
		this.channelAmountCent = channelAmountCent;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setFlowManager(PayFlowManager flowManager) {
		this.flowManager = flowManager;
	}

	/**
	 * Empty hook; PayFlowManager.destroyCurrentFlow calls it when this flow is replaced or reset.
	 */
	public void release() {

	}

	public void startTask(PayStatus payResult, String channelCode, String description) {
		payTask = new PayResultController(controllerManager, payResult,
				request, channelRegistry, channel.getPriority(),
				channelCode, description);
		payTask.checkPayStatus();
		trackPayEvent(payResult, channelCode, channel.getIcon());
	}

	public void startTaskWithCode(PayStatus payResult, String channelCode,
			String description, int errorCode) {
		payTask = new PayResultController(controllerManager, payResult,
				request, channelRegistry, channel.getPriority(),
				channelCode, description, errorCode);
		payTask.checkPayStatus();
		trackPayEvent(payResult, channelCode, channel.getIcon());
	}

	public void startTaskWithTag(PayStatus payResult, String channelCode,
			String description, String extendTag) {
		// Passes no registry and a fixed 30 in place of channel.getPriority(), so this variant
		// works when channel is unset; extendTag is tracked instead of the channel icon.
		payTask = new PayResultController(controllerManager, payResult,
				request, null, 30, channelCode, description);
		payTask.checkPayStatus();
		trackPayEvent(payResult, channelCode, extendTag);
	}

}
