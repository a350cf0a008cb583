/*
 * Callback told which bank card the user asked to unbind.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

import com.baidu.platformsdk.pay.coder.BankCard;

public interface OnCreditCardRemoveBindListener {
    public void onRemoveBind(BankCard cardToRemove);
}
