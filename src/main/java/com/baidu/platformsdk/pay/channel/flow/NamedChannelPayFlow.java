/*
 * Base for pay flows tied to one channel code given at construction: checkChannel looks that code
 * up in the registry and, on a match, stores the option in the inherited channel field that
 * PayFlow's task methods later read.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.ali.AliPayFlow;
import com.baidu.platformsdk.utils.Logger;

/**
 * 具名渠道，指定需要的渠道名称<br>
 */
public abstract class NamedChannelPayFlow extends PayFlow {

	/**
	 * 支持的渠道名称
	 */
	public String channelName;
	
	public NamedChannelPayFlow(String channelName) {
		this.channelName = channelName;
	}

	@Override
	public boolean checkChannel() {
		ChannelOption<?> channelOption = findChannel(channelName);
		if (channelOption == null) {
			return false;
		}
		channel = channelOption;
		Logger.debug(AliPayFlow.class.getSimpleName(), "paychannel ok");
		return true;
	}

}
