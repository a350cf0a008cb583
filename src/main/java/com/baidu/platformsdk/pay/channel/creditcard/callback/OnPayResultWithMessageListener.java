package com.baidu.platformsdk.pay.channel.creditcard.callback;

import com.baidu.platformsdk.pay.coder.PayOrder;

/**
 * Like OnPayResultListener, but with a result message added.
 */
public interface OnPayResultWithMessageListener {
   public void onResultWithMessage(PayOrder result, String resultMessage);
}
