/*
 * Callback through which the card panel reports the chosen card option, the amount in cents, the
 * card number and the password.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.ChannelOption;

public interface GameCardPayMoneySelectListener {

	public void onMoneySelected(ChannelOption<GameCardInfo> option, long amount, String cardNumber, String cardPwd);
}
