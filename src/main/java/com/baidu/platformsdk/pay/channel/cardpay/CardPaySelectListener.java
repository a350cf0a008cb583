/*
 * Callback through which CardPayScreen hands over the confirmed channel, amount in cents, card
 * number and password.
 */
package com.baidu.platformsdk.pay.channel.cardpay;

import com.baidu.platformsdk.pay.channel.ChannelOption;

public interface CardPaySelectListener {
    void onSelectComplete(ChannelOption<CardPayOptions> option, long moneyCent, String cardNum,
                          String cardPwd);
}
