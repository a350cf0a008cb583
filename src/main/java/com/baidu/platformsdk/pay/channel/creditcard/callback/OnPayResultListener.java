/*
 * Callback that receives the final confirmation of a card payment.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

import com.baidu.platformsdk.pay.coder.CardPayConfirm;

public interface OnPayResultListener {
   public void onResult(CardPayConfirm result);
}
