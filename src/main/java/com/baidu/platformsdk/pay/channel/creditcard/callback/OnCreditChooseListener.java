/*
 * Receives the card the user picked, or a cancel of the choice.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

import com.baidu.platformsdk.pay.coder.BankCard;

public interface OnCreditChooseListener {

	public void onCardPicked(BankCard bankCardData);
	public void onCancel();
	
}
