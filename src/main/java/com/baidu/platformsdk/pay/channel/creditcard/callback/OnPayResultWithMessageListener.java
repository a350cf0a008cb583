/*
 * Receives a card payment's confirmation together with a result message.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

import com.baidu.platformsdk.pay.coder.CardPayConfirm;

public interface OnPayResultWithMessageListener {
   public void onResultWithMessage(CardPayConfirm result, String resultMessage);
}
