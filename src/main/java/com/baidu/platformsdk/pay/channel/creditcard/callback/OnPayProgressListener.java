/*
 * Reports payment progress with the order, a message, a result code and a progress value.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

import com.baidu.platformsdk.pay.coder.CardPayConfirm;

public interface OnPayProgressListener {
   public void onProgress(CardPayConfirm order, String message, int resultCode, long currentProgress);
}
