/*
 * Base for pay flows that may start whenever the channel registry holds at least one option; its
 * check only tests for emptiness and never sets the channel field.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.pay.channel.ChannelOption;

import java.util.List;

/**
 * 有可用支付渠道即可进行的支付流程<br>
 */
public abstract class ChannelListPayFlow extends PayFlow {

	@Override
	public boolean checkChannel() {
		List<ChannelOption<?>> items = channelRegistry.getItems();
		if (items.size() == 0) {
			return false;
		}
		return true;
	}

}
