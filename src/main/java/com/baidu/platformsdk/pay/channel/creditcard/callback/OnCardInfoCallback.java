/*
 * Callback that receives a card's number, holder name, id and phone.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

public interface OnCardInfoCallback {
	public void onCardInfo(String cardNumber, String name, String id, String phone);
}
